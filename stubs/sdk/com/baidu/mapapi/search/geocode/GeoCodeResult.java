// Stand-in for the Baidu map search SDK's GeoCodeResult (address to position; the stand-in
// GeoCoder only answers reverse lookups, so this carries just the error state).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Result of a forward geocode. */
public class GeoCodeResult extends SearchResult {
}
