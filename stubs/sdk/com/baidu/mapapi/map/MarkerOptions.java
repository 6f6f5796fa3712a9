// Stand-in for the Baidu map SDK's MarkerOptions: a marker image at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker: position, image and the image point (fractions of its size) put on the position. */
public class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f;
	float anchorY = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}
}
