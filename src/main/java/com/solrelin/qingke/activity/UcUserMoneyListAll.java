/*
 * Shows the signed-in user's withdrawal records as a paged list, under a header that gives the
 * total withdrawn. onCreate builds the header, attaches the adapter and requests page 1. A scroll
 * listener then asks for each further page near the list's end. The scroll listener and the
 * request callback share moneypage, isLoading and codepager. The callback clears the flag, resets
 * the list and stores the pager on page 1, and appends rows on every page.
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
import com.solrelin.qingke.adapter.userMoneyListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class UcUserMoneyListAll extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.re_bt)
	Button reBt;
	@InjectView(R.id.nav_title)
	TextView navTitle;
	@InjectView(R.id.nolistshow)
	ImageView nolistshow;
	@InjectView(R.id.user_withdrawal_log_listview)
	ListView userWithdrawalLogListview;

	private sCommon so;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_mymoney);
		// Must follow setContentView, since the injector finds the four fields in the layout just
		// set.
		ButterKnife.inject(this);

		so = new sCommon(this);

		JSONObject uinfo = so.getUserInfo();

		navTitle.setText(getString(R.string.my_withdrawal_log));

		header = getLayoutInflater().inflate(R.layout.lib_uc_item_topbox, null);
		header.findViewById(R.id.top_box_icon).setBackgroundResource(
				R.drawable.bouns_record_icon);
		// Total withdrawn is alllongmoney minus allmoney; for example, 300 and 120 give 180.
		// optDouble yields NaN for a missing key, and that NaN carries into the shown text.
		double shomoney = (uinfo.optDouble("alllongmoney") - uinfo
				.optDouble("allmoney"));
		((TextView) header.findViewById(R.id.top_box_title)).setText("累计提现：" + sCommon.formatDecimal(shomoney)
				+ "元");
		((TextView) header.findViewById(R.id.top_box_tips)).setText("微信提现免手续费，一个工作日到帐。");
		// The header is added before the adapter is attached, which older Android versions
		// require, and it counts toward totalItemCount in the scroll check.
		userWithdrawalLogListview.addHeaderView(header);

		reBt.setOnClickListener(this);
		usermlistadapter = new userMoneyListAdapter(this);
		so.aq.id(R.id.user_withdrawal_log_listview).adapter(usermlistadapter);
		loadDataForUserMoneyList();
		userWithdrawalLogListview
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
						// codepager stays null until page 1 answers, so no paging happens before
						// then. Example: pagecount 3, moneypage 1, 21 items (header plus 20 rows),
						// first visible 14 and 7 visible; 21 >= 20 and 2 <= 3, so page 2 is
						// requested.
						if (totalItemCount > 0 && codepager != null) {
							int pagecount = codepager.optInt("pagecount");
							if (totalItemCount >= 10
									&& (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
									&& pagecount > 1
									&& (moneypage + 1) <= pagecount) {
								// Testing the flag before moneypage++ keeps the counter from
								// advancing while a request is still pending, which would skip a
								// page.
								if (!isLoading) {
									moneypage++;
									loadDataForUserMoneyList();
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

	private userMoneyListAdapter usermlistadapter;
	/**
	 * True from the start of a request until its callback runs, so only one page request is in
	 * flight at a time.
	 */
	private boolean isLoading;
	private int moneypage = 1;
	private JSONObject moneypagerinfo, codepager;

	private void loadDataForUserMoneyList() {
		if (!isLoading) {
			isLoading = true;
			// The loading string goes as the last argument only for page 1; later pages pass null
			// there.
			so.apiRequest("getmoneylist", "page=" + moneypage, null,
					new sCommon.ApiRequestCallback() {

						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							isLoading = false;
							sCommon.log("getmoneylist:" + json.toString());
							JSONArray mist = json.optJSONArray("data");
							// A page-1 response replaces the whole list and supplies the pager
							// whose pagecount limits further scrolling loads.
							if (moneypage == 1) {
								usermlistadapter.clearItem();
								usermlistadapter.notifyDataSetChanged();
								codepager = json.optJSONObject("pager");
							}
							moneypagerinfo = json.optJSONObject("pager");
							if (mist.length() > 0) {
								for (int i = 0; i < mist.length(); i++) {
									usermlistadapter.addItemLast(mist
											.optJSONObject(i));
								}
								usermlistadapter.notifyDataSetChanged();
							}

						}
					}, (moneypage == 1) ? getString(R.string.loading) : null);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The re_bt button closes the activity; any other id is ignored.
		case R.id.re_bt:
			finish();
			break;

		default:
			break;
		}

	}

}
