/*
 * Draws one dot per page of a bound ViewPager, and fills the current page's dot with a second
 * paint. setViewPager makes the indicator the pager's page-change listener, so onPageSelected
 * updates currentPage and asks for a redraw. Every pager callback is also passed on to the
 * listener set through setOnPageChangeListener. setCurrentItem needs a bound pager and throws
 * without one. Measuring gives a height of one dot plus padding, and drawing centres the row of
 * dots across the width.
 */
package com.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot filled in another colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is 3.5 dp in pixels; at density 2 that is 7 px.
		radius = 3.5f * context.getResources().getDisplayMetrics().density;
		pagePaint.setColor(Color.parseColor("#CCCCCC"));
		fillPaint.setColor(Color.parseColor("#7DD239"));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again returns here, so its listener is not set a second time.
		if (viewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This replaces the pager's single page-change listener, so any other code must listen
		// through this indicator's setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Binding comes first because setCurrentItem throws while no pager is bound.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// The page is stored here as well as in onPageSelected, so the filled dot moves at once.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the dot's diameter plus vertical padding plus one pixel; with radius 7 and no
		// padding that is 15. resolveSize keeps it within the parent's limit.
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// Dot centres sit three radii apart, which leaves one radius of gap between dots. With
		// radius 7, step 21, 4 pages and width 300, left = (300 - 63) / 2 = 118.5, and the centres
		// are 118.5, 139.5, 160.5 and 181.5.
		float step = radius * 3;
		float left = (getWidth() - step * (count - 1)) / 2f;
		// The vertical centre is the middle of the area inside the padding.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}
}
