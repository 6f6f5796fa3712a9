/*
 * Builds a "discover" screen from server data. onCreate binds the views, hides the re_bt button,
 * sets the title and requests "discover". When the reply has error 0, its data array holds groups
 * of entries. Each non-empty group becomes a white vertical card, with 1dp divider lines at the
 * top and bottom and one tappable row for each entry whose pf is "all" or "android". A tap opens a
 * web page or a named activity. An "update.accesskey" notification empties the screen and fetches
 * the data again.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.cricle.DensityUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.global.YouMiSetting;
import com.solrelin.qingke.R;

import net.youmi.android.offers.OffersManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class QingkeFinder extends myTabContentActivity implements
		View.OnClickListener {
	private sCommon so;
	private String UpDateDiscover = "";
	@InjectView(R.id.re_bt)
	Button reBt;
	@InjectView(R.id.nav_title)
	TextView navTitle;

	@InjectView(R.id.groupbox)
	LinearLayout groupbox;
	private JSONArray gData;
	private int white;
	private int table_view_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qingke_finder);
		ButterKnife.inject(this);
		this.so = new sCommon(this);
		reBt.setVisibility(View.GONE);
		navTitle.setText("发现");
		getGData();
	}

	/**
	 * gData is set and initFinder runs only when json is non-null and its error field is 0. A
	 * missing error field reads as -1, so any other reply leaves the screen as it is.
	 */
	private void getGData() {
		so.apiRequest("discover", null, null, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					int error = json.optInt("error", -1);
					if (error == 0) {
						gData = json.optJSONArray("data");
						initFinder();
					}
				}
			}
		}, null);
	}

	/**
	 * The colours are read here, before any getMathLine call reads table_view_line. groupMargin
	 * puts a 20dp gap above each card, and groups with no entries get no card.
	 */
	private void initFinder() {
		int groupMargin = DensityUtil.dip2px(this, 20);
		white = getResources().getColor(R.color.white);
		table_view_line = getResources().getColor(R.color.f1f1f1);
		for (int i = 0; i < gData.length(); i++) {
			JSONArray allitem = gData.optJSONArray(i);
			if (allitem.length() > 0) {
				LinearLayout groupview = new LinearLayout(this);
				groupview.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				groupParams.setMargins(0, groupMargin, 0, 0);
				groupview.setLayoutParams(groupParams);
				groupview.setBackgroundColor(white);

				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				itemParams.setMargins(0, 0, 0, 0);
				// position is the next child index in the card. For 3 kept rows, the top line sits
				// at 0, the rows at 1 to 3 and the bottom line at 4.
				int position = 0;

				groupview.addView(getMathLine());
				position++;
				// keep only the entries meant for all platforms or for Android
				JSONArray newitem = new JSONArray();
				for (int index = 0; index < allitem.length(); index++) {
					JSONObject info = allitem.optJSONObject(index);
					sCommon.log("allitem:" + gData.toString());
					String pf = info.optString("pf");
					// The match ignores case, so "Android" and "ALL" are kept. A missing pf reads
					// as "" and is dropped.
					if (pf.toLowerCase().equals("all")
							|| pf.toLowerCase().equals("android")) {
						newitem.put(info);
					}
				}

				for (int index = 0; index < newitem.length(); index++) {
					sCommon.log("newitem:" + gData.toString());
					JSONObject info = newitem.optJSONObject(index);
					boolean showLine = newitem.length() > 1;
					// The divider is shown on every row except the first, so lines fall between
					// rows and not above them. With rows 0, 1 and 2, only rows 1 and 2 show
					// theirs.
					if (index > 0) {
						showLine = true;
					} else {
						showLine = false;
					}
					View itemview = getNavItemView(info, showLine);
					groupview.addView(itemview, position, itemParams);
					position++;
				}
				// A group whose entries were all filtered out still adds a card that holds just
				// the two lines.
				groupview.addView(getMathLine(), position);

				groupbox.addView(groupview);
			}
		}
	}

	private View getMathLine() {
		View mathline = new View(this);
		mathline.setBackgroundColor(table_view_line);
		mathline.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
						this, 1)));
		return mathline;
	}

	/**
	 * Inflates one row. The red dot shows only when isnew is exactly "yes", and the badge text is
	 * hidden when it is empty. The entry is stored as the tag of top_ll2, so the shared click
	 * logic reads it back from the clicked view.
	 */
	private View getNavItemView(JSONObject info, boolean isShowLine) {
		View view = getLayoutInflater().inflate(R.layout.lib_group_item, null);
		TextView btnnav = (TextView) view.findViewById(R.id.btn_item);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.top_ll2);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		View line = (View) view.findViewById(R.id.line);
		ImageView redDotTip = (ImageView) view.findViewById(R.id.reddot_tip);
		boolean isNew = info.optString("isnew").equals("yes") ? true : false;
		if (isNew) {
			redDotTip.setVisibility(View.VISIBLE);
		} else {
			redDotTip.setVisibility(View.GONE);
		}

		TextView itemEndText = (TextView) view.findViewById(R.id.item_end_text);
		String text = info.optString("badge");
		if (text.equals("")) {
			itemEndText.setVisibility(View.GONE);
		} else {
			itemEndText.setText(text);
		}

		btnnav.setText(info.optString("title"));
		btnnav.setTag(info);
		layout.setTag(info);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject info = (JSONObject) v.getTag();
				// Unknown types or activity names do nothing.
				if ("default".equals(info.optString("type"))) {
					goToUrl(info.optString("url"), info.optString("type"));
				} else if ("activity".equals(info.optString("type"))) {
					if ("QingkeGroup".equals(info.optString("url"))) {
						intent2Activity(PageText.class);
					} else if ("ChatList".equals(info.optString("url"))) {
						startActivity(new Intent(QingkeFinder.this,
								ChatListActivity.class));
					} else if ("showyoumi".equals(info.optString("url"))) {
						YouMiSetting yms = new YouMiSetting(QingkeFinder.this);
						yms.setYouMiAd();
						OffersManager.getInstance(QingkeFinder.this)
								.showOffersWall();
					}
				}
			}
		});

		String iconUrl = info.optString("icon");
		// A cached bitmap is shown at once. Otherwise AQuery loads the url with its memory cache
		// off and its file cache on.
		Bitmap bmp = so.aq.getCachedImage(iconUrl);
		if (bmp != null) {
			so.aq.id(icon).image(bmp);
			if (bmp.isRecycled()) {
				bmp.recycle();
			}
		} else {
			so.aq.id(icon).image(iconUrl, false, true);
		}

		line.setVisibility(isShowLine ? View.VISIBLE : View.GONE);
		view.setPadding(0, 0, 0, 0);
		return view;
	}

	/**
	 * Only the url goes into the intent as the "url" extra; type is not passed on.
	 */
	private void goToUrl(String url, String type) {
		Intent intent = new Intent(this, webBrowers.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void receiverNotifyUpdate(String type, String name, Object newVaule,
			Intent inData) {
		super.receiverNotifyUpdate(type, name, newVaule, inData);
		// The views are removed before the new request because initFinder only appends cards, so
		// otherwise each refresh would add a duplicate set.
		if (type.equals("update.accesskey")) {
			so.accesskey = "";
			groupbox.removeAllViews();
			getGData();
		}
	}

}
