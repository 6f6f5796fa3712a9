// Stand-in for the Baidu map SDK's MapView: a plain Android View with no map tiles. It draws a
// light background with a grid, the markers and the own-position dot of its BaiduMap, pans when
// dragged and hands every touch event to the map's OnMapTouchListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** Shows a BaiduMap. */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showZoomControls = true;
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Draws a "+ / -" zoom hint in the corner when shown (not touchable). */
	public void showZoomControls(boolean show) {
		showZoomControls = show;
		invalidate();
	}

	public void onResume() {
		invalidate();
	}

	/**
	 * Does nothing in this stub, whereas the SDK's MapView pauses its map rendering here.
	 */
	public void onPause() {
	}

	/**
	 * Only clears the markers in this stub, whereas the SDK's onDestroy releases the whole map.
	 */
	public void onDestroy() {
		map.markers.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		// Only one-finger drags pan this stub's map; there is no pinch zoom, unlike the SDK's
		// MapView.
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			map.target = map.getProjection().fromScreenLocation(
					new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
			invalidate();
			break;
		}
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
		float step = 64 * density;
		PointF origin = map.getProjection().screen(map.target);
		for (float x = origin.x % step; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (float y = origin.y % step; y < h; y += step) {
			canvas.drawLine(0, y, w, y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (MarkerOptions m : map.markers) {
			if (m.position == null) {
				continue;
			}
			PointF p = map.getProjection().screen(m.position);
			Bitmap b = m.icon != null ? m.icon.bitmap(getResources()) : null;
			if (b != null) {
				canvas.drawBitmap(b, p.x - b.getWidth() * m.anchorX, p.y - b.getHeight() * m.anchorY, paint);
			} else {
				paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(p.x, p.y, 8 * density, paint);
			}
		}
		MyLocationData d = map.myLocationData;
		if (map.myLocationEnabled && d != null) {
			LatLng ll = new LatLng(d.latitude, d.longitude);
			PointF p = map.getProjection().screen(ll);
			Bitmap custom = map.myLocationConfiguration != null && map.myLocationConfiguration.customMarker != null
					? map.myLocationConfiguration.customMarker.bitmap(getResources()) : null;
			float r = d.accuracy / map.getProjection().metresPerPixel(d.latitude);
			paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(p.x, p.y, r, paint);
			if (custom != null) {
				canvas.drawBitmap(custom, p.x - custom.getWidth() / 2f, p.y - custom.getHeight() / 2f, paint);
			} else {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(p.x, p.y, 7 * density, paint);
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(p.x, p.y, 5 * density, paint);
			}
		}
		if (showZoomControls) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(18 * density);
			canvas.drawText("+  -", w - 48 * density, h - 16 * density, paint);
		}
	}
}
