/*
 * Shows the details of one prize record whose id arrives in the launching intent. onCreate rejects
 * a missing or zero id; otherwise getInfo requests codeuserinfo and hands the data object to
 * showCodeUiInfo. That method fills in the winner's name, avatar, prize level, payout status and
 * Alipay id, lists the task steps, and sets a blurred copy of the task icon as a background. View
 * lookups and the scroll listener that hides or shows the top bar are set up only on the first
 * call, guarded by holder. Each photo shown is added once to photolist, and tapping one opens
 * ImagePagerActivity on the whole list at that photo's index.
 */
package com.solrelin.qingke;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.OptAnimationLoader;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.RLScrollView;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.adapter.cronStepListAdapter;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCodeInfo extends Activity{
	
	  private sCommon so;  
	  private LinearLayout itembox,steplist,cbox;
	  private RLScrollView scrollview; 
	  /**
	   * Record id from the intent extras; 0 means none was given, and onCreate then finishes the
	   * activity.
	   */
	  private long id = 0; 
	  private JSONObject croninfo;
	  protected JSONObject codeinfo;
	  private ListView gv;
	  private userCodeListAdapter.Holder holder = null;
	  private cronStepListAdapter stepListAdapter;
	  private String zjpic,endphoto,cronokphoto;
	  private ImageView sendfjurl;
	  private long _ACEXECONDS = 50;
	  
	  /**
	   * Distinct photo urls in the order added: endphoto, cronokphoto, then zjpic when present.
	   * Their positions become the pager indexes.
	   */
	  private LinkedList<String> photolist = new  LinkedList<String>();
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		setContentView(R.layout.show_code_info);
		
		
		so = new sCommon(this);
		
		Bundle bf = getIntent().getExtras();
		if(bf!=null){
			// Bundle.getLong returns 0 when the key is absent, which the check below treats as an
			// error.
			if(bf.size()>=1){id = bf.getLong("id");}
		}
		if(id==0){so.alert("参数错误～");finish();}
		else{
			so.aq.id(R.id.re_bt).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					so.exitThisActivity();
				}
			});
			getInfo();
		}
	}


	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	     MobclickAgent.onPause(this);
	}
	
	private void getInfo()
	{
		String urlext = "id="+id; 
		so.apiRequest("codeuserinfo", urlext, null, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// Only error 0 fills the screen; any other code, or a missing key (read as -1),
				// leaves the screen unfilled.
				int error = jsonObject.optInt("error",-1);
				if(error==0){
					codeinfo = jsonObject.optJSONObject("data");
					showCodeUiInfo();
				}
			} 
		},"正在加载中奖详情...");		
	} 
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showCodeUiInfo(){
		
		// On the first call, the views are found and the listener is attached. Later calls reuse
		// holder and only refill the data.
		if(holder==null){
			holder = new userCodeListAdapter.Holder();
			holder.date 		= (TextView) findViewById(R.id.date_text);
			holder.username		= (TextView) findViewById(R.id.username);
			holder.send_text	= (TextView) findViewById(R.id.send_text);
			holder.alipaytext	= (TextView) findViewById(R.id.alipaytext);
			holder.level_moeny	= (TextView) findViewById(R.id.level_moeny);
			holder.userface		= (ImageView) findViewById(R.id.userface);
			sendfjurl			= (ImageView) findViewById(R.id.sendfjurl);
			itembox				= (LinearLayout) findViewById(R.id.itembox);
			holder.level_moeny_box = (LinearLayout) findViewById(R.id.level_moeny_box);
			cbox				= (LinearLayout) findViewById(R.id.cbox);
			
			
			steplist			= (LinearLayout) findViewById(R.id.steplist);
			stepListAdapter 	= new cronStepListAdapter(this, steplist);
			
		 
			itembox.setBackgroundResource(R.drawable.show_code_uinfo_bg);
			
				
			int  white_color 		= getResources().getColor(R.color.white); 
			holder.date.setTextColor(white_color);
			holder.username.setTextColor(white_color);
			holder.alipaytext.setTextColor(white_color);
			 
			
			scrollview = (RLScrollView)findViewById(R.id.scrollview); 
			scrollview.setOnScrollListener(new RLScrollView.OnScrollChangedListener() { 
				// Starts false, so leaving the top does not slide the bar out at first. The bar
				// must slide in at the top once before it can be hidden.
				private boolean isShowTopNav;
				@Override
				public void onScrollChanged(int x, int y, int oldxX, int oldY) { 
					if(oldY!=y){
						
						
						// Hides the bar when the view is away from the top, the bar is shown, and
						// one scroll step exceeds 10 px. The flag clears at animation start, so
						// later scroll events do not restart the animation.
						if(!scrollview.isAtTop() && isShowTopNav && Math.abs(y - oldY)>10){
					 
				        	Animation slideDown = OptAnimationLoader.loadAnimation(ShowCodeInfo.this, R.anim.abc_slide_out_top);
				         slideDown.setDuration(300);
				         slideDown.setRepeatCount(0);
				         slideDown.setAnimationListener(new Animation.AnimationListener() {
				         	
							@Override
							public void onAnimationStart(Animation animation) {
								((AQuery)so.aq.id(R.id.relativeLayout1)).gone();
								isShowTopNav = false;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
				         ((AQuery)so.aq.id(R.id.relativeLayout1)).animate(slideDown);
				          
						}
						
						 
		        
						// The mirror case: back at the top with the bar hidden. The flag is set at
						// animation start, and the bar is made visible at the end.
						if(scrollview.isAtTop() && !isShowTopNav && Math.abs(y - oldY)>10){
								
							
							  Animation slideDown = OptAnimationLoader.loadAnimation(ShowCodeInfo.this, R.anim.abc_slide_in_top);
					          slideDown.setDuration(300);
					          slideDown.setRepeatCount(0);
					          slideDown.setAnimationListener(new Animation.AnimationListener() { 
								@Override
								public void onAnimationStart(Animation animation) {
									isShowTopNav = true;
								} 
								@Override
								public void onAnimationRepeat(Animation animation) {} 
								@Override
								public void onAnimationEnd(Animation animation) {
									((AQuery)so.aq.id(R.id.relativeLayout1)).visible();
								}
							});
					           
							((AQuery)so.aq.id(R.id.relativeLayout1)).animate(slideDown);
							
						}
					}
				}
			});
		}

		JSONObject zjnr = codeinfo.optJSONObject("zjnr");
		JSONObject uinfo = codeinfo.optJSONObject("uinfo");
		
		
		//设置用户名
		String uname = uinfo.optString("nickname");
		 
		// Falls back to realname when nickname is empty.
		if(uname.equals(""))uname =  uinfo.optString("realname"); 
		
		//设置头像
		String headimg = uinfo.optString("headimg");
		// The literal string "(null)" from the server is treated as no avatar, which shows the
		// default image.
		if(headimg.equals("(null)"))headimg="";
		if(headimg.equals(""))
			holder.userface.setImageResource(R.drawable.noavatar);
		else
			so.aq.id(holder.userface).image(headimg, true, true);
		
		// Levels 2 and 3 get their own box backgrounds; any other id keeps the layout's
		// background.
		if(zjnr.optInt("id")==2){ 
			 holder.level_moeny_box.setBackgroundResource(R.drawable.user_code_list_item_rightbox_2);
		}
		if(zjnr.optInt("id")==3){
			 holder.level_moeny_box.setBackgroundResource(R.drawable.user_code_list_item_rightbox_3);
		}
	 
		holder.date.setText("中奖时间："+codeinfo.optString("date"));
		holder.username.setText(uname);
		
		// fjstatus "no" sets pending text but hides it, "ok" shows the paid label, and any other
		// value sets a grey void label that stays hidden.
		if(codeinfo.optString("fjstatus").equals("no")){
			holder.send_text.setText("审核中");
			holder.send_text.setVisibility(View.GONE);
		}else
		if(codeinfo.optString("fjstatus").equals("ok")){
			holder.send_text.setText("已发奖");
			holder.send_text.setVisibility(View.VISIBLE);
		}else{
			holder.send_text.setText("已作废");
			holder.send_text.setTextColor(getResources().getColor(R.color.gray));
			holder.send_text.setVisibility(View.GONE);
		}
		holder.alipaytext.setText("支付宝："+uinfo.optString("alipayid"));
		holder.level_moeny.setText(zjnr.optString("m"));
		
		
		
		final JSONObject jfinfo = codeinfo.optJSONObject("jfinfo");

		 croninfo = jfinfo.optJSONObject("croninfo");
		final JSONObject loginfo = jfinfo.optJSONObject("loginfo"); 
		
		
		final String icon = croninfo.optString("icon"); 
		endphoto = croninfo.optString("endphoto"); 
		cronokphoto = loginfo.optString("fileurl"); 
		
		
		// These two go first into photolist, so they take indexes 0 and 1 unless the urls are
		// equal or already listed.
		addPhotoList(endphoto);
		addPhotoList(cronokphoto);
		
		//添加模糊背景 
		Bitmap bm = so.getCacheFile(icon+"bg");
		
		// The blurred background is cached under the icon url plus "bg". On a miss, the icon is
		// loaded into a throwaway ImageView, blurred with radius 30, then both applied and written
		// to the cache.
		if(bm==null){
			so.aq.id(new ImageView(ShowCodeInfo.this)).image(icon,true,  true,0, 0,new BitmapAjaxCallback() { 
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				protected void  callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
					if(bm==null)return;
					StackBlurManager _stackBlurManager ;
					_stackBlurManager = new StackBlurManager(bm);
			        _stackBlurManager.process(30);
			        Bitmap bitmap = _stackBlurManager.returnBlurredImage(); 
			        // setBackground exists from API 16; older devices use setBackgroundDrawable.
			        if (android.os.Build.VERSION.SDK_INT >= 16) {
			        	  
			        	 cbox.setBackground(photoImage.bitmapToDrawable(bitmap));
			        }else{
			        	cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bitmap));
			        }
				     so.setCacheFile(croninfo.optString("icon")+"bg",photoImage.convertBitmap2Bytes(bitmap));

				}
				});
		}else{
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				cbox.setBackground(photoImage.bitmapToDrawable(bm));
			}else{
				cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bm));
			}
		
			
		}

	 
		// The thumbnail comes from getSmallImageUrl, but a tap opens the full url, because that is
		// the value stored in photolist.
		so.aq.id(R.id.endphoto).image(sCommon.getSmallImageUrl(endphoto), true, true).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoUrl(endphoto);
			}
		});
		
		
		so.aq.id(R.id.cronokphoto).image(sCommon.getSmallImageUrl(cronokphoto), true, true).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoUrl(cronokphoto);
			}
		});

		 
		JSONArray jsonArray = croninfo.optJSONArray("step");
		
		
		// Clears steps left from an earlier call before adding the new ones.
		stepListAdapter.clearAllItem();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			try {
				// Each step gets a one-based num string; for example, the third step gets "3".
				json.put("num", ""+(i+1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stepListAdapter.addItem(json);
		}
		stepListAdapter.notifyDataSetChanged();
			
			
		//设置凭证上传状态 
		zjpic = codeinfo.optString("zjpic");
		
		// zjpic is added only when non-empty and after the two task photos, so it takes the next
		// free index, normally 2.
		if(!zjpic.equals("")){ 
			
			addPhotoList(zjpic);
			so.aq.id(R.id.sendfjurl).image(zjpic,false, true).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPhotoUrl(zjpic);
				}
			});
		
		} 
		
		
	}
	
	public int getPhotoListIndex(String url)
	{
		// Returns -1 when the url is not in the list.
		int index = photolist.indexOf(url); 
		return index;
	}
	public void addPhotoList(String url)
	{
		// Skips duplicates, so each url appears once and the indexes already handed out stay
		// valid.
		if(getPhotoListIndex(url)==-1){photolist.add(url);}
	}
	
	public void showPhotoUrl(String url){
		int index = getPhotoListIndex(url);
		System.out.println("photo index:"+index);
		System.out.println("photo url:"+url);
		System.out.println("photo list"+photolist.toString());
		 Intent intent = new Intent(this, ImagePagerActivity.class);
		 // The LinkedList is sent as a Serializable extra, together with the start index in the
		 // list.
		 intent.putExtra("image_urls", photolist);  
			  intent.putExtra("image_index", index);  
			  startActivity(intent);  
	}

}
