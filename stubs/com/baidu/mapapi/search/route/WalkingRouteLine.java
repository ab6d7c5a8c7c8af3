// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A walking route: here one straight step from start to end. */
public final class WalkingRouteLine extends RouteLine {
    public WalkingRouteLine(LatLng start, LatLng end) {
        super(start, end);
    }
}
