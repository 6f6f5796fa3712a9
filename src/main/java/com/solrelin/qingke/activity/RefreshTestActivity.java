/*
 * Test screen for the pull-to-refresh view. Each pull starts the refresh animation, and a listener
 * stops it one second later without loading any data.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;

import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.yalantis.phoenix.PullToRefreshView;

public class RefreshTestActivity extends BaseActivity {

	private PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_test);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The runnable posted to the view runs on the UI thread after 1000 ms, where
				// setRefreshing(false) ends the animation.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}
}
