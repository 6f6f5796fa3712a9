// Stand-in for the Baidu map search SDK's GeoCoder: there is no search service, so a reverse
// geocode answers, on the main thread and asynchronously as the SDK does, with the address
// reckoned from the position by com.baidu.stub.StubGeo and the nearest street crossing as its
// one nearby place.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.stub.StubGeo;

import java.util.ArrayList;

/** Looks up the address of a position. */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts a lookup; false when the coder is destroyed or the option has no position. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		final LatLng ll = option.location;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				StubGeo.Address a = StubGeo.reckon(ll.latitude, ll.longitude);
				ReverseGeoCodeResult r = new ReverseGeoCodeResult();
				r.location = ll;
				r.address = a.full();
				r.addressDetail = new ReverseGeoCodeResult.AddressComponent();
				r.addressDetail.province = a.province;
				r.addressDetail.city = a.city;
				r.addressDetail.district = a.district;
				r.addressDetail.street = a.street;
				r.addressDetail.streetNumber = a.streetNumber;
				PoiInfo cross = new PoiInfo();
				cross.name = a.crossName;
				cross.address = a.city + a.district + a.street;
				cross.location = new LatLng(a.crossLatitude, a.crossLongitude);
				r.poiList = new ArrayList<PoiInfo>();
				r.poiList.add(cross);
				listener.onGetReverseGeoCodeResult(r);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
