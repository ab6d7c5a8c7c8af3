// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

/** Base of the option builders that BaiduMap.addOverlay turns into overlays. */
public abstract class OverlayOptions {
    /** Makes the overlay these options describe (called by BaiduMap.addOverlay). */
    abstract Overlay newOverlay(BaiduMap map);
}
