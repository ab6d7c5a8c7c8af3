// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A text overlay on the map. */
public final class Text extends Overlay {
    Text(BaiduMap map, TextOptions options) {
        super(map, options);
    }

    public String getText() {
        return ((TextOptions) getOptions()).getText();
    }

    public LatLng getPosition() {
        return ((TextOptions) getOptions()).getPosition();
    }
}
