// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Answer of a transit route search; the stand-in never makes one. */
public class TransitRouteResult extends SearchResult {
}
