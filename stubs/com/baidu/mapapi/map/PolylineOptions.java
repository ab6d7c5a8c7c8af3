// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Builder of a line through points; BaiduMap.addOverlay makes a plain Overlay of it. */
public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = Collections.emptyList();
    private int color;
    private int width;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points == null ? Collections.<LatLng>emptyList() : new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }
}
