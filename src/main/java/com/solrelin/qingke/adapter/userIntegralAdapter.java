/*
 * Turns a list of points-change records, one JSONObject each, into rows showing a message, a time,
 * a signed amount and a caption. getView inflates user_integral_item once per recycled view,
 * caches its four TextViews in a Holder tag, then writes one record's "msg", "addtime", "integral"
 * and "type" into them. Both colors and both captions are read from resources once in the
 * constructor.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class userIntegralAdapter extends BaseAdapter {
	public LinkedList<JSONObject> datalist = new LinkedList<JSONObject>();
	private int duration = 500;
	public Activity activity;
	
	public LayoutInflater lay;
	private final int color_green;
	private final int color_red;
	private final String integral_add;
	private final String integral_less;
	public userIntegralAdapter(Activity act) {
		activity=act;
		
		lay=LayoutInflater.from(activity);
		color_green=act.getResources().getColor(R.color.green);		
		color_red=act.getResources().getColor(R.color.red);  	 
		integral_add=act.getString(R.string.integral_add);
		integral_less=act.getString(R.string.integral_less);
	}
	public void addItem(JSONObject object){
		datalist.add(object);
	}
	public void addItemIndex(int index,JSONObject object){
		datalist.add(index,object);
	}
	public void addItemLast(JSONObject object){
		datalist.addLast(object);
	}
	public void addItemFirst(JSONObject object){
		datalist.addFirst(object);
	}
	
	@Override
	public int getCount() {
		return datalist.size();
	}
	/**
	 * Only empties the list; notifyDataSetChanged is left to the caller.
	 */
	public void clearItem() {
		if(getCount()>0){
			datalist.clear();
		}
	}
	@Override
	public JSONObject getItem(int position) {
		return  datalist.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Records lacking a numeric "_id" all get id 0 from optLong.
		return getItem(position).optLong("_id");
	}
	private boolean isFirst(int pos){
		return (pos==0);
	}
	private boolean isLast(int pos){
		return (pos==datalist.size()-1);
	}
	public static class Holder{
		public TextView msg;
		public TextView addtime;
		public TextView integral;
		public TextView tips;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			convertView = lay.inflate(R.layout.user_integral_item, null);
			holder = new Holder();
			holder.msg=(TextView) convertView.findViewById(R.id.msg);
			holder.addtime= (TextView) convertView.findViewById(R.id.addtime);
			holder.integral= (TextView) convertView.findViewById(R.id.integral);
			holder.tips= (TextView) convertView.findViewById(R.id.tips);	
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final JSONObject info = getItem(position);
		String type=info.optString("type");
		
		holder.msg.setText(info.optString("msg"));
		// "addtime" is passed as a long to sCommon.dateTime with a month-day and 24-hour time
		// pattern.
		holder.addtime.setText(sCommon.dateTime(info.optLong("addtime"),"MM-dd HH:mm"));
		
		// Only the exact value "add" counts as a gain; any other type, including a missing one
		// (optString gives ""), is shown as a deduction. For example integral 20 with type "add"
		// reads "+20" in green, and with type "use" reads "-20" in red. Both branches set text,
		// color and caption, so a recycled row keeps nothing from its previous record.
		if(type.equals("add")){
			holder.integral.setText("+"+info.optInt("integral"));
			holder.integral.setTextColor(color_green);
			holder.tips.setText(integral_add);
		}else{
			holder.integral.setText("-"+info.optInt("integral"));
			holder.integral.setTextColor(color_red);
			holder.tips.setText(integral_less);
		}
		
		return convertView;
	}
	
}
