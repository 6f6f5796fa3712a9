/*
 * Full-screen swipeable image viewer driven entirely by its launching intent: a URL list, an
 * optional caption list, a start index and an exit-animation flag. Each page is an
 * ImageDetailFragment built from one URL and the caption at the same position. A text indicator
 * shows the one-based page over the total, and the current page is saved so a recreated activity
 * reopens at the same image.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solrelin.cls.HackyViewPager;
import com.solrelin.cls.ImageDetailFragment;
import com.solrelin.qingke.R;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

	
	
	/**
	 * Keys of the intent extras that callers must use to start this activity.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String	EXTRA_EXIT_ANIM="exit_anim";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_TIPS = "image_tips";
	private HackyViewPager mPager;
	private int pagerPosition;
	private boolean isExitAnim=false;
	private TextView indicator;
	

	@Override
	public void finish() {
		super.finish();
		if(isExitAnim){
		 overridePendingTransition(0, R.anim.zoom_exit);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		isExitAnim=getIntent().getBooleanExtra(EXTRA_EXIT_ANIM, false);
		
		ArrayList<String> urls = getIntent().getStringArrayListExtra(
				EXTRA_IMAGE_URLS);
		ArrayList<String> urltips = getIntent().getStringArrayListExtra(
				EXTRA_IMAGE_TIPS);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls, urltips);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The indicator starts at 1; onPageSelected updates it on every later page change.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		
		
		
		// After recreation, the saved page overrides the index from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter destroys pages that scroll out of range and keeps only their saved
	 * state, which keeps memory bounded for long image lists.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;
		public ArrayList<String> tipsList;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<String> fileList2, ArrayList<String> tipsList2) {
			super(fm);
			this.fileList = fileList2;
			this.tipsList = tipsList2;
		}

		@Override
		public int getCount() {
			// A null URL list gives zero pages instead of failing.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			String desc = null;
			// Captions are optional. When they are present they are read at the same index as the
			// URLs, so the list must be at least as long as the URL list.
			if (tipsList != null)
				desc = tipsList.get(position);
			return ImageDetailFragment.newInstance(url, desc);
		}

	}

	/**
	 * Bundle key under which onSaveInstanceState keeps the current page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
}
