/*
 * Hosts the four-tab main screen, where radio buttons drive a TabHost of activity tabs and restyle
 * themselves on each switch. onCreate creates the shared sCommon helper, waits, then runs AppInit
 * to build the tabs and pick the starting tab from the intent extras. A posted runnable then
 * checks the stored login, resets it when the client version has changed, and prefetches icons
 * into the sCommon file cache on a background task. A broadcast receiver, registered while the
 * activity is started and removed on pause, passes incoming messages to every attached tab
 * activity. The nav arrays and lastTab share one tab index, 0 to 3.
 */
package com.solrelin.qingke;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.Utils;
import com.solrelin.cls.allCity;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;

import java.util.HashMap;

import org.json.JSONObject;

public class StartActivity extends TabActivity   implements CompoundButton.OnCheckedChangeListener {
	private Intent Finder; 
	private Intent HomeIntent;
	private Intent RoateIntent;
	private Intent UcIntent; 
	private TabHost mTabHost;
	private sCommon so;//sCommon对象
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Parallel arrays indexed by tab position 0 to 3, in the same order as the tabs added in
	 * setupIntent: button id, idle icon, selected icon and the analytics event name that switchNav
	 * sends.
	 */
	private int[] navs = { R.id.radio_button0, R.id.radio_button1,
			R.id.radio_button2,R.id.radio_button3};
	private int[] navsicon = {R.drawable.btn_cron_01, R.drawable.btn_lov_01,
			R.drawable.btn_find_01,R.drawable.btn_uc_01};

	private int[] navsslecticon = {R.drawable.btn_cron_02, R.drawable.btn_lov_02,
			R.drawable.btn_find_02,R.drawable.btn_uc_02};
	private String[] btn = { "HomeCron", "RoatePage", "Finder","UserCenter" };
	private int activeColor;
	private int noactiveColor;
	/**
	 * Index of the currently highlighted tab; switchNav reads it to restore the previous button's
	 * look before overwriting it.
	 */
	private int lastTab = 0;
	
