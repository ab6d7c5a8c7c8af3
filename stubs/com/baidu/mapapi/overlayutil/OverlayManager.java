// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Adds a group of overlays to a map and takes them off again. */
public abstract class OverlayManager {
    protected final BaiduMap mBaiduMap;
    private final List<Overlay> added = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /** The overlays this manager puts on the map. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces this manager's overlays on the map with fresh ones. */
    public final void addToMap() {
        if (mBaiduMap == null) return;
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) return;
        for (OverlayOptions option : options) {
            added.add(mBaiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : added) {
            overlay.remove();
        }
        added.clear();
    }

    /** The overlays now added by this manager. */
    public final List<Overlay> getAddedOverlays() {
        return new ArrayList<Overlay>(added);
    }

    /** Moves the map centre to the middle of the added overlays' points (zoom is left as it is). */
    public void zoomToSpan() {
        if (mBaiduMap == null) return;
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        boolean any = false;
        for (Overlay overlay : added) {
            List<LatLng> points = new ArrayList<LatLng>();
            OverlayOptions option = overlay.getOptions();
            if (option instanceof PolylineOptions) {
                points.addAll(((PolylineOptions) option).getPoints());
            } else if (option instanceof MarkerOptions && ((MarkerOptions) option).getPosition() != null) {
                points.add(((MarkerOptions) option).getPosition());
            }
            for (LatLng p : points) {
                any = true;
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
        }
        if (any) {
            // Only the centre moves here; the Baidu overlayutil version builds bounds from all the
            // points and applies them with newLatLngBounds, which also changes the zoom.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                    new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)));
        }
    }
}
