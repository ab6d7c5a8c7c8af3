// Plain stand-in for the Baidu SDK class of this name, written from this app's callers; it is not the SDK.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Answer of an address lookup; the app only reads its error code. */
public class GeoCodeResult extends SearchResult {
}
