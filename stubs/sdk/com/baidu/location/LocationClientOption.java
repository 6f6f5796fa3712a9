// Stand-in for the Baidu location SDK's LocationClientOption: the request settings the
// LocationClient stand-in honours (scan span and whether an address is wanted).
package com.baidu.location;

/** Settings of a LocationClient. */
public class LocationClientOption {

	/** Location modes; the stand-in answers every mode from the same setting. */
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean openGps = false;
	boolean needAddress = false;
	boolean needDeviceDirect = false;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** The setting's position is taken as given, whatever the coordinate type. */
	public void setCoorType(String type) {
		coorType = type;
	}

	/** Milliseconds between fixes; below 1000 the client gives one fix per start/request. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}
}
