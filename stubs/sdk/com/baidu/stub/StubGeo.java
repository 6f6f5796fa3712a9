// Not an SDK class: shared by the Baidu location and geocoder stand-ins. It reads the device
// position from a setting and reckons an address from a position (no map data is shipped).
package com.baidu.stub;

/**
 * The stand-ins' position setting and address reckoning.
 * <p>
 * Position: Java system properties {@code stub.latitude} and {@code stub.longitude} (decimal
 * degrees, bd09ll); when unset or unparsable each falls back to the centre of Beijing,
 * 39.915 N 116.404 E ({@link #DEFAULT_LATITUDE}, {@link #DEFAULT_LONGITUDE}).
 * <p>
 * Address: the nearest city of a small table of Chinese city centres gives province and city;
 * the district is the compass sector of the position around that centre ("中心区" within 3 km);
 * streets are a grid: the street is the east-west road nearest the position, counted in 500 m
 * steps north or south of the centre ("北3路"), and the number counts 50 m steps east or west.
 */
public class StubGeo {

	public static final double DEFAULT_LATITUDE = 39.915;
	public static final double DEFAULT_LONGITUDE = 116.404;

	/** province, city, latitude, longitude */
	private static final Object[][] CITIES = {
			{ "北京市", "北京市", 39.915, 116.404 },
			{ "上海市", "上海市", 31.230, 121.474 },
			{ "天津市", "天津市", 39.084, 117.201 },
			{ "重庆市", "重庆市", 29.563, 106.551 },
			{ "广东省", "广州市", 23.129, 113.264 },
			{ "广东省", "深圳市", 22.543, 114.058 },
			{ "浙江省", "杭州市", 30.274, 120.155 },
			{ "江苏省", "南京市", 32.060, 118.797 },
			{ "湖北省", "武汉市", 30.593, 114.305 },
			{ "四川省", "成都市", 30.573, 104.066 },
			{ "陕西省", "西安市", 34.341, 108.940 },
			{ "湖南省", "长沙市", 28.228, 112.939 },
			{ "福建省", "福州市", 26.074, 119.296 },
			{ "山东省", "济南市", 36.651, 117.120 },
			{ "辽宁省", "沈阳市", 41.805, 123.431 },
			{ "黑龙江省", "哈尔滨市", 45.803, 126.535 },
			{ "云南省", "昆明市", 25.038, 102.718 },
			{ "新疆维吾尔自治区", "乌鲁木齐市", 43.825, 87.617 } };

	private static final String[] SECTORS = { "城北区", "城东北区", "城东区", "城东南区", "城南区",
			"城西南区", "城西区", "城西北区" };

	/** The configured latitude (stub.latitude, default {@link #DEFAULT_LATITUDE}). */
	public static double latitude() {
		return setting("stub.latitude", DEFAULT_LATITUDE, 90);
	}

	/** The configured longitude (stub.longitude, default {@link #DEFAULT_LONGITUDE}). */
	public static double longitude() {
		return setting("stub.longitude", DEFAULT_LONGITUDE, 180);
	}

	private static double setting(String name, double def, double limit) {
		String v = System.getProperty(name);
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		try {
			double d = Double.parseDouble(v.trim());
			return Math.abs(d) <= limit ? d : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The address reckoned for a position. */
	public static class Address {
		public String country = "中国";
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
		/** The crossing of the street with the nearest north-south road. */
		public double crossLatitude;
		public double crossLongitude;
		public String crossName;

		/** "中国" + province + city + district + street + number, the form Baidu answers with. */
		public String full() {
			return country + (province.equals(city) ? "" : province) + city + district + street
					+ streetNumber;
		}
	}

	public static Address reckon(double lat, double lng) {
		Object[] best = CITIES[0];
		double bestD = Double.MAX_VALUE;
		for (Object[] c : CITIES) {
			double d = distanceKm(lat, lng, (Double) c[2], (Double) c[3]);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		double clat = (Double) best[2];
		double clng = (Double) best[3];
		Address a = new Address();
		a.province = (String) best[0];
		a.city = (String) best[1];
		double northKm = (lat - clat) * 111.32;
		double eastKm = (lng - clng) * 111.32 * Math.cos(Math.toRadians(clat));
		if (bestD < 3) {
			a.district = "中心区";
		} else {
			double bearing = Math.toDegrees(Math.atan2(eastKm, northKm));
			if (bearing < 0) {
				bearing += 360;
			}
			a.district = SECTORS[(int) Math.round(bearing / 45) % 8];
		}
		long row = Math.round(northKm / 0.5);
		long col = Math.round(eastKm / 0.05);
		a.street = row == 0 ? "中轴路" : (row > 0 ? "北" : "南") + Math.abs(row) + "路";
		a.streetNumber = (col >= 0 ? "东" : "西") + (Math.abs(col) + 1) + "号";
		long avenue = Math.round(eastKm / 0.5);
		String avenueName = avenue == 0 ? "中心大街" : (avenue > 0 ? "东" : "西") + Math.abs(avenue)
				+ "大街";
		a.crossName = a.street + "与" + avenueName + "交叉口";
		a.crossLatitude = clat + row * 0.5 / 111.32;
		a.crossLongitude = clng + avenue * 0.5 / (111.32 * Math.cos(Math.toRadians(clat)));
		return a;
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
