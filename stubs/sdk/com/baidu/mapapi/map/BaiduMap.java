// Stand-in for the Baidu map SDK's BaiduMap: the camera, markers and own-position layer of a
// MapView. It starts over the centre of Beijing at zoom 12 (the SDK's own start view); camera
// changes apply at once (animateMapStatus moves without animation).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.stub.StubGeo;

import java.util.ArrayList;
import java.util.List;

/** The map shown by a MapView. */
public class BaiduMap {

	/** Gets every touch event of the map view. */
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	final MapView view;
	LatLng target = new LatLng(StubGeo.DEFAULT_LATITUDE, StubGeo.DEFAULT_LONGITUDE);
	float zoom = 12f;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	boolean myLocationEnabled = false;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	OnMapTouchListener touchListener;
	private final Projection projection = new Projection(this);

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = Math.max(3f, Math.min(21f, update.zoom));
		}
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	/** (sic) the SDK's own spelling of this method. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.invalidate();
	}

	/** Adds a marker; other overlay kinds are not drawn. */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			markers.add((MarkerOptions) options);
			view.invalidate();
		}
	}
}
