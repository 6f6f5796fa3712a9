/*
 * Pages a fixed list of prebuilt views, adding each one to the pager when it is shown and removing
 * it when it is dropped; titles come from a parallel list that may be shorter than the list of
 * views.
 */
package com.solrelin.qingke.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter for the category tabs: one prepared view per page, titled from titleList.
 */
public class MyTopBarAdapter extends PagerAdapter {

	private List<View> viewList;
	private List<String> titleList;

	public MyTopBarAdapter(List<View> viewList, List<String> titleList) {
		this.viewList = viewList;
		this.titleList = titleList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A view still attached to an earlier container is detached first, because addView throws
		// for a child that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < titleList.size() ? titleList.get(position) : "";
	}
}
