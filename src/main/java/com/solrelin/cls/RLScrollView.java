/*
 * A ScrollView that passes every change of its scroll position to one optional listener and can
 * report whether it rests at the top.
 */
package com.solrelin.cls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a listener and tells whether it is at the top.
 */
public class RLScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public RLScrollView(Context context) {
		super(context);
	}

	public RLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the forwarding.
	 */
	public void setOnScrollListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	/**
	 * Uses <= so an overscroll that leaves scrollY negative also counts as the top.
	 */
	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
