// Stand-in for the Baidu location SDK's BDLocation: one position fix, with the address fields
// filled when the option asked for an address (see com.baidu.stub.StubGeo).
package com.baidu.location;

/** A position fix handed to BDLocationListener. */
public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String addrStr;
	String province;
	String city;
	String street;
	String streetNumber;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
