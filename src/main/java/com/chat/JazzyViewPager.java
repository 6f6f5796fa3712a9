/*
 * Scales the two pages in view while the pager scrolls, for the ZoomIn and ZoomOut effects; every
 * other effect leaves the pages as they are. The adapter registers each page object by position
 * through setObjectForPosition. onPageScrolled then looks up the child views at position and
 * position + 1, scales them, and only then runs the ViewPager's own scroll handling.
 */
package com.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that animates the two pages in view while it scrolls (zoom effects); the other
 * effects scroll plainly.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private static final float ZOOM_MAX = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;

	/** Page objects by position, as the adapter registers them. */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** The adapter calls this from instantiateItem so that the pager can find the page views. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * Returns null when nothing is registered for the position, when no adapter is set, or when
	 * the page is not a current child; zoom then does nothing.
	 */
	private View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	private void zoom(View view, float scale, float pivotX) {
		if (view != null) {
			view.setPivotX(pivotX);
			// Pages scale about their vertical middle.
			view.setPivotY(view.getMeasuredHeight() * 0.5f);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		boolean in = mEffect == TransitionEffect.ZoomIn;
		if (in || mEffect == TransitionEffect.ZoomOut) {
			// At offset 0 both pages go back to full scale, so none stays shrunk or enlarged after
			// a scroll ends.
			if (positionOffset == 0) {
				zoom(left, 1f, 0);
				zoom(right, 1f, 0);
			} else {
				// ZoomIn takes the left page from 1 down to 0.5 and the right page from 0.5 up to
				// 1 as the offset runs from 0 to 1; at offset 0.25 that gives 0.875 and 0.625.
				// ZoomOut takes the left page from 1 up to 1.5 and the right page from 1.5 down to
				// 1; at offset 0.25 that gives 1.125 and 1.375.
				float leftScale = in ? ZOOM_MAX + (1 - ZOOM_MAX) * (1 - positionOffset) : 1 + ZOOM_MAX - ZOOM_MAX * (1 - positionOffset);
				float rightScale = in ? ZOOM_MAX + (1 - ZOOM_MAX) * positionOffset : 1 + ZOOM_MAX - ZOOM_MAX * positionOffset;
				// The left page pivots on its right edge and the right page on its left edge, so
				// both scale about the seam between them.
				zoom(left, leftScale, left == null ? 0 : left.getMeasuredWidth());
				zoom(right, rightScale, 0);
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
}
