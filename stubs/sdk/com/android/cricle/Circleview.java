// Stand-in for com.android.cricle.Circleview (a lottery-wheel widget the app used): a wheel of
// eight coloured, numbered segments under a pointer at the top. setStopPlace chooses the
// segment to land on; setStopRoter(false) spins the wheel (three turns, slowing down) until that
// segment is under the pointer; setStopRoter(true) stops it there at once.
package com.android.cricle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** A spinning lottery wheel. */
public class Circleview extends View {

	private static final int SEGMENTS = 8;
	private static final int[] COLORS = { 0xFFF44336, 0xFFFFC107, 0xFF4CAF50, 0xFF2196F3,
			0xFFFF9800, 0xFF9C27B0, 0xFF00BCD4, 0xFF8BC34A };
	private static final long SPIN_MS = 3000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path pointer = new Path();
	private final int diameter;
	private int stopPlace = 0;
	/** Clockwise rotation of the wheel in degrees. */
	private float angle = 0f;
	private ValueAnimator spin;

	/** diameter: wheel size in pixels; 0 or less fits the wheel to the view. */
	public Circleview(Context context, int diameter) {
		super(context);
		this.diameter = diameter;
	}

	/** The segment (0..7, counted clockwise from the top) the next spin lands on. */
	public void setStopPlace(int place) {
		stopPlace = ((place % SEGMENTS) + SEGMENTS) % SEGMENTS;
	}

	/** false: spin until the stop place is under the pointer; true: stop there now. */
	public void setStopRoter(boolean stop) {
		if (stop) {
			if (spin != null) {
				spin.end();
			} else {
				angle = restAngle(stopPlace);
				invalidate();
			}
			return;
		}
		if (spin != null) {
			return;
		}
		float from = angle % 360f;
		float delta = restAngle(stopPlace) - from;
		if (delta < 0) {
			delta += 360f;
		}
		spin = ValueAnimator.ofFloat(from, from + 3 * 360f + delta);
		spin.setDuration(SPIN_MS);
		spin.setInterpolator(new DecelerateInterpolator(2f));
		spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		spin.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				angle = angle % 360f;
				spin = null;
				invalidate();
			}
		});
		spin.start();
	}

	/** The rotation that puts the middle of segment place under the top pointer. */
	private static float restAngle(int place) {
		float sweep = 360f / SEGMENTS;
		float r = -(place + 0.5f) * sweep;
		return ((r % 360f) + 360f) % 360f;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (spin != null) {
			spin.cancel();
			spin = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (diameter > 0) {
			size = Math.min(size, diameter);
		}
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = size / 2f * 0.92f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float sweep = 360f / SEGMENTS;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r / 5f);
		for (int i = 0; i < SEGMENTS; i++) {
			// Segment i spans [i*sweep, (i+1)*sweep) clockwise from the top, turned by angle.
			float start = -90f + i * sweep + angle;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			double mid = Math.toRadians(start + sweep / 2f);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(i + 1), cx + (float) Math.cos(mid) * r * 0.65f,
					cy + (float) Math.sin(mid) * r * 0.65f + paint.getTextSize() / 3f, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 40f);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, r / 8f, paint);
		pointer.reset();
		pointer.moveTo(cx, cy - r + r / 6f);
		pointer.lineTo(cx - r / 12f, cy - r - r / 20f);
		pointer.lineTo(cx + r / 12f, cy - r - r / 20f);
		pointer.close();
		paint.setColor(Color.DKGRAY);
		canvas.drawPath(pointer, paint);
	}
}
