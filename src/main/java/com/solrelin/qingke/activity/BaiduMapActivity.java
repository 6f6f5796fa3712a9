/*
 * The map view is built in code, and a location client started in onCreate feeds every fix to the
 * map's own-location layer and recentres the camera on it. The map view's resume, pause and
 * destroy follow the activity's lifecycle.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.solrelin.global.BaseActivity;

/**
 * Map of the user's current position (the "position" entry of an official account's chat).
 */
public class BaiduMapActivity extends BaseActivity {

	private MapView mapView;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		// Final so the listener below can use it.
		final BaiduMap map = mapView.getMap();
		map.setMyLocationEnabled(true);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				// The fix's radius becomes the accuracy circle around the position dot.
				map.setMyLocationData(new MyLocationData.Builder().latitude(location.getLatitude())
						.longitude(location.getLongitude()).accuracy(location.getRadius()).build());
				map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		});
		locationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed, so no fix is handed to a destroyed
		// map.
		locationClient.stop();
		mapView.onDestroy();
		super.onDestroy();
	}
}