	private String frome_url;
	private String goto_url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.getConfigParams(this, "shoufa");
		// sCommon must exist before the posted runnable and AppInit, since both read it.
		so=new sCommon(StartActivity.this);//获取sCommon类对象		
		try {
			final Handler handler=new Handler();
	        final Runnable runnable = new Runnable() {
	            public void run() {
	                appLoadingData();//加载数据
	            }
	        };
	        // Even with a zero delay the runnable goes onto the main looper queue, so
	        // appLoadingData runs only after onCreate returns, which is after AppInit.
	        handler.postDelayed(runnable, 0);//postDelayed（runnable对象，时延毫秒）
				 
			UmengUpdateAgent.setUpdateCheckConfig(false);//关闭umeng自动提示更新，以准确统计用户
						
			//1500ms 加载界面
			Thread.sleep(1500);
			//进行界面初始化工作
			AppInit();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// If the sleep is interrupted, AppInit is skipped and no layout or tabs are set up.
			Log.e("QingKe_TAG", "发生载入错误"+e.getMessage());
		}
		
	}
	
	/**
	 * Every finish sends the shortcut broadcast and then ends the whole process, not only this
	 * activity; the catch keeps a shortcut failure from escaping finish.
	 */
	@Override
	public void finish(){
		super.finish();
		try {
			createShortCut();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the launcher to add a home shortcut, named after the app, that reopens StartActivity;
	 * duplicate false asks the launcher not to add a second copy.
	 */
	public void createShortCut()
	{
	    Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	    shortcutintent.putExtra("duplicate", false);  
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
	    Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);  
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(getApplicationContext(),StartActivity.class));
	    sendBroadcast(shortcutintent);  
	}
	
	//加载数据
	private void appLoadingData(){
		//判断shared保存登录信息
		if(!so.getAccessKey().equals("")){
			
			// Reached only when an access key is stored, so a logged-out user gets no cache
			// cleanup and no prefetch; the cache pass also requires this activity to be the task
			// root.
			if(this.isTaskRoot()) {
				//清除缓存功能自动运行
				long triggerSize=80000000;//设置当缓存大于多少B时开始清理
	    		long targetSize=3000000; //设置清理缓存后需要的剩余空间
				AQUtility.cleanCacheAsync(this, triggerSize,targetSize);
			}
			
			//登录了，检测版本信息是否一致
			String verStr = so.getUserInfo().optString("client_ver");
			// A stored client_ver that differs from so.VERSION clears the key in memory and in the
			// qingke_public prefs, with the expiry zeroed, and reloads prefs; both branches still
			// start loadDataTask.
			if(!so.VERSION.equals(verStr)){
				//如果和系统不一致，先清空基本信息重新加载
				so.accesskey="";
				SharedPreferences cSharedPreferences = getSharedPreferences("qingke_public", MODE_APPEND);
				cSharedPreferences.edit().putString("accesskey", "").putInt("accesstoken_expire", 0).commit();
				try {
					so.reloadPre();
					new loadDataTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				new loadDataTask().execute();
			}
		}
	}
	
	//加载图片缓存列表
	private void GoOnCronList(){ 
		// Fetches page 1 with 30 entries; each icon URL that is missing from the sCommon file
		// cache is downloaded and stored in two processed forms.
		String params="page=1&pagesize=30&isme=no";
		so.apiRequest("cronlist",  params, null, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if(jo!=null){  
					if(jo.optInt("error")==0){//如果成功
						//如果有get到数据
						int size=jo.optJSONArray("data").length();
						if(size>0){
							for(int i = 0 ; i < size ; i++){
								String purl=jo.optJSONArray("data").optJSONObject(i).optString("icon");
								Bitmap bm = so.getCacheFile(purl);
								if(bm==null){
									System.out.println("Home Not Cache file");
									//没有缓存文件 进行下载
									try {
										new BitmapAjaxCallback().targetWidth(150).fallback(0).url(purl).memCache(true).fileCache(true).callback(purl, bm, status);
										// This ImageView only gives AQuery a target and is never
										// attached to a layout.
										ImageView imageView = new ImageView(StartActivity.this);
										AQuery aq = so.aq.id(imageView);
										// The download asks for memory and file caching, a target
										// width of 150 and no fallback image.
										aq.image(purl,true, true, 150, 0, new BitmapAjaxCallback(){
											 @Override
											@SuppressLint("NewApi")
											protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
												 if(bm!=null){						
													 	// The image is scaled to 150 by 150 and rounded with
													 	// radius 75, half the side, then stored under the
													 	// icon URL; the unrounded 150 by 150 copy is blurred
													 	// with radius 30, rounded with radius 15 and stored
													 	// under the URL plus "bg".
													 	Bitmap bitmap = photoImage.zoomBitmap(bm, 150, 150, 0);
													 	Bitmap nbm=photoImage.toRoundCorner(bitmap, 75);
														so.setCacheFile(url, photoImage.convertBitmap2Bytes(nbm));
														
														iv.setImageBitmap(nbm);
														
														//生成模糊背景图片并缓存
														StackBlurManager _stackBlurManager = new StackBlurManager(bitmap);
														_stackBlurManager.process(30);
														Bitmap bitmap1 = _stackBlurManager.returnBlurredImage();
														Bitmap nbm1=photoImage.toRoundCorner(bitmap1, 15);	
														so.setCacheFile(url+"bg", photoImage.convertBitmap2Bytes(nbm1));
														// The two derived bitmaps are recycled once their
														// bytes are in the cache.
														nbm1.recycle();
														nbm.recycle();
												 }
											  }	
										 });
									} catch (Exception e) {
										// A failure on one icon is logged and the loop continues
										// with the next entry.
										sCommon.log("预加载图片出现错误" + e.getMessage());
									}
								}
							}							
						}
					}
				}
			}
		},null);
	}
	

	
	//app初始化
	private void AppInit() {
		// The theme is set before setContentView so the inflated layout uses it.
		setTheme(R.style.AppThemeNoTitle);
		UmengUpdateAgent.setUpdateCheckConfig(false);//友盟统计更新检测
		UmengUpdateAgent.update(this);//友盟检测更新		
		setContentView(R.layout.activity_start);
		// The tab intents must exist before setupIntent, because buildTabSpec takes them as tab
		// content.
		HomeIntent = new Intent(this, HomeCron.class);
		UcIntent = new Intent(this, UserCenter.class);
		RoateIntent = new Intent(this, RoatePage.class);
		Finder = new Intent(this, QingkeFinder.class);

		activeColor = this.getResources().getColor(R.color.active);
		noactiveColor = this.getResources().getColor(R.color.no_active);
		// Listeners are attached before any performClick below, so the initial click reaches
		// switchNav.
		for (int i = 0; i < navs.length; i++) {
			((RadioButton) this.findViewById(navs[i])).setOnCheckedChangeListener(this);
		}
		
		setupIntent();// 初始化不同的Tab页

		//获取传入的数据
		Bundle bf=this.getIntent().getExtras();
		// goto_url chooses the start tab only when frome_url is "weburl". For example, goto_url
		// "finder" clicks navs[2], while any other value falls back to tab 0, as do missing extras
		// or another source.
		if(bf!=null&&bf.size()>=1){
			frome_url = bf.getString("frome_url");
			goto_url = bf.getString("goto_url");
			if(!TextUtils.isEmpty(frome_url)&&!TextUtils.isEmpty(goto_url)){
				//如果来自网址
				if(frome_url.equals("weburl")){
					// A switch on a String needs Java 7 or newer.
					switch (goto_url) {
						case "usercenter":
							((RadioButton) this.findViewById(navs[3])).performClick();
							break;
						case "finder":
							((RadioButton) this.findViewById(navs[2])).performClick();
							break;
						case "roate":
							((RadioButton) this.findViewById(navs[1])).performClick();
							break;			
						default:
							((RadioButton) this.findViewById(navs[0])).performClick();
							break;
					}
				}else
					((RadioButton) this.findViewById(navs[0])).performClick();
			}else
				((RadioButton) this.findViewById(navs[0])).performClick();
		}
		else
			((RadioButton) this.findViewById(navs[0])).performClick();
		
		//统计用户渠道
		JSONObject uinfo=so.getUserInfo();
		// Records the install channel once: only when user info exists and has no umeng_channel,
		// and only if a non-empty channel name is found, is it sent through updateMyInfo.
		if((uinfo!=null)&&(TextUtils.isEmpty(uinfo.optString("umeng_channel","")))){
			String umeng_channel=Utils.getChannelName(StartActivity.this);
			if(!TextUtils.isEmpty(umeng_channel)){
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("umeng_channel", umeng_channel);
				so.updateMyInfo(map, false);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked side is handled, and the button id is mapped to the tab index used by
		// the nav arrays.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				switchNav(buttonView, 0);
				break;
			case R.id.radio_button1:
				switchNav(buttonView, 1);
				break;
			case R.id.radio_button2:
				switchNav(buttonView, 2);
				break;
			case R.id.radio_button3:
				switchNav(buttonView, 3);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Moving from tab 0 to tab 2, the old tab's activity is told it lost focus, the TabHost
	 * switches, and tab 2's activity is told it gained focus. Button 0 then gets btn_cron_01 and
	 * the unselected background, button 2 gets btn_find_02 and the active colour, lastTab becomes
	 * 2 and the "Finder" event is sent.
	 */
	private void switchNav(CompoundButton buttonView, int index) {		
		try{
			//通知丢失焦点
			((myTabContentActivity)mTabHost.getCurrentView().getContext()).onFocusNotify(false, mTabHost.getCurrentTab());
			//转到新的TAB
			mTabHost.setCurrentTab(index);
			//通知获得焦点
			((myTabContentActivity)mTabHost.getCurrentView().getContext()).onFocusNotify(true, mTabHost.getCurrentTab());

		}catch(Exception e){
			// A failed focus notice, for example when a tab's context is not a
			// myTabContentActivity, is printed and the button restyling below still runs.
			e.printStackTrace();
		}
		//恢复上一个被选择的选项卡
		this.getLastTabView().setCompoundDrawablesWithIntrinsicBounds(null,  this.getResources().getDrawable(navsicon[lastTab]), null,  null);
		this.getLastTabView().setTextColor(noactiveColor);
		this.getLastTabView().setBackgroundResource(R.drawable.main_nav_unselect);
		
		//改变选择的选向卡
		buttonView.setCompoundDrawablesWithIntrinsicBounds(null,this.getResources().getDrawable(navsslecticon[index]), null,  null);
		buttonView.setTextColor(activeColor);
		buttonView.setBackgroundResource(R.drawable.main_nav_select);
		
		this.lastTab = index;
		MobclickAgent.onEvent(this, btn[lastTab]);
	}

	//获取之前被选择的选项卡
	private CompoundButton getLastTabView(){
		return (CompoundButton) this.findViewById(navs[lastTab]);
	}
		
	/**
	 * Lets tab activities request a tab change: arg1 of 1 means switch, and arg2 must be a tab
	 * index from 0 to 3 or the array lookup throws. The click goes through onCheckedChanged and
	 * switchNav as a user tap would.
	 */
	public void returnNotify(Message msg){
		if(msg.arg1 == 1){
			//跳转到指定的选项卡
			CompoundButton buttonView = this.getTheTabView(msg.arg2);
			buttonView.performClick();
		}
	}
	
	private CompoundButton getTheTabView(int inindex){
		return ((CompoundButton) this.findViewById(navs[inindex]));		
	}
	
   @SuppressWarnings("deprecation")
private void setupIntent() {
        // Tabs are added in the same order as navs, so tab index i matches radio button i.
        mTabHost = this.getTabHost();	
        mTabHost.addTab(buildTabSpec("HomeCron", R.string.btn_nav1,R.drawable.btn_cron_01, HomeIntent));
        mTabHost.addTab(buildTabSpec("RoatePage", R.string.btn_nav2,R.drawable.btn_lov_01, RoateIntent));
        mTabHost.addTab(buildTabSpec("Finder", R.string.btn_finder,R.drawable.btn_find_01, Finder));
        mTabHost.addTab(buildTabSpec("UserCenter", R.string.btn_uc,R.drawable.btn_uc_01, UcIntent));
    }

    @SuppressWarnings("deprecation")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,int resIcon, final Intent content) {
        // Each tab shows its label and icon and hosts the activity started from the given intent.
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }
	  
	@Override
	public void onLowMemory(){  
		super.onLowMemory();  		
		// Drops AQuery's in-memory bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache(); 
	}

	@Override
	public void onResume() {  
		super.onResume();
		MobclickAgent.onResume(this);
		// onStart, onResume and onRestart all call startBroadCast, and its null check makes the
		// repeats harmless, so one receiver is live from onStart until onPause.
		this.startBroadCast();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		this.startBroadCast();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		this.startBroadCast();
		if(so!=null){
			so.updateUserInfo();
		}
	}
	
	@Override  
	public void onPause() { 
		super.onPause(); 
		// Unregistering on pause means broadcasts sent while the activity is in the background are
		// not delivered here.
		this.stopBroadCast();
		MobclickAgent.onPause(this);
	}	
	
	@Override
	protected void onDestroy() {
		this.stopBroadCast();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.stopBroadCast();
	}
	
	/**
	 * Walks the tab content container's child views, at most four, and forwards the message to the
	 * activity that owns each attached view. Null or detached children are skipped, and a failure
	 * on one tab is printed without stopping the others.
	 */
	public void nofityAllActivity(String type,String name,Object value,Intent o){
		View navcont = null;
		for(int i=0;i<navs.length;i++){
			try{
				navcont=mTabHost.getTabContentView().getChildAt(i);//取出第i个标签页的内容
				if(navcont!=null && navcont.getParent()!=null){	
					myTabContentActivity navcon=(myTabContentActivity) navcont.getContext();
					if((navcon!=null)){
						navcon.receiverNotifyUpdate(type, name, value, o);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
		

	//监听广播事件
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String stype=intent.getStringExtra("type");
				System.out.println("Receive type : " + stype );
				// The same param extra is given as both name and value, and the whole intent is
				// passed on.
				nofityAllActivity(stype,intent.getStringExtra("param"),intent.getStringExtra("param"),intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startBroadCast(){
		// The field doubles as the registered flag; stopBroadCast resets it to null so a later
		// start registers a fresh receiver.
		if(receiveBroadCast==null){//判断是否已存在该广播接收器
			try {
				receiveBroadCast = new ReceiveBroadCast(); //初始化
				IntentFilter filter = new IntentFilter();  
				//注册广播
				filter.addAction("qingke1229"); 	
				registerReceiver(receiveBroadCast, filter);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	private void stopBroadCast(){
		if(receiveBroadCast!=null){
			try {
				unregisterReceiver(receiveBroadCast);//取消注册广播
				receiveBroadCast=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void DownloadAllCity(){
		allCity allcity=new allCity(StartActivity.this);
		allcity.Download();
	}
	
	//线程加载数据设置
	class loadDataTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				GoOnCronList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
