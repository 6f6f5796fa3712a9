/*
 * Shows a paged grid of tasks fetched from the "cronlist" API and switches among three list modes
 * held in isme and isfav: the default list, the user's own tasks, and favourites. loadData builds
 * the query from page, isme, isfav and nocache. Its callback resets the grid on page 1, appends
 * items, and shows an empty-state panel when needed. Only on the first response (reqcount 0) does
 * it refresh user info and possibly register for push. Pull-down restarts at page 1 and pull-up
 * advances until pagecount, while a delayed location fix uploads the position when it has moved
 * more than 5 km from the stored one.
 */
package com.solrelin.qingke.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.global.AppManager;
import com.solrelin.global.BaseApplication;
import com.solrelin.global.BindUtil;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.cronListAdapter;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页类（第一个TAB）
 */
public class HomeCron extends myTabContentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final double PI = 3.14159265358979324;
    private static final double EARTH_RADIUS = 6378.137;
    private static final double ER = 6371.229 * 1000;
	/**
	 * sc supplies the view helper (sc.aq), preferences (sc.pre) and API calls used everywhere
	 * below, so it is created first in onCreate.
	 */
	public sCommon sc=null;
	private PullToRefreshGridView gv = null;
	private cronListAdapter cronListAdapter;
	/**
	 * One-based page index. Page 1 makes the callback clear the adapter and read pagecount from
	 * the response.
	 */
	private int page = 1;
	/**
	 * When true, onClick ignores every tab button.
	 */
	private boolean isClicking=false;
	/**
	 * Counts completed cronlist responses. Zero marks the first response, which refreshes user
	 * info and push registration. After that, page-1 loads also end the pull-to-refresh animation.
	 */
	private int reqcount=0;
	/**
	 * Set from the start of loadData until its callback or an error notification. Pull-up is
	 * ignored while it is set.
	 */
	private boolean isLoadData=false;
	/**
	 * Total pages reported in the pager object of a page-1 response. Tab switches set it to 1
	 * until the next response arrives.
	 */
	private int pagecount=0;
	/**
	 * "no" lists general tasks, or favourites when isfav is "yes"; "yes" lists the user's own
	 * tasks. The value is sent as the isme query parameter.
	 */
	private String isme="no";
	private JSONObject uinfo;
	private long uid=0;
    protected PullToRefreshListView usercodelistview = null;
    protected userCodeListAdapter usercodeListAdp;
    protected JSONObject codepager;
    protected JSONArray jplistdes;
    private long delayMillis=500;
    private int isUpLocation=1;
    public LocationClient mLocationClient = null;
    /**
     * Registered in onCreate and again in getUserLocation. It is unregistered after the first
     * non-null fix and in onDestroy.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Either empty or "yes". It is appended to the query only when non-empty.
     */
    private String isfav="";
    /**
     * Toggled on each page-1 load of the default or favourites list; see loadData.
     */
    private String nocache="";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cron);
        
        
        sc=new sCommon(this);
		uinfo = sc.getUserInfo();
		mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
		mLocationClient.registerLocationListener( myListener );      //注册监听函数
		
        sc.aq.id(R.id.btn_gotowebview).clicked(new View.OnClickListener() {
		    public void onClick(View v) {
		    	//开始去完成定制的任务吧。
		    	if(!BindUtil.checkBind(uinfo)){
		    		BindUtil.showDilog(HomeCron.this, "温馨提示", "请先进行账号绑定\n之后就可以一呼百应啦！");
		    		return;
		    	}else{
		    		Intent intent=new Intent(HomeCron.this, webBrowers.class);
		    		intent.putExtra("url", "http://taskapp.example/m/cron/publish.html");
		    		startActivity(intent);
		    	}
		    	
		    }
		});
		
		sc.aq.id(R.id.undone).clicked(this);
		sc.aq.id(R.id.done).clicked(this);
        sc.aq.id(R.id.unlike).clicked(this);

		
		gv=(PullToRefreshGridView)findViewById(R.id.gridView1);
		cronListAdapter=new cronListAdapter(this);
		gv.setAdapter(cronListAdapter);
		gv.setOnItemClickListener(this);
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
                gv.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page=1;
                loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			
				if(checkIsLoadData()) return;
				// Example: with pagecount 3, two pulls load pages 2 and 3. A third pull shows the
				// "no more tasks" alert, clears the loading flag and ends the refresh animation.
				if(page<pagecount) {
					page++;
					loadData();
				}else {

                    sc.alert(HomeCron.this, "已经没有更多任务了~" );
                    setIsLoadData(false);
                    gv.onRefreshComplete();
				}
			}
		});
		
		
		init();
		
		
		// The Handler is created on the main thread, so the location request runs there 500 ms
		// after onCreate returns.
		new Handler().postDelayed(new Runnable() {  
		    public void run() {  
		    	getUserLocation();
		    }  
		}, delayMillis); 
		
		String testinfoString = sCommon.getDeviceInfo(this);
		sc.log("getDeviceInfo:" + testinfoString);
		
	}
	

	
	private boolean checkIsLoadData(){
		return isLoadData;
	}
	
	private void setIsLoadData(boolean isload){
		isLoadData=isload;
	}
	
	private void init(){
		loadData();
	}

	/**
	 * Stores the new intent so later getIntent calls see it; nothing is reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

	}
	
	
	
	/**
	 * Panel for an empty own-task list. Its button simulates a click on the undone tab, which
	 * switches back to the default list.
	 */
	private void showGotoCronlist(){
    	sc.aq.id(R.id.cron_allno).visible();
    	sc.aq.id(R.id.goto_cronlist_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sc.aq.id(R.id.undone).click();
				
			}
		});
    }
    private void hideGotoCronlist(){
    	sc.aq.id(R.id.cron_allno).gone();
    	sc.aq.id(R.id.goto_cronlist_btn).clicked(null);
    }
	 /**
	  * Panel for an empty default list. Its button sends a returnNotify message with arg2 1 to the
	  * parent, and the cast requires that parent to be a StartActivity.
	  */
	 private void showGotoRoate(){
			sc.aq.id(R.id.cron_allok).visible();
			sc.aq.id(R.id.goto_roate_btn).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.arg1 = 1; // 0：MainActivity ; 1 ： StartActivity
					msg.arg2 = 1;
					((StartActivity) getParent()).returnNotify(msg);

				}
			});
		
	    }
	 /**
	  * Sends the same kind of message with arg2 4, immediately rather than from a button.
	  */
	 private void showGotoUcenter(){

			Message msg = new Message();
			msg.arg1 = 1; // 0：MainActivity ; 1 ： StartActivity
			msg.arg2 = 4;
			((StartActivity) getParent()).returnNotify(msg);

	    }
	    /**
	     * Clearing the listener as well as hiding the panel means a stale button does nothing if
	     * it is shown again before being rewired.
	     */
	    private void hideGotoRoate(){
	    	sc.aq.id(R.id.cron_allok).gone();
	    	sc.aq.id(R.id.goto_roate_btn).clicked(null);
	    }
		 
	    /**
	     * 初次登录数据加载成功后，进行必要事件。启动推送，如果没有tokenid或上次更新已超过300秒的话。
	     */
	    private void oneLoadDataEnd(){
	    	// uid is stored in the field here and used as the push account name.
	    	uid =  sc.getUserInfo().optLong("uid");
	    	String tokenid=sc.getUserInfo().optString("tokenid");
	    	long stime= sCommon.time();
	    	long lastuptime=sc.pre.getLong("tokenidupdatetime",0);
	    	// Example: with lastuptime 1000 and a stored tokenid, a stime of 1250 skips
	    	// registration. A stime of 1301, an empty tokenid or a lastuptime of 0 registers
	    	// again.
	    	if(!TextUtils.isEmpty(tokenid) && lastuptime>0 && stime<= lastuptime+300){
	    		//已经绑定过tokenid
	    	}else{
	    		//进行推送注册。
	    		 Context context=getApplicationContext();
		            XGPushManager.registerPush(context, ""+uid, new XGIOperateCallback() {
		                @Override
		                public void onSuccess(Object data, int flag) {
		                	
		                	HashMap<String, String> pams=new HashMap<String, String>();
		                	// The returned token is saved to the profile and the time is stored
		                	// under tokenidupdatetime, so the next call within 300 seconds skips
		                	// registration.
		                	pams.put("tokenid", data.toString());
		                	if(!TextUtils.isEmpty(pams.get("tokenid"))){
		                		sc.updateMyInfo(pams,true);
		                		sc.pre.edit().putLong("tokenidupdatetime",  sCommon.time()).commit();
		                		sc.reloadPre();
		                	}
		                    
		                    Log.d("TPush", "注册成功，设备token为：" + data);
		                }
		                @Override
		                public void onFail(Object data, int errCode, String msg) {
		                    
		                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
		                }
		            });
		            
		            // The push service is started whenever registration is attempted, before
		            // either callback runs.
		            Intent service = new Intent(context, XGPushService.class);
		            context.startService(service);
		            
	    	}
	    }
	    
        /**
         * Example: page 2, isme "no", isfav "yes" gives "page=2&isme=no&isfav=yes". Page-1
         * requests may also carry nocache.
         */
        private void loadData(){
        	setIsLoadData(true);
        	String urlext="page="+page+"&isme="+isme;
        	if(!TextUtils.isEmpty(isfav))
        	{
        		//使用收藏的。
        		urlext+="&isfav="+isfav;
        	}
        	
        	//先加载缓存，再加载最新。
        	if(isme.equals("no") && page==1){
	        	// Page-1 loads alternate. One sets nocache to "yes" and appends &nocache=yes; the
	        	// next sets it to "no" and appends nothing. So every other page-1 request asks for
	        	// uncached data.
	        	if(nocache.equals("yes")){
	        		nocache="no";
	        	}else{
	        		nocache="yes";
	        		urlext+="&nocache="+nocache;
	        	}
        	}
        	
        	sc.apiRequest("cronlist", urlext, null, new sCommon.ApiRequestCallback() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					sc.log("首页================================="+jo);
					// The callback reads jo and its data array, and on page 1 its pager object,
					// without null checks. It therefore expects every response to contain them.
					JSONArray list=jo.optJSONArray("data");
					setIsLoadData(false);
					if(page==1){
						JSONObject pager=jo.optJSONObject("pager");
						pagecount=pager.optInt("pagecount");
						cronListAdapter.clearItems();
						cronListAdapter.notifyDataSetChanged();
						sc.aq.id(R.id.cron_like_allno).gone();
						hideGotoCronlist();
						hideGotoRoate();
						
                        AppManager appManager=AppManager.getAppManager();
                        // On page 1, MessageService is started only if it is not already running
                        // and the profile holds a non-empty tokenid.
                        if(!appManager.isServiceRunning(HomeCron.this))
                        {
                            String tokenid=sc.getUserInfo().optString("tokenid");
                            sc.log(tokenid+"===============================tokenid========"+sc.getUserInfo());
                            sc.log(tokenid+"===============================uinfo========"+uinfo);
                            if(tokenid !=null && tokenid.length()>0)
                            {
                                Intent iin = new Intent();
                                iin.setClass(HomeCron.this,MessageService.class);
                                startService(iin);
                            }
                        }
					}
					// The very first page-1 load comes from init, not from a pull, so the refresh
					// animation is ended only for later pages or later responses.
					if(page>1 || reqcount>0){
						gv.onRefreshComplete();
					}
					// Runs once per activity instance, on the first response of any page or mode.
					if(reqcount==0) {
						sc.updateUserInfo();
	                    oneLoadDataEnd();//主动刷新绑定设备tokenid的
	                }
					
					int size=list.length();
					if(size>0){
						 for( int i = 0; i< size; i++ ) {
							    cronListAdapter.addItem(list.optJSONObject(i));
							}
						 
					}else{
						
						// An empty first page selects a panel. Favourites shows cron_like_allno,
						// the default list shows the roate panel, and own tasks shows the cronlist
						// panel.
						if(page==1){
							if(isme.equals("no")){
								//首页最新，那么可以进入我的收藏。  我要领取任务
								if(isfav.equals("yes")){
									sc.aq.id(R.id.cron_like_allno).visible();
								}else{
									showGotoRoate();	
								}
								
							}else{
								
								showGotoCronlist();
							}
							
							
						}
					}
					cronListAdapter.notifyDataSetChanged();
					reqcount++;
					//如果不是第一页，那么滚动到指定的下一个的开头。
					 if(page>1 && size>0){
					 try 
					    {
						 
					  ((GridView)gv.getRefreshableView()).smoothScrollToPosition((page-1)*10+1);
					    }
					    catch (Exception e)
					    {
					        e.printStackTrace();
					    }
					 }
				}
			}, "正在加载任务...");
      }
        
        /***
         * 首页的任务单项被监听。
         */
        private long onItemClickid;
	     /**
	      * An item with a non-empty gotourl opens in the browser. Any other item opens ShowInfo
	      * with request code 100, which lets onActivityResult reload the list.
	      */
	     @Override
	     public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	    	    sc.log("你点击了"+position);
	    	 
				JSONObject jo=cronListAdapter.getItem(position);
				onItemClickid=jo.optLong("_id");
				System.out.println(jo);
				String urlintent=jo.optString("gotourl");
				if(urlintent!=null && urlintent.length()>0){
					Intent intent=new Intent(this,webBrowers.class);
					intent.putExtra("url", urlintent);
					startActivity(intent);
				}else{
					Intent intent=new Intent(this,ShowInfo.class);
					System.out.println("_id:"+onItemClickid+" autoid:"+id);
					intent.putExtra("id",onItemClickid);
					startActivityForResult(intent, 100);
				}
				
				MobclickAgent.onEvent(this, "ViewCronInfo",jo.optInt("_id"));
			
	      }
	     @Override
	   	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   		super.onActivityResult(requestCode, resultCode, data);
	   		// 100 matches the request code used in onItemClick, and 200 is a custom result code
	   		// rather than RESULT_OK. The reload starts again from page 1.
	   		if(requestCode ==100 && resultCode==200){
	   			//接下来要进行数据刷新了。
	   			page=1;
	   			loadData();
	   		}
	   	}

	     
	     @Override
	     public void onClick(View v) {
	    	if(isClicking) return ;
	 		int cid=v.getId();
	 		switch(cid){
	 		case R.id.undone:
	 			// The default tab counts as active only when isme is "no" and isfav is empty, so a
	 			// click from either other mode switches back.
	 			if(isme.equals("yes") || isfav.equals("yes")){
	 				 isme="no";	
	 				 isfav="";
	 				 page=1;pagecount=1;
                     sc.aq.id(R.id.undone).background(R.drawable.switch_undone_actived).textColor(getResources().getColor(R.color.switch_active));
                     sc.aq.id(R.id.unlike).background(R.drawable.switch_like).textColor(getResources().getColor(R.color.switch_noactive));
                     sc.aq.id(R.id.done).background(R.drawable.switch_done).textColor(getResources().getColor(R.color.switch_noactive));
	 				 cronListAdapter.clearItems();
	 				cronListAdapter.notifyDataSetChanged();
	 				loadData();
                     MobclickAgent.onEvent(this, "cronlist");
				}
	 			
	 			break;
	 			
	 		case R.id.unlike:
	 			// Selecting favourites also forces isme to "no", because favourites are requested
	 			// through the default list query.
	 			if(!isfav.equals("yes")){
	 				isme="no";
	 				isfav="yes";
	 				page=1;pagecount=1;
                     sc.aq.id(R.id.undone).background(R.drawable.switch_undone).textColor(getResources().getColor(R.color.switch_noactive));
                     sc.aq.id(R.id.unlike).background(R.drawable.switch_like_actived).textColor(getResources().getColor(R.color.switch_active));
                     sc.aq.id(R.id.done).background(R.drawable.switch_done).textColor(getResources().getColor(R.color.switch_noactive));
	 				 cronListAdapter.clearItems();
	 				cronListAdapter.notifyDataSetChanged();

                     MobclickAgent.onEvent(this, "mylikelist");
	 				loadData();
	 				
	 			}
	 			break;
	 		case R.id.done:
	 			
	 			if(isme.equals("no")){
	 				isme="yes";	
	 				isfav="";
	 				page=1;pagecount=1;
                     sc.aq.id(R.id.undone).background(R.drawable.switch_undone).textColor(getResources().getColor(R.color.switch_noactive));
                     sc.aq.id(R.id.unlike).background(R.drawable.switch_like).textColor(getResources().getColor(R.color.switch_noactive));
                     sc.aq.id(R.id.done).background(R.drawable.switch_done_acitved).textColor(getResources().getColor(R.color.switch_active));
	 				cronListAdapter.clearItems();
	 				cronListAdapter.notifyDataSetChanged();
	 				loadData();

                     MobclickAgent.onEvent(this, "mycronlist");
	 			}
	 			break;
	 			
	 			
	 		}
	 		
	     }
	
	@Override
	     protected void onDestroy() {
	    	// The client is stopped here too, because the listener stops it only after a non-null
	    	// fix.
	    	mLocationClient.stop();
	    	mLocationClient.unRegisterLocationListener(myListener);
	    	super.onDestroy();

	     }
	    
     




    
	@Override
	public void receiverNotifyUpdate(String stype, String name, Object value,
			Intent intent) {
		sc.log("HomeCron stype: "+stype);
		switch(stype){
		case "update.me" :
            // Fetches the profile asynchronously. When msg.arg1 and the response error are both 0,
            // the data is saved as "uinfo" in the qingke_public preferences and replaces the uinfo
            // field.
            sc.getApiUrl("getuserinfo", new sCommon.ApiUrlCallback() {
				
				@Override
				public void execute(Message msg) {
					if(msg.arg1==0){
						HashMap<String,String> pams=new HashMap<String,String>();
		            	pams.put("me", "yes");
		            	sc.aq.ajax(msg.obj.toString()+"&me=yes", pams, JSONObject.class, new AjaxCallback<JSONObject>(){
		            		public void callback(String url,JSONObject json,AjaxStatus status){
		            			if(json!=null){
		            				int error=json.optInt("error");
		            				if(error==0){
		            					JSONObject ret=json.optJSONObject("data");
		            					if(ret!=null){
		            						//更新
		            						SharedPreferences pre=sc.con.getSharedPreferences("qingke_public", Context.MODE_APPEND);
		            						pre.edit().putString("uinfo", ret.toString()).commit();
		            						uinfo=ret;
		            						sc.reloadPre();
		            					}
		            				}
		            			}
		            		}
		            	});
		            	}
					
				}
			});
           
            // Runs right away, before the asynchronous profile request above has finished.
            sc.reloadPre();
            break;
		case "update.accesskey":
			sc.accesskey="";
			break;
		case "uploadcron":
			 // parseLong throws if the extra is missing or not numeric. The parsed id is only
			 // printed before the list reloads from page 1.
			 long nid=Long.parseLong(intent.getStringExtra("uploadcron"));
	         System.out.println("Home page catst id "+nid);
	         page=1;
	         loadData();
	         sc.updateUserInfo();//重新更新我自己的信息
			break;
			
        case "showGotoUcenter":
			showGotoUcenter();
			break;
		case  "main_need_finish":
			this.finish();
			break;
			
		// All three error types clear the loading flag and end the refresh animation, so pull-up
		// and pull-down work again.
		case "network.error" :
		case "access.no" :
		case "return.error" :
			setIsLoadData(false);
			gv.onRefreshComplete();
			break;
			
		}
		
		
	}


	/**
	 * Registers the listener, applies the options and starts the client. The listener stops the
	 * client after the first non-null fix, so the 6000 ms periodic scan normally yields one result
	 * per call.
	 */
	private void getUserLocation(){
		 
        long time =sc.time();
        long lastuptime=sc.pre.getLong("locationupdatetime",0);
       
        	mLocationClient.registerLocationListener( myListener );    //注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
            option.setScanSpan(6000);//设置发起定位请求的间隔时间为6000ms
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setNeedDeviceDirect(false);//返回的定位结果不包含手机机头的方向
            mLocationClient.setLocOption(option);
            mLocationClient.start();
            mLocationClient.requestLocation();
        
	}
	
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null){
            	
           	 // The coordinates are published on BaseApplication static fields for use outside this
           	 // activity.
           	 BaseApplication.myLongitude=location.getLongitude();
         	 BaseApplication.myLatitude=location.getLatitude();
         	// Defaults to 10 km, so a missing stored location, or one of 10 characters or fewer,
         	// always counts as moved and is uploaded.
         	double mydis=10;
         	if(uinfo.optString("location")!=null && uinfo.optString("location").length()>10){
         		//有存储的位置，那么就要看距离了。
         		String mylocastr=uinfo.optString("location");
         		String mypos[]=mylocastr.split(",");
         		double []latlong={location.getLatitude(), location.getLongitude()};
         		// The stored string is split at the comma. The first character of the latitude
         		// part and the last character of the longitude part are dropped before parsing, so
         		// "[30.5,114.3]" yields 30.5 and 114.3.
         		mydis=getDistance(Double.valueOf(mypos[0].substring(1)), Double.valueOf(mypos[1].substring(0, mypos[1].length()-1)),latlong[0], latlong[1]);
         	}
         	// Example: a stored latitude of 30.50 and a new one of 30.56 at the same longitude are
         	// about 6.7 km apart, so the new position is uploaded.
         	if(mydis>5 ){
                	//原来没有记录，或距离超过5公里。
                	HashMap<String, String> pams=new HashMap<String, String>();
            		pams.put("location", ""+location.getLatitude()+","+location.getLongitude());
            		pams.put("address", location.getAddrStr());
                	pams.put("country", "CN");
                	pams.put("province",location.getProvince());
                	pams.put("city",location.getCity());
                	pams.put("street",location.getStreet()+" "+location.getStreetNumber());
                	sc.updateMyInfo(pams,false);
         		sc.pre.edit().putLong("locationupdatetime",  sCommon.time()).commit();
         		sc.reloadPre();
         	}
         	
            	// Stopping after the first non-null fix limits each getUserLocation call to at
            	// most one upload.
            	mLocationClient.stop();
                mLocationClient.unRegisterLocationListener(myListener);//注销掉监听
            }
        }
        

    }
    
    /**
	 * 根据两点间的经纬度坐标（double值），计算两点间的距离
	 * 
	 * @param lat1
	 * @param longt1
	 * @param lat2
	 * @param longt2
	 * @return 距离：单位为公里
	 */
    public double getDistance(double lat1, double longt1, double lat2, double longt2){
         float[] results=new float[1];
        Location.distanceBetween(lat1, longt1, lat2, longt2, results);
    	return results[0]/1000;
     }


	
}
