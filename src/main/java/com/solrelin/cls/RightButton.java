/*
 * Sets up the browser activity's top-right button from a JSON parameter sent by the page.
 * buttonType selects the click behavior: clickurl loads a URL in the WebView, button reports
 * itemid to the page through a JavaScript call, and subbutton opens a dropdown built from the item
 * array, each row reporting its own itemid. An optional icon is fetched asynchronously and placed
 * left or right of the text. All setup runs once, from the constructor through Init.
 */
package com.solrelin.cls;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cricle.DensityUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.webBrowers;
import com.solrelin.qingke.picpopupwindow.popDorpDownItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightButton {
	/**
	 * Values compared with buttonType; an unmatched type skips the visibility switch but still
	 * gets text and the itemid callback on click.
	 */
	public static final String CLICKURL = "clickurl";
	public static final String BUTTON = "button";
	public static final String SUB_BUTTON = "subbutton";
	/**
	 * popHeight is recomputed from the item count each time the dropdown opens.
	 */
	private int popWidth = 0, popHeight = 0;
	private String buttonType = BUTTON;
	private AQuery aq = null;
	private popDorpDownItem pop = null;
	private webBrowers webbrowers;
	private LinearLayout view;
	private WebView webview;
	private JSONObject jsParam;
	private Button right_button;
	/**
	 * Pixel sizes converted from dp: 22 for the icon, 40 per dropdown row, 100 for the dropdown
	 * width.
	 */
	private int iconsize,itemheight;
	
	public RightButton(webBrowers webbrowers,WebView webview,JSONObject param) {
		this.webbrowers = webbrowers;
		this.webview = webview;
		this.right_button = (Button) webbrowers.findViewById(R.id.right_button);
		jsParam = param;
		buttonType = jsParam.optString("buttonType", BUTTON);
		
        aq = new AQuery(webbrowers);
        
        iconsize = DensityUtil.dip2px(webbrowers, 22);
        itemheight = DensityUtil.dip2px(webbrowers, 40);
        popWidth = DensityUtil.dip2px(webbrowers, 100);
        
		Init();
	}
	private void Init() {
		//先隐藏分享菜单及右角的图标
		webbrowers.setNavMenuStatus(false);
		webbrowers.setRightButtonStatus(false);

		switch (buttonType) {
		case BUTTON:
			right_button.setVisibility(View.VISIBLE);
		case CLICKURL:
			right_button.setVisibility(View.VISIBLE);
			break;
		case SUB_BUTTON:
			right_button.setVisibility(View.VISIBLE);
			break;
		}
		
		String text = jsParam.optString("text","确定");
		right_button.setText(text);
		
		String iconurl = jsParam.optString("icon", "");
		if(!TextUtils.isEmpty(iconurl)){
			
			right_button.setCompoundDrawablePadding(5);

			sCommon.log("iconurl:"+iconurl);
			// The ImageView is a throwaway used only to receive the bitmap; AQuery is told to skip
			// the memory cache, use the file cache and target a width of 90.
			aq.id(new ImageView(webbrowers)).image(iconurl, false, true, 90, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
					sCommon.log("iconurl loaded:"+url);
					
					// Matching is case-insensitive, and any value other than "right" puts the icon
					// on the left.
					String iconAlign = jsParam.optString("iconAlign", "left").toLowerCase();
					if (bm != null ) {
						BitmapDrawable dricon = photoImage.bitmapToDrawable(bm);
						// setCompoundDrawables uses the drawable's own bounds, so they must be set
						// here or the icon would not show.
						dricon.setBounds(1, 1,  iconsize, iconsize);
						if(iconAlign.equals("right")){
							right_button.setCompoundDrawables(null, null, dricon, null);
						}else{
							right_button.setCompoundDrawables(dricon, null, null, null);
						}
					}
				}
				
			});
		}else{
			// Without an icon, any drawable left from an earlier setup is cleared.
			right_button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		if(!buttonType.equals(SUB_BUTTON)){
			right_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(buttonType.equals(CLICKURL)){
						webview.loadUrl(jsParam.optString("clickurl"));
					}else{
						callback(jsParam.optInt("itemid",0));
					}
				}
			});
		}else{
			//子按钮
			right_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item array is read on each click, so the list and popup are rebuilt
					// every time the button is pressed.
					final JSONArray jsonArray = jsParam.optJSONArray("item");
					
					//初始化dorp列表:
					int oi = jsonArray.length();

					int textcolor = webbrowers.getResources().getColor(R.color.c_666);
					
					// Example: 3 items at 40dp per row give a popup 120dp tall, in pixels.
					popHeight = itemheight*oi;
					
					view = new LinearLayout(webbrowers);
					view.setPadding(DensityUtil.dip2px(webbrowers, 1), DensityUtil.dip2px(webbrowers, 1), DensityUtil.dip2px(webbrowers, 1), DensityUtil.dip2px(webbrowers, 1));
					view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popHeight));
					
			        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        ll.setMargins(0, 0, 0, 0);

			        
					for(int i=0; i<oi; i++){
						JSONObject iteminfo = jsonArray.optJSONObject(i);
						String text = iteminfo.optString("text","子菜单");
						sCommon.log("text:"+text);
						TextView itemview = new TextView(webbrowers);
						itemview.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemheight, Gravity.LEFT|Gravity.CENTER_VERTICAL));
						// The row's own JSON is stored as its tag, so the click reads itemid from
						// it, defaulting to 0.
						itemview.setTag(iteminfo);
						itemview.setText(text);
						
						itemview.setTextColor(textcolor);
						itemview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
						
						itemview.setPadding(DensityUtil.dip2px(webbrowers, 10), 0, DensityUtil.dip2px(webbrowers, 10), 0);
						
						itemview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								JSONObject info = (JSONObject) v.getTag();
								callback(info.optInt("itemid",0));
								pop.dismiss();
							}
						});
						// Every row except the last gets a bottom border as a divider.
						if(i<(oi-1)){
							itemview.setBackgroundResource(R.drawable.layout_border_bottom_03);
						}

						view.addView(itemview);
					}

					sCommon.log("view count: "+view.getChildCount());
					
					pop = new popDorpDownItem(view, popWidth, popHeight);
					pop.setOutsideTouchable(true);

					pop.setWindowLayoutMode(popWidth, popHeight);

					pop.setBackgroundDrawable(webbrowers.getResources().getDrawable(R.drawable.layout_border_dropdown));
					
					pop.showAsDropDown(right_button);

					
				}
			});
		}
		
		
	}
	
	/**
	 * Example: itemid 3 loads "javascript:window.qingkeApi.callback('setRightButton',3);", which
	 * needs window.qingkeApi.callback to be defined by the page.
	 */
	private void callback(int itemid){
    	webview.loadUrl("javascript:window.qingkeApi.callback('setRightButton',"+itemid+");");
    }
}
