/*
 * Fills a list of prize-win records, each a JSONObject holding a "uinfo" user object and a "zjnr"
 * prize object, into rows that show the winner's name, avatar, payout account, amount and award
 * status. Records enter through the add and clear methods, and getView binds one record per row,
 * reusing inflated views through the Holder tag. The row layout is chosen by setLayoutId, so it
 * has to be set before the list first asks for views, since rows already inflated keep the layout
 * they were built with. Tapping an avatar opens UserHomepage for that record's "uid".
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.UserHomepage;

import java.util.LinkedList;

import org.json.JSONObject;

public class userCodeListAdapter extends BaseAdapter {
	private int layoutId;
	public LinkedList<JSONObject> datalist = new LinkedList<JSONObject>();
	private int duration = 1000;
	public Activity activity;
	private ImageOptions imgp;
	public LayoutInflater lay;
	private int gray_color;
	private int white_color;
	/**
	 * Both colors are resolved once here so each getView call only reuses the stored ints.
	 */
	public userCodeListAdapter(Activity act) {
		activity=act;
		imgp=sCommon.getImageRound();
		lay=LayoutInflater.from(activity);
		gray_color=act.getResources().getColor(R.color.gray);		
		white_color=act.getResources().getColor(R.color.white);		
	}
	public void addItem(JSONObject object){
		datalist.add(object);
	}
	/**
	 * LinkedList.add(index, ...) throws when index is negative or greater than the current size;
	 * an index equal to the size appends.
	 */
	public void addItemIndex(int index,JSONObject object){
		datalist.add(index,object);
	}
	public void addItemLast(JSONObject object){
		datalist.addLast(object);
	}
	public void addItemFirst(JSONObject object){
		datalist.addFirst(object);
	}
	public void setLayoutId(int id){
		layoutId=id;
	}
	@Override
	public int getCount() {
		return datalist.size();
	}
	/**
	 * Only empties the list; the caller still has to call notifyDataSetChanged for the ListView to
	 * redraw.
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
		// optLong yields 0 when "_id" is absent or not numeric, so such records all share id 0.
		return getItem(position).optLong("_id");
	}
	private boolean isFirst(int pos){
		return (pos==0);
	}
	private boolean isLast(int pos){
		return (pos==datalist.size()-1);
	}
	public static class Holder{
		//日期
		public TextView date;	
		public TextView username;
		//发奖状态
		public TextView send_text;
		
		public TextView alipaytext;
		public TextView level_moeny;
		public ImageView userface;
		
		public LinearLayout level_moeny_box;
		public LinearLayout auditBox;
		public LinearLayout	imagBox;
		public TextView awardTime;
		public TextView auditText;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			// A layoutId of 0, the field's default when setLayoutId was never called, falls back
			// to user_code_log_list.
			convertView = lay.inflate(layoutId==0 ? R.layout.user_code_log_list:layoutId, null);
			holder = new Holder();
			// Only these seven views are looked up and cached; the other Holder fields stay null.
			holder.date=(TextView) convertView.findViewById(R.id.date_text);
			holder.username=(TextView) convertView.findViewById(R.id.username);
			holder.send_text=(TextView) convertView.findViewById(R.id.send_text);
			holder.alipaytext=(TextView) convertView.findViewById(R.id.alipaytext);
			holder.level_moeny= (TextView) convertView.findViewById(R.id.level_moeny);
			holder.userface= (ImageView) convertView.findViewById(R.id.userface);			
			holder.level_moeny_box= (LinearLayout) convertView.findViewById(R.id.level_moeny_box);			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final JSONObject info = datalist.get(position);
		final JSONObject zjnr = info.optJSONObject("zjnr");
		final JSONObject uinfo = info.optJSONObject("uinfo");
		// An empty nickname, which is also what optString returns for a missing one, falls back to
		// "realname".
		String uname=uinfo.optString("nickname");
		if(uname.equals("")){
			uname=uinfo.optString("realname");
		}
		String headimg=uinfo.optString("headimg");
		
		if(headimg.equals("(null)")){//无效的图片地址
			headimg="";
		}
		// A missing URL and the literal "(null)" both end up here and show the bundled noavatar
		// image, centered without scaling.
		if(headimg.equals("")){
			holder.userface.setImageResource(R.drawable.noavatar);
			holder.userface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else{
			AQuery aq=new AQuery(activity);
			holder.userface.setScaleType(ImageView.ScaleType.FIT_XY);
			// The user_code_log_list_1 layout loads the avatar without the imgp options; every
			// other layout passes them.
			if(layoutId==R.layout.user_code_log_list_1){
				aq.id(holder.userface).image(headimg);
			}else{
				aq.id(holder.userface).image(headimg, imgp);
			}			 
		}
		// Only prize ids 1 to 3 set a background; any other id clears it.
		if(zjnr.optInt("id")==1){
			holder.level_moeny_box.setBackgroundResource(R.drawable.copper1);
		}
		else if(zjnr.optInt("id")==2){
			holder.level_moeny_box.setBackgroundResource(R.drawable.copper2);
		}
		else if(zjnr.optInt("id")==3){
			holder.level_moeny_box.setBackgroundResource(R.drawable.copper3);
		}
		else{
			holder.level_moeny_box.setBackgroundResource(0);
		}
		holder.date.setText("中奖时间："+info.optString("date"));
		holder.username.setText(uname);
		
		// "no" hides the status text, while "cancel" and "ok" each show their own label, in gray
		// and white respectively.
		if(info.optString("fjstatus").equals("no")){
			holder.send_text.setVisibility(View.GONE);
		}else if(info.optString("fjstatus").equals("cancel")){
			
			holder.send_text.setText("已作废");
			holder.send_text.setTextColor(gray_color);
			holder.send_text.setVisibility(View.VISIBLE);
		}else if(info.optString("fjstatus").equals("ok")){			
			holder.send_text.setText("已发奖");
			holder.send_text.setVisibility(View.VISIBLE);
			holder.send_text.setTextColor(white_color);
		}
					 
		// The label is followed by the raw "alipayid", so a missing value leaves only the label.
		holder.alipaytext.setText("支付宝："+uinfo.optString("alipayid"));
		holder.level_moeny.setText(zjnr.optString("m"));
		
		
		// The listener is replaced on every bind, so a recycled row opens the homepage of the
		// record it now shows; a missing "uid" is sent as 0.
		holder.userface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,UserHomepage.class);
				intent.putExtra("uid", info.optLong("uid"));
				activity.startActivity(intent);			
			}
		});
		return convertView;
	}
	
}
