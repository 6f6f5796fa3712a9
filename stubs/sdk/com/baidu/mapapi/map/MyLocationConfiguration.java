// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the own-position dot is drawn.
package com.baidu.mapapi.map;

/** Mode of the own-position layer, whether it shows a direction, and an optional own marker. */
public class MyLocationConfiguration {

	/** NORMAL: draw the dot, leave the camera where it is. */
	public enum LocationMode {
		NORMAL
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
