/*
 * Displays one destination on a map and offers driving routes to it in external map apps. The
 * destination's coordinates, name, address and city, and the route's origin, all come from the
 * launching intent. onCreate reads the extras, initView builds the map, the location client and
 * the geocoder, and addOverlay centres the map on the destination and places a marker there.
 * Location fixes arrive through MyBDLocationListner; the first fix recentres the map on the device
 * and reverse-geocodes that point. Later, each touch release reverse-geocodes the map centre.
 * GeoListener stores every successful geocode result in mInfoList.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solrelin.cls.MapisAvilible;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.modalDialog;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.AppInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PositionMapActivity extends BaseActivity implements View.OnClickListener{
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	LocationClient mLocationClient = null;
	MyBDLocationListner mListner = null;
	BitmapDescriptor mCurrentMarker = null;
	/**
	 * Starts as the map's initial target and is then replaced by every location fix.
	 */
	LatLng mLoactionLatLng;
	/**
	 * Lets only the first location fix recentre the map and start a geocode, so later fixes
	 * arriving every second do not pull the view away from where the user panned.
	 */
	boolean isFirstLoc = true;
	/**
	 * Screen point of the map centre, captured once in initView; the touch listener projects it
	 * back to a latitude/longitude after each pan.
	 */
	Point mCenterPoint = null;
	GeoCoder mGeoCoder = null;

	/**
	 * After a successful reverse geocode, holds one entry built from the district and street,
	 * followed by the nearby points the SDK returned.
	 */
	List<PoiInfo> mInfoList;
	PoiInfo mCurentInfo;

	/**
	 * Latest live location fix; the route links use myLantitude/myLongtitude from the intent
	 * instead.
	 */
	double mLantitude;
	double mLongtitude;

	private LinearLayout back_ll = null;
	private TextView map_name = null;
	private TextView map_address = null;
	private RelativeLayout go_alimap = null;
	ImageView mSelectImg;
	private String mapcity;
	private double myLantitude;
	private double myLongtitude;
	private modalDialog itemdialog;

	/**
	 * Destination taken from the intent; a missing coordinate extra falls back to 0.
	 */
	private double maplatitude;
	private double maplongitude;
	private String mapname;
	private String mapaddress;
	/**
	 * Selects the label layout in onCreate: 0 shows a placeholder title with the name on the
	 * address line.
	 */
	private int mapposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positionmap);
		maplatitude=getIntent().getDoubleExtra("maplatitude",0);
		maplongitude=getIntent().getDoubleExtra("maplongitude", 0);
		mapname=getIntent().getStringExtra("mapname");
		mapaddress=getIntent().getStringExtra("mapaddress");
		mapposition=getIntent().getIntExtra("mapposition", 0);
		mapcity=getIntent().getStringExtra("mapcity");
		myLantitude=getIntent().getDoubleExtra("mLantitude",0);
		myLongtitude=getIntent().getDoubleExtra("mLongtitude",0);

		// Must run before addOverlay, because it assigns mBaiduMap and the label views used below.
		initView();


		LatLng point = new LatLng(maplatitude,maplongitude);
		addOverlay(point);

		// For example, mapposition 0 with mapname "X" gives the title "[位置]" and the address line
		// "X"; any other value gives title "X" and the mapaddress text.
		if(mapposition==0){
			map_name.setText("[位置]");
			map_address.setText(mapname);
		}else{
			map_name.setText(mapname);
			map_address.setText(mapaddress);
		}
	}

	private void initView(){
		map_name = (TextView)findViewById(R.id.map_name);
		map_address = (TextView)findViewById(R.id.map_address);
		go_alimap = (RelativeLayout)findViewById(R.id.go_alimap);
		go_alimap.setOnClickListener(this);
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// The zoom is set before the centre point is read, so the captured target reflects the
		// configured map status.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);  
        mBaiduMap.setMapStatus(msu);  
		mBaiduMap.setOnMapTouchListener(touchListener);
		mInfoList = new ArrayList<PoiInfo>();
		
		mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
		mLoactionLatLng = mBaiduMap.getMapStatus().target;
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient = new LocationClient(this);
		mListner = new MyBDLocationListner();
		mLocationClient.registerLocationListener(mListner);
		// GPS on, coordinates in bd09ll so fixes line up with the map's own coordinates, and a
		// 1000 ms scan span, which makes MyBDLocationListner fire about once per second after
		// start.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);
		
		back_ll = (LinearLayout)findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		mSelectImg = new ImageView(this);
	}

	
	/**
	 * Only reverse-geocode results are acted on; forward geocode results change nothing.
	 */
	OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed or null result leaves the previous list untouched.
			if(result!=null && result.error==SearchResult.ERRORNO.NO_ERROR){
				mCurentInfo = new PoiInfo();
				mCurentInfo.address = "";
				mCurentInfo.location = result.getLocation();
				// The synthetic first entry has an empty address and a name formed by joining
				// district and street with no separator.
				mCurentInfo.name=result.getAddressDetail().district+result.getAddressDetail().street;
				mInfoList.clear();
				mInfoList.add(mCurentInfo);
				if(result.getPoiList()!=null)
					mInfoList.addAll(result.getPoiList());
			}
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if(result != null && result.error!=SearchResult.ERRORNO.NO_ERROR){
			}
		}
	};
	

	/**
	 * On finger release, reverse-geocodes the point under the screen centre unless its latitude
	 * matches the last one stored.
	 */
	BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {
		
		@Override
		public void onTouch(MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(mCenterPoint!=null){
					LatLng cenerLatLng = mBaiduMap.getProjection().fromScreenLocation(mCenterPoint);
					System.out.println("----"+mCenterPoint.x);
					System.out.println("----"+cenerLatLng.latitude);
					// The stored value defaults to 0. For example, a centre at latitude 39.9
					// differs from 0, so 39.9 is saved and a geocode is sent; a second release
					// with the same latitude is skipped. Only latitude is compared, so a purely
					// east-west pan sends no query.
					float map = PreferenceUtils.getbaidumapJd(PositionMapActivity.this,
							"baidumap_latlng", (float) 0.0);
					if((float) cenerLatLng.latitude != map){
						PreferenceUtils.setbaidumapJd(PositionMapActivity.this,
								"baidumap_latlng", (float) cenerLatLng.latitude);
						// Asynchronous; the answer arrives in GeoListener.
						mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cenerLatLng));		
					}
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.go_alimap:
			// The choice dialog appears when at least one of the two packages is installed;
			// otherwise the store page is opened.
			if (isMap("com.baidu.BaiduMap") || isMap("com.autonavi.minimap")) {
				itemdialog = new modalDialog(PositionMapActivity.this, R.style.alert_dialog,
						R.layout.map_dialog_ding);
				itemdialog.setCanceledOnTouchOutside(true);
				itemdialog.show();
				ImageView baiduMapIcon =  (ImageView) itemdialog.findViewById(R.id.icon_map);
				TextView  baiduMapName =  (TextView) itemdialog.findViewById(R.id.name_map);
				ImageView gaodeMapIcon =  (ImageView) itemdialog.findViewById(R.id.icon_map1);
				TextView  gaodeMapName =  (TextView) itemdialog.findViewById(R.id.name_map1);
				LinearLayout baiduMapLl =  (LinearLayout) itemdialog.findViewById(R.id.baidu_ll);
				baiduMapLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Installation is checked again on tap, because the row is only hidden
						// after the listener is attached.
						if (MapisAvilible.isMapAvilible(PositionMapActivity.this, "com.baidu.BaiduMap")) {
							try {
								Intent intent = Intent
										.getIntent("intent://map/direction?origin=latlng:"+myLantitude+","+myLongtitude+"|name:起点&destination=latlng:"+maplatitude+","+maplongitude+"|name:终点&mode=driving&region="+mapcity+"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				});
				LinearLayout gaode_ll =  (LinearLayout) itemdialog.findViewById(R.id.gaode_ll);
				gaode_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MapisAvilible.isMapAvilible(PositionMapActivity.this, "com.autonavi.minimap")) {
							try {
								// Same origin and destination as the other row, written in this
								// package's route URI form.
								Intent intent = Intent.getIntent("androidamap://route?sourceApplication=qingke&slat="+myLantitude+"&slon="+myLongtitude+"&sname=起点&dlat="+maplatitude+"&dlon="+maplongitude+"&dname=终点&dev=0&m=0&t=1");
								startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Hides the row of whichever package is not installed, so only launchable choices
				// remain.
				getXSMap("com.baidu.BaiduMap",baiduMapName,baiduMapIcon,baiduMapLl);
				getXSMap("com.autonavi.minimap",gaodeMapName,gaodeMapIcon,gaode_ll);
			}else{
				 Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");  //手机应用市场
		         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		         startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When the package is installed, fills the row's label and icon from the first AppInfo
	 * returned, which assumes the list is not empty. Otherwise it sets a placeholder icon and
	 * hides the whole row.
	 */
	public void getXSMap(String packagename,TextView textName, ImageView textIcon, LinearLayout mapll){
		if (MapisAvilible.isMapAvilible(this, packagename)) {
			List<AppInfo> gaodemaplist=MapisAvilible.getAppInfo(this,packagename);
			textName.setText(gaodemaplist.get(0).getAppName());
			textIcon.setImageDrawable(gaodemaplist.get(0).getAppIcon());
		}else{
			textIcon.setBackgroundResource(R.drawable.noavatar);
			mapll.setVisibility(View.GONE);
		}
	}

	public boolean isMap(String packageName){
	 	return MapisAvilible.isMapAvilible(this, packageName);
	}

	/**
	 * Animates the camera to the point and adds a marker whose icon is centred on it, because the
	 * anchor is 0.5,0.5.
	 */
	public void addOverlay (LatLng ll) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		BitmapDescriptor mSelectIco = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions ooA = new MarkerOptions().
				position(ll).
				icon(mSelectIco).
				anchor((float)0.5,(float)0.5);
        mBaiduMap.addOverlay(ooA);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mLocationClient.stop();
		mGeoCoder.destroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Receives the periodic fixes; the mMapView check drops any fix that arrives before the map
	 * exists.
	 */
	private class MyBDLocationListner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null && mMapView!=null){
				MyLocationData data = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.build();
				mBaiduMap.setMyLocationData(data);

				// NORMAL mode shows the location dot without making the map follow it; null keeps
				// the SDK's default marker.
				MyLocationConfiguration config = new MyLocationConfiguration(
						com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true, null);
				mBaiduMap.setMyLocationConfigeration(config);
				mLantitude = location.getLatitude();
				mLongtitude = location.getLongitude();

				LatLng loactionlatLng = new LatLng(mLantitude,mLongtitude);
				mLoactionLatLng = new LatLng(mLantitude,mLongtitude);
				// Only the first fix recentres the map and reverse-geocodes the device position.
				if(isFirstLoc){
					isFirstLoc = false;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(loactionlatLng);
					mBaiduMap.animateMapStatus(u);
					mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(loactionlatLng));
				}
			}
		}
	}
}
