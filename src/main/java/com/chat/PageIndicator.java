/*
 * Contract for an object bound to a ViewPager that is itself the pager's page-change listener;
 * implementers also accept a current item, another page-change listener and a data-changed signal.
 */
package com.chat;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public abstract void setViewPager(ViewPager paramViewPager);

	public abstract void setViewPager(ViewPager paramViewPager, int paramInt);

	public abstract void setCurrentItem(int paramInt);

	public abstract void setOnPageChangeListener(
			ViewPager.OnPageChangeListener paramOnPageChangeListener);

	public abstract void notifyDataSetChanged();
}
