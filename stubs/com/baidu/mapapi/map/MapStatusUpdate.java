// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's view: a new centre, or a new zoom level. */
public final class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The new centre, or null when this update only zooms. */
    public LatLng getTarget() {
        return target;
    }

    /** The new zoom level, or null when this update only moves the centre. */
    public Float getZoom() {
        return zoom;
    }
}
