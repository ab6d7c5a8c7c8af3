// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/** Base of the route lines: one straight step from start to end, its length in whole metres. */
public abstract class RouteLine {
    private final LatLng start;
    private final LatLng end;

    RouteLine(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    /** Great-circle length in metres, rounded. */
    public int getDistance() {
        return (int) Math.round(DistanceUtil.getDistance(start, end));
    }
}
