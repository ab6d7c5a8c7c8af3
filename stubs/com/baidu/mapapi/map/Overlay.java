// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import android.os.Bundle;

/** Something added to a BaiduMap; remove() takes it off the map. */
public class Overlay {
    final BaiduMap map;
    private final OverlayOptions options;
    private Bundle extraInfo;
    private boolean removed;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        removed = true;
        if (map != null) map.removeOverlay(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    /** The options this overlay was made from. */
    public OverlayOptions getOptions() {
        return options;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
