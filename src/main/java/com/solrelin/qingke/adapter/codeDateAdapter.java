/*
 * Feeds a list view with date cells built from string maps, one map per day. getView inflates or
 * reuses the code_date_tab_item layout and keeps its two TextViews in a Holder tag. It writes the
 * day and week text, then passes the view to setSelectDateItem or setNoSelectDateItem, chosen by
 * the map's "select" value, and those methods restyle the day label and background. The add and
 * update methods change the list, but none of them calls notifyDataSetChanged, so callers must do
 * that.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.solrelin.qingke.R;

import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("InflateParams")
public class codeDateAdapter extends BaseAdapter {
	public LayoutInflater lay;
	/**
	 * getView needs "day" and "select" in each map; selected maps also need "omonth", and "oday"
	 * when day holds a relative word.
	 */
	public LinkedList<HashMap<String, String>> datalist = new LinkedList<HashMap<String, String>>();
	public Activity activity;
	private int black_color;
	private int white_color;

	public codeDateAdapter(Activity c) {
		this.activity = c;
		// Both colors are resolved once here: select_day_color for selected cells and white for
		// the rest.
		black_color = this.activity.getResources().getColor(
				R.color.select_day_color);
		white_color = this.activity.getResources().getColor(R.color.white);

		lay = LayoutInflater.from(activity);
	}

	public void addItem(HashMap<String, String> object) {
		datalist.add(object);
	}

	public void addItemIndex(int index, HashMap<String, String> object) {
		datalist.add(index, object);
	}

	public void addItemLast(HashMap<String, String> object) {
		datalist.addLast(object);
	}

	public void addItemFirst(HashMap<String, String> object) {
		datalist.addFirst(object);
	}

	public int getCount() {
		return datalist.size();
	}

	/**
	 * Overwrites one key in the map at location; an out-of-range location throws
	 * IndexOutOfBoundsException.
	 */
	public void updateItem(int location, String key, String value) {
		datalist.get(location).put(key, value);
	}

	public HashMap<String, String> getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	private boolean isFirst(int pos) {
		if (pos == 0)
			return true;
		if (pos < 0)
			return false;
		return false;
	}

	private boolean isLast(int pos) {
		if (pos == (datalist.size() - 1))
			return true;
		if (pos >= datalist.size())
			return false;
		return false;
	}

	/**
	 * Relative words (today, yesterday, tomorrow, day after tomorrow) are replaced by the month
	 * and the "oday" value; other days show the month with "day".
	 */
	public View setSelectDateItem(View view, HashMap<String, String> info) {
		view.setBackgroundResource(R.drawable.select_date_bg);
		Holder holder = (Holder) view.getTag();
		String day = info.get("day");
		float fontsp = 5f;
		if (day.equals("今天") || day.equals("昨天") || day.equals("后天")
				|| day.equals("明天")) {
			holder.day.setText(info.get("omonth") + "月" + info.get("oday") + "日");
		} else {
			// A missing or non-numeric omonth throws NumberFormatException; months 10 and up take
			// a smaller size, e.g. omonth "11" with day "3" gives "11月3日" at 4 instead of 5.
			int omonth=Integer.parseInt(info.get("omonth"));
			if(omonth==10){
				fontsp = 4.5f;
			}
			if(omonth>=11){
				fontsp = 4f;
			}
			holder.day.setText(info.get("omonth") +"月"+ info.get("day") + "日");
		}
		holder.day.setTextColor(black_color);
		holder.day.setTextSize(DensityUtil.sp2px(activity,fontsp));
		return view;
	}

	public View setNoSelectDateItem(View view, HashMap<String, String> info) {
		// A fully transparent color clears the selected background a recycled view may still
		// carry.
		view.setBackgroundColor(0x00000000);
		Holder holder = (Holder) view.getTag();
		holder.day.setText(info.get("day"));
		holder.day.setTextColor(white_color);
		holder.day.setTextSize(DensityUtil.sp2px(activity, 6f));
		return view;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = lay.inflate(R.layout.code_date_tab_item, null);
			holder = new Holder();
			holder.day = (TextView) view.findViewById(R.id.day_text);
			holder.month = (TextView) view.findViewById(R.id.month_text);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		HashMap<String, String> info = getItem(position);
		holder.day.setText("" + info.get("day"));
		holder.month.setText("" + info.get("week"));
		holder.dateString = info.get("date");
		// Only the exact value "yes" selects; a missing "select" key throws NullPointerException
		// here.
		if (info.get("select").equals("yes")) {
			view = setSelectDateItem(view, info);
		} else {
			view = setNoSelectDateItem(view, info);
		}
		return view;
	}

	class Holder {
		TextView day, month;
		String dateString;
	}

}
