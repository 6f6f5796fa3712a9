/*
 * Shows the user's integral log with the integral count in a header, fetching pages from userext
 * with type=integrallog. It reuses the score log's layouts. flistpage, isLoadList and codepager
 * link the scroll listener to the request callback. The callback clears the flag, replaces the
 * rows and stores the pager on page 1, and appends rows on later pages.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.userIntegralAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class UcUserShouYiListAll extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.re_bt)
	Button reBt;
	@InjectView(R.id.nav_title)
	TextView navTitle;
	@InjectView(R.id.nolistshow)
	ImageView nolistshow;
	@InjectView(R.id.user_code_log_listview)
	ListView userCodeLogListview;

	private sCommon so;
	private View header;
	private int flistpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_myshouyi);
		ButterKnife.inject(this);

		so = new sCommon(this);

		JSONObject uinfo = so.getUserInfo();

		navTitle.setText(getString(R.string.my_integral_log));

		// Only my_integral is filled in this header; optLong returns 0 for a missing "integral"
		// key.
		header = getLayoutInflater().inflate(R.layout.lib_uc_jf_topbox, null);
		((TextView) header.findViewById(R.id.my_integral)).setText(uinfo
				.optLong("integral") + "");

		// Added before the adapter is set, as older Android versions require; the header counts in
		// totalItemCount.
		userCodeLogListview.addHeaderView(header);

		reBt.setOnClickListener(this);
		flistadapter = new userIntegralAdapter(this);
		so.aq.id(R.id.user_code_log_listview).adapter(flistadapter);
		loadDataForUserList();
		userCodeLogListview
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					// load the next page when the list is scrolled near its end
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Example: pagecount 4, flistpage 2, 21 items (header plus 20 rows), first
						// visible 12 and 7 visible; 19 >= 19 and 3 <= 4, so page 3 loads. Nothing
						// loads before the page-1 pager arrives.
						if (totalItemCount > 0 && codepager != null) {
							int pagecount = codepager.optInt("pagecount");
							if (totalItemCount >= 10
									&& (firstVisibleItem + visibleItemCount) >= (totalItemCount - 2)
									&& pagecount > 1
									&& (flistpage + 1) <= pagecount) {
								// The flag is checked before flistpage++, so the counter cannot
								// run ahead of requests still in flight.
								if (!isLoadList) {
									flistpage++;
									loadDataForUserList();
								}
							}
						}

					}
				});
	}

	/**
	 * Opens ShowCodeInfo with sid under the extra key "id", then logs the id.
	 */
	public void goToViewCronLog(long sid) {
		Intent s = new Intent(this, ShowCodeInfo.class);
		s.putExtra("id", sid);
		startActivity(s);
		sCommon.log("GoTo View cron code log:" + sid);
	}

	private userIntegralAdapter flistadapter;
	private JSONObject codepager;
	/**
	 * True while a request is pending; the callback clears it before handling the response.
	 */
	private boolean isLoadList = false;

	private void loadDataForUserList() {
		if (!isLoadList) {
			isLoadList = true;
			// The loading string is passed as the last argument for page 1 only, and null for
			// later pages.
			so.apiRequest("userext", "page=" + flistpage + "&type=integrallog",
					null, new sCommon.ApiRequestCallback() {

						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							isLoadList = false;
							sCommon.log("userflist:" + json.toString());
							JSONArray mist = json.optJSONArray("data");

							// Page 1 empties the adapter and stores the pager that caps scrolling
							// loads.
							if (flistpage == 1) {
								flistadapter.clearItem();
								flistadapter.notifyDataSetChanged();
								codepager = json.optJSONObject("pager");
							}

							if (mist.length() > 0) {
								for (int i = 0; i < mist.length(); i++) {
									flistadapter.addItemLast(mist
											.optJSONObject(i));
								}
								flistadapter.notifyDataSetChanged();
							}

							showLoadMore();

						}
					}, (flistpage == 1) ? getString(R.string.loading) : null);
		}

	}

	private void showLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The re_bt button finishes the activity; other ids are ignored.
		case R.id.re_bt:
			finish();
			break;

		default:
			break;
		}

	}

}
