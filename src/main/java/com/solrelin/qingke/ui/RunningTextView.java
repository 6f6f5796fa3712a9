/*
 * Counts the text from 0.00 up to a given number over one second, slowing toward the end, and
 * formats every frame with two decimals. Each call cancels a running count first, so two
 * animations never write into the text at once.
 */
package com.solrelin.qingke.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * 数字滚动的TextView：从0逐步增加到给定的数字（保留两位小数）。
 */
public class RunningTextView extends TextView {
	private static final long DURATION = 1000;
	private ValueAnimator animator;

	public RunningTextView(Context context) {
		super(context);
	}

	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunningTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 从0滚动到number，结束时显示number本身。
	 */
	public void playNumber(final double number) {
		if (animator != null) {
			animator.cancel();
		}
		// NaN and zero skip the animation and show the value at once: zero as "0.00" and NaN as
		// "NaN".
		if (Double.isNaN(number) || number == 0) {
			setText(String.format("%.2f", number));
			return;
		}
		animator = ValueAnimator.ofFloat(0f, (float) number);
		animator.setDuration(DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value is a float and loses precision; 1234567.89 as a float is
				// 1234567.875, which formats as 1234567.88. The last frame therefore writes the
				// original double.
				if (animation.getAnimatedFraction() >= 1f) {
					setText(String.format("%.2f", number));
				} else {
					setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
				}
			}
		});
		animator.start();
	}
}
