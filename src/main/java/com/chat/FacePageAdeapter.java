/*
 * Hands a fixed list of prepared page views to a JazzyViewPager. Each page it adds to the
 * container is also registered with the pager by position, so the pager can find that page for its
 * zoom effects.
 */
package com.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the pages of the face panel, one prepared view per page.
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> views;
	private JazzyViewPager pager;

	public FacePageAdeapter(List<View> views, JazzyViewPager pager) {
		this.views = views;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Each page is its own key object, so a view matches only itself.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// Without this registration the pager finds no view for this position, and its zoom leaves
		// the page unscaled.
		pager.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}
}
