/*
 * Builds a "discover" screen of grouped link buttons from a JSON array of groups, where each group
 * is an array of items. onCreate compares a remote config value from MobclickAgent with the value
 * saved in shared preferences. When they match, it reuses the cached array; otherwise getGData
 * fetches the array from the server and saves it together with that value. initFinder turns each
 * group into a white vertical panel framed by divider lines, with one row for each item whose pf
 * is all or android. Tapping a row opens webBrowers at that item's url.
 */
package com.solrelin.qingke;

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
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingkeFinder extends  myTabContentActivity implements View.OnClickListener {
	@InjectView(R.id.re_bt) Button reBt;
	@InjectView(R.id.nav_title) TextView navTitle;
	@InjectView(R.id.groupbox) LinearLayout groupbox;
	
	
	private sCommon so;
	private String UpDateDiscover;
	private JSONArray gData;
	private int white,table_view_line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qingke_finder);
		ButterKnife.inject(this);
		
		so = new sCommon(this);
		//隐藏刷新按钮
		reBt.setVisibility(View.GONE);
		navTitle.setText("发现");
		
		// When this config value equals the one stored with the cached array, the cache is current
		// and no request is made.
		UpDateDiscover = MobclickAgent.getConfigParams(QingkeFinder.this, "UpDateDiscover");
		String UpDateDiscoverForLocation = so.pre.getString("UpDateDiscover", "");
		 
		if(UpDateDiscoverForLocation.equals(UpDateDiscover)){
		
			try {
				// If the stored array cannot be parsed, the data is fetched again from the server.
				gData = new JSONArray(so.pre.getString("UpDateDiscoverArray", "[]"));
			} catch (JSONException e) {
				getGData();
				e.printStackTrace();
			}
			initFinder();
		}else{
			getGData();
		}
	}
	
	private void getGData(){
		 
		so.apiRequest("discover", null, null, new sCommon.ApiRequestCallback() {
			
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(json!=null){
					// Only error 0 counts as success; a missing error key reads as -1, so nothing
					// is cached or drawn.
					int error = json.optInt("error",-1);
					//请求成功
					if(error==0){
						gData = json.optJSONArray("data");
						// The array is saved with the config value it was fetched under, so the
						// next onCreate can reuse it.
						so.pre.edit()
						.putString("UpDateDiscoverArray", gData.toString())
						.putString("UpDateDiscover", UpDateDiscover)
						.commit();
						so.reloadPre();
						initFinder(); 
					}
				}
				
			}
		}, null);
	
	}
	
	private void initFinder()
	{ 
		// Converts 20 dp to pixels for the top margin that separates group panels.
		int twoten = DensityUtil.dip2px(this, 20);
		white = getResources().getColor(R.color.white);
		table_view_line = getResources().getColor(R.color.table_view_line);
		for (int groupi = 0; groupi < gData.length(); groupi++) {
			
			JSONArray allitem = gData.optJSONArray(groupi); 
			// Groups with no items are skipped. A group whose items are all filtered out still
			// gets a panel holding just its two lines.
			if(allitem.length()>0){
				
				// groupvindex is the next insert position: the top line takes 0, the items take 1,
				// 2, and so on, and the bottom line goes after them.
				int groupvindex = 0;
				LinearLayout groupview = new LinearLayout(this);  
				groupview.setOrientation(LinearLayout.VERTICAL); 
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, twoten, 0, 0);
				groupview.setLayoutParams(lp);
				groupview.setBackgroundColor(white);

				LinearLayout.LayoutParams lplay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lplay.setMargins(0, 0, 0, 0);
			 
				groupview.addView(getMathLine());
				groupvindex++;
				
				JSONArray newitem = new JSONArray();
				// Keeps only items whose pf is all or android, ignoring case; for example, [ios,
				// ALL, android] keeps the last two.
				for(int itemi=0;itemi<allitem.length();itemi++){
					JSONObject info = allitem.optJSONObject(itemi);
					sCommon.log("allitem:"+gData.toString());
					String pf = info.optString("pf");
					if(pf.toLowerCase().equals("all") || pf.toLowerCase().equals("android")){
						newitem.put(info);
					}
				}
			 
				for(int itemi=0;itemi<newitem.length();itemi++){
					
					sCommon.log("newitem:"+gData.toString());
					JSONObject info = newitem.optJSONObject(itemi); 
				    // The first row never shows its inner line; every later row does, because
				    // reaching itemi > 0 already means there is more than one item.
				    boolean  z =(newitem.length() > 1) ;
					View itemview = getNavItemView(info, itemi>0?z:false);
					groupview.addView(itemview,groupvindex,lplay);
					groupvindex++;
				}
				
				groupview.addView(getMathLine(),groupvindex); 
			 	groupbox.addView(groupview);
			}


		} 
		 
	}
	
	
	/**
	 * 
	 * 中间分隔线
	 * */
	private View getMathLine(){
		// Makes a full-width bar 1 dp tall. It reads table_view_line, so initFinder must set that
		// field before calling this.
		View mathline = new View(QingkeFinder.this);
		mathline.setBackgroundColor(table_view_line);
		mathline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,DensityUtil.dip2px(QingkeFinder.this, 1)));
		return mathline;
	}
	
	//生成发现区
	private View getNavItemView(JSONObject info,boolean isShowLine)
	{ 
		// Inflates one row and stores the item JSON as the button's tag, so the click handler can
		// read url and type back from the view.
		View view = getLayoutInflater().inflate(R.layout.lib_group_item, null);
		Button btnnav = (Button)view.findViewById(R.id.btn_item);
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		View line = view.findViewById(R.id.line);
		 
		btnnav.setText(info.optString("title")); 
		btnnav.setTag(info);

		btnnav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				JSONObject info = (JSONObject)v.getTag(); 
				goToUrl(info.optString("url"), info.optString("type"));
			}
		}); 
		
		String iconUrl = info.optString("icon");
		// Uses the bitmap from AQuery's cache when it is there; otherwise the url is loaded with
		// the memory cache off and the file cache on.
		Bitmap bmp = so.aq.getCachedImage(iconUrl);
		
		
		if(bmp!=null){
			 so.aq.id(icon).image(bmp);
			 if(bmp.isRecycled()){bmp.recycle();}
		}else{
			so.aq.id(icon).image(iconUrl,false,true);
		}
		
		// isShowLine controls the row's own separator, so adjacent rows in a panel are divided
		// while the first row relies on the panel's top line.
		line.setVisibility(isShowLine?View.VISIBLE:View.GONE);
		view.setPadding(0, 0, 0, 0);
		return view;
	} 
	
	
	

	/**
	 * Row taps are handled by the per-button listeners set in getNavItemView; this activity-level
	 * handler does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
	
	
	/**
	 * Only the url goes into the intent; the type argument is not passed to webBrowers.
	 */
	private void goToUrl(String url,String type)
	{
		 Intent intent = new Intent(this,webBrowers.class);
		 intent.putExtra("url", url);
		 startActivity(intent); 
	}

}
