/*
 * Turns a list of JSON log records into list-view rows, each showing an amount with a label, a
 * date, a message, a status and an icon, with a year-month header above the first row of each
 * month. Callers fill datalist through the add and clear methods, and the list view then reads
 * rows through getCount, getItem and getView. The months map caches a year-month key per position
 * and is shared by getView and by the front-insert, index-insert and clear methods, which empty it
 * so that no key is left under a position that now holds another record. Tapping a row either
 * calls back into the hosting activity or opens a browser screen with the record's URL.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.androidquery.AQuery;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.UcUserCodeListAll;
import com.solrelin.qingke.activity.webBrowers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class userfListAdapter extends BaseAdapter {
	public Activity activity;
	public LayoutInflater lay;

	/**
	 * Each record's list index is its row position, so cached month keys stay valid only while
	 * nothing is inserted before existing rows.
	 */
	public LinkedList<JSONObject> datalist = new LinkedList<JSONObject>();
	private int duration = 500;
	private Boolean flag = false;

	public userfListAdapter(Activity activity) {
		this.activity = activity;
		lay = LayoutInflater.from(this.activity);
	}

	public void addItem(JSONObject data) {
		datalist.add(data);
	}

	public void addItemIndex(int index, JSONObject data) {
		datalist.add(index, data);
		// Inserting shifts every later row down by one, so all cached keys would belong to the
		// wrong rows and must be rebuilt by getView.
		months.clear();
	}

	public void addItemLast(JSONObject data) {
		// Appending moves no existing row, so the months cache is kept.
		datalist.addLast(data);
	}

	public void addItemFirst(JSONObject data) {
		datalist.addFirst(data);
		months.clear();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	* 清空中奖纪录
	*/
	public void clearItem() {
		if (getCount() > 0) {
			datalist.clear();
		}
		// The cache is emptied even when the list was already empty, so stale keys never outlive
		// their records.
		months.clear();
	}

	@Override
	public JSONObject getItem(int index) {
		return datalist.get(index);
	}

	@Override
	public long getItemId(int position) {
		// A record without _id falls back to optLong's default of 0.
		return getItem(position).optLong("_id");
	}

	private boolean isFirst(int pos) {
		return pos == 0 ? true : false;
	}

	private boolean isLast(int pos) {
		return pos == datalist.size() - 1 ? true : false;
	}

	/**
	 * Keys are year*100+month, so December of year Y gives Y*100+12 and the next January gives
	 * (Y+1)*100+1; the two differ, and a header appears between them.
	 */
	Map<Integer, Integer> months = new HashMap<Integer, Integer>(); // 各位置记录的月份

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final JSONObject info = datalist.get(position);
		Holder holder = null;
		View layout = view;
		// A new row is inflated and its child views are found once and stored in the tag; a
		// recycled row reuses that holder.
		if (layout == null) {
			layout = lay.inflate(R.layout.lib_userflist_item, null);
			holder = new Holder();
			holder.zjinfo_level = (TextView) layout
					.findViewById(R.id.zjinfo_level);
			holder.item_date = (TextView) layout.findViewById(R.id.item_date);
			holder.item_money = (TextView) layout.findViewById(R.id.item_money);
			holder.listData = (TextView) layout.findViewById(R.id.list_data);
			holder.itemState = (TextView) layout.findViewById(R.id.item_state);
			holder.item_btn = (Button) layout.findViewById(R.id.item_btn);
			holder.endphoto = (ImageView) layout.findViewById(R.id.endphoto);
			holder.itembox = (LinearLayout) layout.findViewById(R.id.itembox);

			layout.setTag(holder);
		} else {
			holder = (Holder) layout.getTag();
		}
		final TextView listDataView = (TextView) layout
				.findViewById(R.id.list_data);

		JSONObject uinfo = info.optJSONObject("uinfo");
		JSONObject zjnr = info.optJSONObject("zjnr");
		JSONObject croninfo = info.optJSONObject("croninfo");
		// Every record must carry zjnr and croninfo objects, because their fields are read without
		// a null check.
		Double zjnrm = Double.valueOf(zjnr.optDouble("m"));

		String zjnrV = "";
		if (zjnr.optDouble("m") > 0 && zjnr.optDouble("m") < 0.1) {
			zjnrV = "0" + zjnr.optDouble("m");
		} else {
			zjnrV = String.valueOf(zjnr.optDouble("m"));
		}

		// Any logtype other than consume, including a missing one, is shown in green; consume is
		// shown in red.
		if (!"consume".equals(info.optString("logtype"))) {
			holder.zjinfo_level.setTextColor(Color.parseColor("#07CD07"));
		} else {
			holder.zjinfo_level.setTextColor(Color.parseColor("#FF0000"));
		}
		// The amount always has two decimals, e.g. m=1.5 with t "x" shows "1.50(x)".
		holder.zjinfo_level.setText(String.format("%.2f", zjnr.optDouble("m"))
				+ "(" + zjnr.optString("t") + ")");
		holder.item_date.setText(sCommon.dateTime(info.optLong("addtime"),
				"MM-dd HH:mm"));

		// Year and month are cached per list position, so a row keeps the value first computed for it. A
		// header shows only when this year and month differ from the row above. Position 0 compares
		// against 0, and cached values are always positive, so the first row always gets a header. Example: rows
		// in March, March, February show headers on rows 0 and 2.
		if (months.get(position) == null) {
			months.put(position, getYear(info.optLong("addtime")) * 100
					+ getMonth(info.optLong("addtime")));
		}
		// 通过月份判断，看这是否是当前月的第一条纪录，如果是，则显示月份
		if ((months.get(position)) != (months.get(position - 1) == null ? 0
				: months.get(position - 1))) {
			holder.listData.setVisibility(View.VISIBLE);
			holder.listData.setText(getYear(info.optLong("addtime")) + "年"
					+ getMonth(info.optLong("addtime")) + "月");
		} else {
			holder.listData.setVisibility(View.GONE);
		}

		holder.item_money.setText(info.optString("msg"));
		holder.item_money.setSelected(true);
		holder.item_btn.setText(info.optString("txstatus_txt"));
		String fjStatus = info.optString("fjstatus");
		final boolean cancelled = "cancel".equals(fjStatus);
		// The state text is cleared first because a recycled view may still show an earlier row's
		// status; an unrecognised fjstatus leaves it blank.
		holder.itemState.setText("");
		if ("no".equals(fjStatus)) {
			holder.itemState.setText("处理中");
			holder.itemState.setTextColor(Color.parseColor("#FF7904"));
		}
		if ("cancel".equals(fjStatus)) {
			holder.itemState.setText("已取消");
			holder.itemState.setTextColor(Color.parseColor("#FF0000"));
			flag = true;

		}
		if ("ok".equals(fjStatus)) {
			holder.itemState.setText("已完成");
			holder.itemState.setTextColor(Color.parseColor("#07CD07"));
		}
		holder.item_btn.setPadding(DensityUtil.dip2px(activity, 20), 0,
				DensityUtil.dip2px(activity, 5), 0);

		// A bitmap already held by AQuery for the small-icon URL is set at once; otherwise the
		// image is loaded with memory and file caching enabled.
		AQuery aq = new AQuery(layout);
		String endphoto = sCommon.getSmallImageUrl(croninfo.optString("icon"));
		Bitmap bmp = aq.getCachedImage(endphoto);
		if (bmp != null) {
			aq.id(holder.endphoto).image(bmp);
		} else {
			aq.id(holder.endphoto).image(endphoto, true, true);
		}
		layout.setContentDescription(info.optString("_id"));

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String logtype = info.optString("logtype");
				// A blank logtype sends the record id and its cancelled state to the host, which
				// must be a UcUserCodeListAll for this cast to succeed; any other logtype opens
				// webBrowers with gotourl under the "url" extra.
				if (logtype == null || logtype.trim().isEmpty()) {
					((UcUserCodeListAll) activity).goToViewCronLog(
							info.optLong("_id"), cancelled);
				} else {
					Intent mIntent = new Intent(activity, webBrowers.class);
					mIntent.putExtra("url", info.optString("gotourl"));
					activity.startActivity(mIntent);
				}
			}
		});
		return layout;
	}

	/*
	 * 获取月份
	 */
	private int getMonth(long data) {
		Date date = new Date(data * 1000);// 时间戳为10位需*1000，时间戳为13位的话不需乘1000
		// The calendar uses the device's default time zone, so a record near a month boundary can
		// fall into different months on devices in different zones.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int curr_momth = cal.get(Calendar.MONTH) + 1; // 月份 （从0开始，0代表1月）
		return curr_momth;
	}

	/*
	 * 获取年份
	 */
	private int getYear(long data) {
		Date date = new Date(data * 1000);// 时间戳为10位需*1000，时间戳为13位的话不需乘1000
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int curr_year = cal.get(Calendar.YEAR); // 年份
		return curr_year;
	}

	/**
	 * Holds one row's child views so that recycled rows skip the findViewById lookups.
	 */
	public static class Holder {
		public TextView zjinfo_level;
		public TextView listData;
		public TextView item_date;
		public TextView item_money;
		public TextView itemState;
		public LinearLayout itembox;
		public Button item_btn;
		public ImageView endphoto;
	}

}
