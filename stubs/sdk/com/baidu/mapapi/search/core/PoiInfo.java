// Stand-in for the Baidu map search SDK's PoiInfo: a named place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A place: name, address and position. */
public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
