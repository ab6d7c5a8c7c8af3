// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map a MapView hands out. Keeps the overlays added to it, the last map status update, the
 * centre and zoom those updates set, and the own-location data; calls the marker click listener
 * when a test calls performMarkerClick. Nothing is drawn.
 */
public final class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Told when a marker is tapped. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatusUpdate lastMapStatusUpdate;
    private LatLng target;
    private float zoom = 12f;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap() {
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    synchronized void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay. */
    public synchronized void clear() {
        overlays.clear();
    }

    /** The overlays now on the map, in the order they were added. */
    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** The markers now on the map, in the order they were added. */
    public synchronized List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        }
        return markers;
    }

    public synchronized void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public synchronized int getMapType() {
        return mapType;
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public synchronized MyLocationData getLocationData() {
        return myLocationData;
    }

    public synchronized void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** Same as setMapStatus: no animation here. */
    public synchronized void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update == null) return;
        lastMapStatusUpdate = update;
        if (update.getTarget() != null) target = update.getTarget();
        if (update.getZoom() != null) zoom = update.getZoom();
    }

    public synchronized MapStatusUpdate getLastMapStatusUpdate() {
        return lastMapStatusUpdate;
    }

    /** The centre the last updates set, or null if none set one. */
    public synchronized LatLng getTarget() {
        return target;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /** Taps a marker: calls the registered listener; false when there is none. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener;
        synchronized (this) {
            listener = onMarkerClickListener;
        }
        return listener != null && listener.onMarkerClick(marker);
    }
}
