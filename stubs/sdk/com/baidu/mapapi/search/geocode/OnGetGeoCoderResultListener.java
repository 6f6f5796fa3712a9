// Stand-in for the Baidu map search SDK's OnGetGeoCoderResultListener.
package com.baidu.mapapi.search.geocode;

/** Receives the results of a GeoCoder, on the main thread. */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
