// Stand-in for the Baidu map SDK's Projection: converts between screen points and positions
// (Web Mercator, 256 px tiles scaled by the display density, 2^zoom tiles around the world).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

/** Screen point to position and back, for the current camera of a map. */
public class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point p) {
		double[] c = world(map.target);
		double size = worldSize();
		double x = c[0] + (p.x - map.view.getWidth() / 2.0);
		double y = c[1] + (p.y - map.view.getHeight() / 2.0);
		double lng = x / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	/** Where a position is drawn in the map view. */
	PointF screen(LatLng ll) {
		double[] c = world(map.target);
		double[] w = world(ll);
		return new PointF((float) (w[0] - c[0] + map.view.getWidth() / 2.0),
				(float) (w[1] - c[1] + map.view.getHeight() / 2.0));
	}

	/** Metres per screen pixel at a latitude. */
	float metresPerPixel(double latitude) {
		return (float) (40075016.686 * Math.cos(Math.toRadians(latitude)) / worldSize());
	}

	private double worldSize() {
		return 256.0 * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
	}

	private double[] world(LatLng ll) {
		double size = worldSize();
		double lat = Math.max(-85.0, Math.min(85.0, ll.latitude));
		double x = (ll.longitude + 180.0) / 360.0 * size;
		double s = Math.sin(Math.toRadians(lat));
		double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
		return new double[] { x, y };
	}
}
