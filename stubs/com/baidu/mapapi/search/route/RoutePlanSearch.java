// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;

/**
 * Route search: answers its listener on the main thread with one straight route from start to
 * end and no error.
 */
public final class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** False (and no answer) when the start or end point is missing. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option == null) return false;
        LatLng start = pointOf(option.getFrom());
        LatLng end = pointOf(option.getTo());
        if (start == null || end == null) return false;
        final WalkingRouteResult result =
                new WalkingRouteResult(Collections.singletonList(new WalkingRouteLine(start, end)));
        post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (l != null) l.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    /** False (and no answer) when the start or end point is missing. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null) return false;
        LatLng start = pointOf(option.getFrom());
        LatLng end = pointOf(option.getTo());
        if (start == null || end == null) return false;
        final DrivingRouteResult result =
                new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(start, end)));
        post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (l != null) l.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    private static LatLng pointOf(PlanNode node) {
        return node == null ? null : node.getLocation();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
