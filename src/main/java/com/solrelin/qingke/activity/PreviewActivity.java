/*
 * Shows the selected images in a swipeable pager with dot indicators, lets the user delete the
 * current image, and returns the remaining list to the caller. onCreate injects the views, reads
 * the start position and the serialized "itemlist", and calls loadView. loadView builds one
 * zoomable ImageView per item, plus dots when there is more than one image, and installs a new
 * adapter over them. Page changes keep positions in step with the visible page, which detele uses
 * to pick the item to remove. Every exit path goes through setResult, which returns the list under
 * "image_list2" with result code 1.
 */
package com.solrelin.qingke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.androidquery.AQuery;
import com.solrelin.cls.DisplayBitmapCache;
import com.solrelin.cls.HackyViewPager;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.ImageItem;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends BaseActivity {
	@InjectView(R.id.viewPager)
	HackyViewPager viewPager;
	@InjectView(R.id.top)
	LinearLayout top;
	/**
	 * The working list, edited in place by detele and returned to the caller.
	 */
	private ArrayList<ImageItem> mSelectedMap;
	private TextView mSendTv;
	/**
	 * Index of the visible page: set from the intent, updated on every page change, and reset to 0
	 * after a delete.
	 */
	private int positions = 0;
	private ImageView[] mImageViews;
	private PhotoViewAttacher mAttacher;
	@InjectView(R.id.send_btn)
	TextView sendBtn;
	@InjectView(R.id.viewGroup)
	LinearLayout viewGroup;
	private PreviewAdapter previewAdapter;
	/**
	 * Dot indicators, one per image; they are created only when there are at least two images.
	 */
	private ImageView[] mTips;
	private int mCurImagePosition = -1;
	@InjectView(R.id.back_iv)
	ImageView backIv;
	@InjectView(R.id.detele_tv)
	TextView deteleTv;
	private AQuery aq;
	/**
	 * Holds the most recently decoded bitmap only; earlier bitmaps stay referenced by their image
	 * views.
	 */
	Bitmap bmp =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		ButterKnife.inject(this);
		aq = new AQuery(this);
		positions = getIntent().getIntExtra("position", 0);
		mSelectedMap = (ArrayList<ImageItem>) getIntent().getExtras()
				.getSerializable("itemlist");
		try {
			loadView();

		} catch (Exception e) {
			e.printStackTrace();

		}
		// loadView ends on page 0, so the requested start page is applied afterwards.
		viewPager.setCurrentItem(positions);

	}
	/**
	 * Passes the current list back, possibly shortened or empty, then closes the screen.
	 */
	public void setResult() {
		Intent intent = new Intent();
		intent.putExtra("image_list2", mSelectedMap);
		this.setResult(1, intent);
		this.finish();
	}
	@OnClick(R.id.back_iv)
	public void back() {
		setResult();
		if (bmp!=null){
			if (bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
		System.gc(); // 提醒系统及时回收
	}
	@OnClick(R.id.detele_tv)
	public void detele() {
		// For example, with 3 images on page 2, item 2 is removed and the dots and pages are
		// rebuilt for 2 images starting at page 0, which is why positions is reset to 0. Deleting
		// the last remaining image instead returns an empty list and closes the screen.
		if (mSelectedMap.size() > 1) {
			mSelectedMap.remove(positions);
			positions=0;
			// loadView appends a fresh set of dots, so the old ones are removed first to avoid
			// duplicates.
			viewGroup.removeAllViews();
			loadView();
			previewAdapter.notifyDataSetChanged();
		}else{
			mSelectedMap.clear();
			setResult();
			if (bmp!=null){
				if (bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
			}
			System.gc(); // 提醒系统及时回收
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		 // Back returns the list the same way the back icon does, and returning true stops the
		 // default back handling from finishing a second time.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 setResult();
			 if (bmp!=null){
			        	if (bmp.isRecycled()) {
			    		bmp.recycle();
			    		bmp = null;
			    	}
	      }
			 System.gc(); // 提醒系统及时回收
			flag=true;
	}else {
		flag=super.onKeyDown(keyCode, event);
	}
	return flag;
	}
	private void loadView() {
			// Pages and dots are rebuilt from the current list on every call.
			mImageViews = new ImageView[mSelectedMap.size()];
		if (mSelectedMap.size() > 1) {
			mTips = new ImageView[mSelectedMap.size()];
		// The first dot starts selected, matching the setCurrentItem(0) at the end.
		for (int i = 0; i < mTips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			mTips[i] = imageView;
			if (i == 0) {
				mTips[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_down);
			} else {
				mTips[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_up);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5;
			lp.rightMargin = 5;

			viewGroup.addView(imageView, lp);
		}
		}
		// j is pre-incremented from -1, so it always equals i, and mImageViews[++j] and
		// mImageViews[i] are the same slot.
		for (int i = 0,j=-1; i < mSelectedMap.size(); i++) {
			ImageItem imageItem = mSelectedMap.get(i);
			ImageView imageView = new ImageView(this);
			mImageViews[++j] = imageView;
			if (bmp!=null){
            	if (bmp.isRecycled()) {
            		bmp.recycle();
            		bmp = null;
            		System.gc();
            	}
			}
			// Bitmaps come from the shared cache keyed by thumbnail path; if decoding runs out of
			// memory, that page is left without an image.
			try {
				bmp = DisplayBitmapCache.getInstance(this).get(
						imageItem.getThumbnailPath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bmp = null;
			}
			if (bmp != null) {
				mImageViews[i].setImageBitmap(bmp);
			}
			// Adds pinch zoom to each page; the tap listener does nothing.
			mAttacher = new PhotoViewAttacher(imageView);

			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {

					Activity act = PreviewActivity.this;

				}
			});

		}

        // A new adapter over the rebuilt array, so getCount reflects deletions.
        previewAdapter = new PreviewAdapter();
		viewPager.setAdapter(previewAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves the prebuilt image views, using each view as its own page key, which is why
	 * isViewFromObject compares by identity.
	 */
	public class PreviewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Any exception while attaching is dropped, and the view is still returned as the page
			// key.
			try {
				((ViewGroup) view).addView(mImageViews[position]);
			} catch (Exception e) {
			}
			return mImageViews[position];
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp!=null){
        	if (bmp.isRecycled()) {
        		bmp.recycle();
        		bmp = null;
        	}
        }
		System.gc(); // 提醒系统及时回收
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
			positions=position;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Highlights the dot at selectItems and clears all the others; this relies on mTips having
	 * been built.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < mTips.length; i++) {
			if (i == selectItems) {
				mTips[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_down);
			} else {
				mTips[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_up);
			}
		}
	}

}
