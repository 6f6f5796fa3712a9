/*
 * Shows withdrawal requests, each a JSONObject, as rows with the requested amount, a status text,
 * a time and, for one status, a button that opens a payout image. Under each request it builds one
 * sub-row per entry of its "codelog" array, each preceded by a 1dp divider. Sub-rows are styled by
 * their "txstatus" and, when tapped, open either a web page or the hosting activity's log view.
 * The header views are cached in the Holder tag, while the sub-rows are rebuilt on every bind.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ImagePagerActivity;
import com.solrelin.qingke.activity.UcUserMoneyListAll;
import com.solrelin.qingke.activity.webBrowers;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class userMoneyListAdapter extends BaseAdapter {
	public LinkedList<JSONObject> datalist = new LinkedList<JSONObject>();
	private int duration = 500;
	public Activity activity;
	
	public LayoutInflater lay;
	private int onedp=0;
	/**
	 * onedp is 1dp converted to pixels once, then used as the divider height.
	 */
	public userMoneyListAdapter(Activity act) {
		activity=act;
		
		lay=LayoutInflater.from(activity);
		onedp=DensityUtil.dip2px(activity, 1);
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
		// optLong gives 0 for records without a numeric "_id".
		return getItem(position).optLong("_id");
	}
	private boolean isFirst(int pos){
		return (pos==0);
	}
	private boolean isLast(int pos){
		return (pos==datalist.size()-1);
	}
	public static class Holder{
		//item money
		public TextView item_money;	
		//item_tips
		public TextView txstatus_msg;
		//item_date
		public TextView item_date;
		//item btn
		public Button item_btn;
		public JSONObject cinfo;
		
		
		public LinearLayout moneylist_itembox;
		//是否已添加子项
		public boolean isAdded;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			convertView = lay.inflate(R.layout.user_money_list_item, null);
			holder = new Holder();
			holder.item_money=(TextView) convertView.findViewById(R.id.item_money);
			holder.txstatus_msg=(TextView) convertView.findViewById(R.id.txstatus_msg);
			holder.item_date= (TextView) convertView.findViewById(R.id.item_date);
			holder.item_btn= (Button) convertView.findViewById(R.id.item_btn);			
			holder.moneylist_itembox=(LinearLayout) convertView.findViewById(R.id.moneylist_itembox);
			
			holder.isAdded=false;
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final JSONObject info = datalist.get(position);
		 
		// The amount comes from "oldmoney" formatted by sCommon.formatDecimal, placed between a
		// fixed prefix and a fixed suffix.
		holder.txstatus_msg.setText("申请提现"+sCommon.formatDecimal(info.optDouble("oldmoney"))+"元");
		holder.item_money.setText(info.optString("status_tips"));
		 
		
		holder.item_date.setText(sCommon.dateTime(info.optLong("addtime"),"yyyy-MM-dd HH:mm:ss"));
	
		// The button appears only when "status" is 5 and "fileurl" is non-empty; every other case
		// hides it, so a recycled row never keeps a button from its previous record.
		if(info.optInt("status")==5){
			final String fileurl=info.optString("fileurl","");
			if(!fileurl.equals("")){
				holder.item_btn.setVisibility(View.VISIBLE);
				
				holder.item_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The image viewer gets two parallel lists, one URL and one caption, and
						// starts at index 0.
						java.util.ArrayList<String> photolist=new java.util.ArrayList<String>();
						java.util.ArrayList<String> photoTipslist=new java.util.ArrayList<String>();
						
						
						Intent intent = new Intent(activity, ImagePagerActivity.class);
						photolist.add(fileurl);
						
						photoTipslist.add("打款截图");						
						// 图片url
						intent.putExtra("image_urls", photolist);
					 
						intent.putExtra("image_tips", photoTipslist);
						intent.putExtra("image_index", 0);
						activity.startActivity(intent);
						
					}
				});
			}else{
				holder.item_btn.setVisibility(View.GONE);
			}
		}else{
			holder.item_btn.setVisibility(View.GONE);
		}
		
		
		JSONArray codelogArray= info.optJSONArray("codelog");
    	 
    	// A recycled view drops the child rows of the record it showed before (the header row
    	// stays); this record's own are built when its array is non-empty.
    	holder.moneylist_itembox.removeViews(1, holder.moneylist_itembox.getChildCount() - 1);
    	if(codelogArray !=null &&codelogArray.length()>0){
    		for(int i=0;i<codelogArray.length();i++){
    			// Each sub-row is inflated fresh, so its button starts with the layout's default
    			// style; the txstatus checks below only override it.
    			View cview=lay.inflate(R.layout.user_flist_item, null);
    			
    			JSONObject codeinfo=codelogArray.optJSONObject(i);
    			JSONObject zjnr = codeinfo.optJSONObject("zjnr");
    			
    			 
    			int txstatus=codeinfo.optInt("txstatus");				
    				
    			((TextView) cview.findViewById(R.id.zjinfo_level)).setText(zjnr.optString("t"));
    			((TextView) cview.findViewById(R.id.item_date)).setText(sCommon.dateTime(codeinfo.optLong("addtime"),"yyyy-MM-dd HH:mm:ss"));
    			((TextView) cview.findViewById(R.id.item_money)).setText(sCommon.formatDecimal(zjnr.optDouble("m")));
    			
    			
    			Button item_btn= (Button) cview.findViewById(R.id.item_btn);
    			//txstatus_txt
	    		item_btn.setText(codeinfo.optString("txstatus_txt"));
	    		int padingLeft = DensityUtil.dip2px(activity, 25);
	    		// Statuses below 4 are gray, 4 and 8 are error, 9 is success, and values such as
	    		// 5, 6, 7 or above 9 keep the inflated default. Each styled case sets the padding
	    		// after the background, because setBackgroundResource can replace a view's padding
	    		// with the drawable's; the left side becomes 25dp and the other three keep their
	    		// current values.
	    		if(txstatus<4){//灰色
	    			 
	    			
	    			item_btn.setTextAppearance(convertView.getContext(),R.style.uc_btn_gray);
	    			item_btn.setBackgroundResource(R.drawable.uc_btn_gray);
	    			
	    			
	    			item_btn.setPadding(padingLeft,  item_btn.getPaddingTop(),item_btn.getPaddingRight(), item_btn.getPaddingBottom());
    				
	    		}
	    		if(txstatus==4||txstatus==8){
	    		 
	    			
	    			item_btn.setTextAppearance(convertView.getContext(),R.style.uc_btn_error);
	    			item_btn.setBackgroundResource(R.drawable.uc_btn_error);
	    			
	    			
	    			item_btn.setPadding(padingLeft,  item_btn.getPaddingTop(),item_btn.getPaddingRight(), item_btn.getPaddingBottom());
    				
	    		}
	    		if(txstatus==9){
	    			 
	    			
	    			item_btn.setTextAppearance(convertView.getContext(),R.style.uc_btn_success);
	    			item_btn.setBackgroundResource(R.drawable.uc_btn_success);
	    			
	    			
	    			item_btn.setPadding(padingLeft,  item_btn.getPaddingTop(),item_btn.getPaddingRight(), item_btn.getPaddingBottom());
    				
	    		}  
    	    	
    	    	// A divider goes in before every sub-row, so a record with three entries adds six
    	    	// children after the header.
    	    	View line = new View(cview.getContext());	
    			line.setBackgroundResource(R.drawable.bgline);
    			holder.moneylist_itembox.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, onedp));
    	    	
    			// The entry's "_id" is stored as the content description and the whole entry as
    			// the tag, so the shared listener reads both from the clicked view.
    			cview.setContentDescription(codeinfo.optString("_id"));
    			cview.setTag(codeinfo);
    			cview.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						JSONObject cinfo =(JSONObject)v.getTag();
						String logtype= cinfo.optString("logtype");		
						
						// A non-blank "logtype" opens webBrowers at "gotourl". Otherwise "_id"
						// must parse as an int and the hosting activity must be a
						// UcUserMoneyListAll, or the parse or the cast throws.
						if(logtype != null && !logtype.trim().isEmpty()){
							Intent intent=new Intent(activity,webBrowers.class);
							intent.putExtra("url", cinfo.optString("gotourl"));
							activity.startActivity(intent);
						}else{
							((UcUserMoneyListAll) activity).goToViewCronLog(Integer.parseInt(v.getContentDescription().toString()));
						}
					}
				});
    			// Sub-rows fill the box width and take the height of their content.
    			holder.moneylist_itembox.addView(cview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		}    		
    		holder.isAdded=true;
    		convertView.setTag(holder);
    	}
	
		return convertView;
	}
	
}
