// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** Answer of a driving route search: its route lines. */
public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

    public DrivingRouteResult(List<DrivingRouteLine> routeLines) {
        if (routeLines != null) this.routeLines.addAll(routeLines);
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
