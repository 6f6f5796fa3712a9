// Stand-in for the Baidu location SDK's LocationClient: there is no positioning service, so
// every fix is the position of the setting read by com.baidu.stub.StubGeo (system properties
// stub.latitude / stub.longitude, default the centre of Beijing 39.915,116.404), with a 30 m
// radius and, when the option asks for it, the address reckoned from that position.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.StubGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers fixes to its listeners on the main thread: one soon after start(), one per
 * requestLocation() (merged with one already pending), and then one per scan span (when the
 * span is at least 1000 ms) until stop().
 */
public class LocationClient {

	/** Accuracy radius in metres given with each fix. */
	public static final float RADIUS = 30f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private boolean pending = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = fix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				if (started && listeners.contains(l)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				schedule(option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		if (!started) {
			started = true;
			schedule(0);
		}
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	/** Asks for a fix now; returns 0 when one is on its way, 6 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		schedule(0);
		return 0;
	}

	private void schedule(long delay) {
		if (pending) {
			if (delay > 0) {
				return;
			}
			handler.removeCallbacks(deliver);
		}
		pending = true;
		handler.postDelayed(deliver, delay);
	}

	private BDLocation fix() {
		BDLocation location = new BDLocation();
		location.latitude = StubGeo.latitude();
		location.longitude = StubGeo.longitude();
		location.radius = RADIUS;
		if (option.needAddress) {
			StubGeo.Address a = StubGeo.reckon(location.latitude, location.longitude);
			location.addrStr = a.full();
			location.province = a.province;
			location.city = a.city;
			location.street = a.street;
			location.streetNumber = a.streetNumber;
		}
		return location;
	}
}
