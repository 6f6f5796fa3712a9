/*
 * Hosts a two-tab home screen. The first tab shows a paged grid of task records, fetched as JSON
 * from a URL obtained at startup. The second tab shows a lottery wheel, a horizontal strip of
 * dates and a paged list of user codes for the selected date. onCreate wires the views and
 * listeners, then init fetches the task-list base URL and starts loadData; the first successful
 * response also updates user info and registers for push. Paging state (page, pagecount, codepage,
 * codepager) and the isme filter are shared fields that click, pull and scroll handlers change
 * before each request, while delayed date-strip work runs through the static MyHandler.
 */
package com.solrelin.qingke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.cricle.Circleview;
import com.android.cricle.DensityUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.adapter.codeDateAdapter;
import com.solrelin.qingke.adapter.cronListAdapter;
import com.solrelin.qingke.adapter.userCodeListAdapter;
import com.solrelin.qingke.activity.ShowInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the item listener of the task grid and as the click listener of the nav and
 * filter buttons, so onItemClick and onClick serve all of them.
 */
@SuppressLint("WrongViewCast")
public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Built in onCreate; its aq object does the view lookups, click binding and ajax calls, so no
	 * method using sc may run before onCreate.
	 */
	public sCommon sc = null;

	/**
	 * 控件 Begin
	 */
	private PullToRefreshGridView gv = null;


	/**
	 * 控件End
	 */

	/**
	 * 适配器 Begin
	 */
	private cronListAdapter cronListAdapter;


	/**
	 * 适配器End
	 */

	/**
	 * 变量定义 Begin
	 */
	private int page = 1;
	/**
	 * Empty until init's getApiUrl callback succeeds; loadData appends "&page=" and "&isme=" to
	 * it, so the value is expected to already carry a query string.
	 */
	private String baseUrl = "";
	/**
	 * Bottom nav button ids, indexed by tab: 0 for tasks, 1 for the lottery, matching the navcon,
	 * navbg1 and navbg2 arrays in clickNav.
	 */
	private int[] nav = { R.id.nav1, R.id.nav2 };

	/**
	 * While true, onClick ignores every click; clickNav sets it back to false at its end.
	 */
	private boolean isClicking = false;
	/**
	 * Counts successful task-list responses. 0 marks the first load, which triggers the user-info
	 * update and push registration; any later load closes the pull indicator.
	 */
	private int reqcount = 0;
	/**
	 * Filled by bindNav with four preloaded nav icons.
	 */
	private LinkedList<Drawable> btnres = new LinkedList<Drawable>();

	/**
	 * Read by the pull-up handler; in this class it is only ever set to false, by loadData's
	 * callback and by the last-page branch of the pull-up handler.
	 */
	private boolean isLoadData = false;
	/**
	 * Total task pages, taken from the pager of each page-1 response; reset to 1 when the
	 * done/undone filter changes.
	 */
	private int pagecount = 0;
	private View onView = null;
	private int onClickReqcount = 0;
	/**
	 * Current tab, -1 before the first clickNav. It lets onClick skip re-toggling the top bars and
	 * lets clickNav avoid rebuilding the wheel when tab 1 is tapped again.
	 */
	private int onClickIndex = -1;
	/**
	 * Task filter sent to the server: "no" for the undone view, "yes" for the done view. onClick
	 * reloads only when this value actually changes.
	 */
	private String isme = "no";
	private long uid = 0;
	/**
	 * Null until the first task tap registers the receiver; stopBroadCast unregisters it and sets
	 * it back to null.
	 */
	private ReceiveBroadCast receiveBroadCast;
	private int onItemClickPos;
	/**
	 * _id of the last tapped task, 0 if the record has none; the receiver reloads the grid only
	 * for a broadcast carrying this id.
	 */
	private long onItemClickid;
	
	protected PullToRefreshListView usercodelistview = null;

	/**
	 * The theme is set before setContentView so the no-title style applies. Views and adapters
	 * must exist before init() starts network work and before clickNav(0) touches the nav buttons
	 * and content panes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setTheme(R.style.AppThemeNoTitle);

		UmengUpdateAgent.update(this);

		setContentView(R.layout.activity_main);

		sc = new sCommon(this);

		// 添加点击事件

		sc.aq.id(R.id.undone).clicked(this);

		sc.aq.id(R.id.done).clicked(this);

		// Initial lottery date; loadDateList highlights only an entry whose yyyy-MM-dd string
		// equals this value exactly.
		selecteddate = sCommon.getDateTime(false);
		
		//日期

		codetabgv = (GridView) findViewById(R.id.code_date_tab_gv);

		hscrollview = (HorizontalScrollView) findViewById(R.id.hscrollview);

		codeDateAdp = new codeDateAdapter(this);

		codetabgv.setAdapter(codeDateAdp);

		// 绑定事件
		codetabgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// showOnClickDateItem ignores future days and schedules the reload of the lottery
				// data.
				showOnClickDateItem(parent, view, position);		

			}

		});

		codetabgv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				System.out.println("onScrollStateChanged " + scrollState);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				System.out.println("firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount
						+ " totalItemCount:" + totalItemCount);

			}

		});

		// 任务列表
		gv = (PullToRefreshGridView) findViewById(R.id.gridView1);

		cronListAdapter = new cronListAdapter(this);

		gv.setAdapter(cronListAdapter);

		gv.setOnItemClickListener(this);

		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Shows the refresh time on the pull header as an abbreviated date and time.
				String label = DateUtils.formatDateTime(

				getApplicationContext(), System.currentTimeMillis(),

				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel

				gv.getLoadingLayoutProxy()

				.setLastUpdatedLabel(label);

				// Pull-down restarts at page 1, so loadData clears the adapter and re-reads
				// pagecount before adding rows.
				page = 1;

				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (!checkIsLoadData()) {
					// The page advances while page is below pagecount. Otherwise the pull
					// indicator is closed here, because loadData is not called.
					if (page < pagecount) {
						page++;
						loadData();
					} else {
						sc.alert("已经没有更多任务了~");
						setIsLoadData(false);
						gv.onRefreshComplete();
					}

				}

			}

		});
		
		
		
		//加载抽奖时滚动显示的用户投注信息
		// 所有抽中用户代码的列表
		usercodelistview = (PullToRefreshListView) findViewById(R.id.usercodelistview);

		usercodeListAdp = new userCodeListAdapter(this);

		// 下拉刷新的 带声音回调函数start
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		// Plays a sound for each pull state: while pulling, on reset and when the refresh starts.
		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		usercodelistview.setOnPullEventListener(soundListener);
		//下拉刷新的 带声音回调函数end

		
		//下拉刷新的回调函数start
		usercodelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(

				getApplicationContext(), System.currentTimeMillis(),

				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				

				refreshView.getLoadingLayoutProxy()

				.setLastUpdatedLabel(label);
				
				// Restarts at the first code page and empties the list first, since
				// loadDateCodeList only appends rows.
				codepage = 1;
				usercodeListAdp.clearItem();
				loadDateCodeList();

			}

		});
		//下拉刷新的回调函数end
		
		//设置上下滑动时 tips代码框的显示与隐藏
				rtopbox = (LinearLayout) findViewById(R.id.rtopbox);
				
				// The tag acts as the show/hide state of the tips box for the scroll listener
				// below, so it must be set before any scroll event arrives.
				rtopbox.setTag("show");
				
				usercodelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
						
						
						// The box hides once the first visible row index reaches 4, and reappears
						// only when the list is back at row 0. While the tag is "hide", indexes 1
						// to 3 trigger nothing, so each animation starts once per crossing instead
						// of on every scroll event.
						if(firstVisibleItem >= 4 && rtopbox.getTag().equals("show")) {

							// 隐藏动画
							Animation animation = AnimationUtils.loadAnimation(MainActivity.this,
									R.anim.push_up_out);
							animation.setDuration(300);// 设置动画持续时间
							// A repeat count of 1 plays the animation twice, so each hide or show
							// runs 2 × 300 ms = 600 ms.
							animation.setRepeatCount(1);// 设置重复次数

							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								// On the hide path the view is removed from layout only after the
								// slide-out has played.
								@Override
								public void onAnimationEnd(Animation animation) {
									// 当动画结束后，将该view隐藏掉
									rtopbox.setVisibility(View.GONE);
								}
							});

							rtopbox.setAnimation(animation);

							rtopbox.setTag("hide");
							
						} else if(rtopbox.getTag().equals("show") == false && firstVisibleItem == 0){
							// 显示动画
							Animation animation = AnimationUtils.loadAnimation(MainActivity.this,
									R.anim.push_up_in);
							animation.setDuration(300);// 设置动画持续时间
							animation.setRepeatCount(1);// 设置重复次数

							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

									// On the show path the view becomes visible as soon as the
									// animation starts, so the slide-in can be seen.
									rtopbox.setVisibility(View.VISIBLE);

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {

								}
							});

							rtopbox.setAnimation(animation);

							
							rtopbox.setTag("show");
							
						}
						
					}
				});
				
				
				//加载更多 真正的到底触发回调 start
				usercodelistview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

					@Override
					public void onLastItemVisible() {
						

		                // Example: with pagecount 3 and codepage 3, 4 > 3 shows the toast; with
		                // codepage 2, page 3 is fetched. codepager is set by loadDateCodeList's
		                // callback, so this check reads the pager of the latest code-list
		                // response.
		                if(codepage+1 > codepager.optInt("pagecount")){
		                	
		                	Toast.makeText(MainActivity.this, "没有更多了!", Toast.LENGTH_SHORT).show();
		                	
		                }else{
		                	
							codepage++;
							loadDateCodeList();
							
		                	
		                }
						
					}
					
				});
				//加载更多 end
				
				//加载数据
				ListView actualListView = usercodelistview.getRefreshableView();

				
				// The context menu is registered on the inner ListView, the view the pull wrapper
				// actually shows.
				registerForContextMenu(actualListView);
				actualListView.setAdapter(usercodeListAdp);
				
				//上下滑动加载代码框 end


		init();



		// 绑定点击事件
		bindNav();
		
		// Starts on the task tab: nav_con_1 is shown, nav1 highlighted and stopCricle called.
		clickNav(0);

		int densityu = sCommon.getDensity(this);

		int dpi = sCommon.getDpi(this);

		// Logs density figures and the dp size of 272 px, for diagnostics only.
		sc.log("272=" + DensityUtil.px2dip(this, 272) + " densityu:" + densityu + " dpi:" + dpi);

	}
	
	/**
	 * Registered in startBroadCast for action "qingke1229". It expects a string extra "uploadcron"
	 * holding a numeric id; Long.parseLong throws if the extra is missing or not a number.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		/*
		 * 方法名称：onReceive() 方法功能：接收广播事件的方法
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			long nid = Long.parseLong(intent.getStringExtra("uploadcron"));
			System.out.println("Home page catst id "+nid);

			// loadData keeps the current page and isme: on page 1 it clears and refills the grid,
			// on later pages it adds that page's rows to the ones already shown.
			if(nid == onItemClickid){

				loadData();
			}

		}
	}

	// cron列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Registers the receiver on the first tap only; later taps find the field non-null and
		// skip.
		startBroadCast();
		sc.log("你点击了" + position);

		JSONObject jsonObject = cronListAdapter.getItem(position);

		onItemClickPos = position;
		// optLong yields 0 when the record has no _id, and that 0 is then passed to the detail
		// screen.
		onItemClickid = jsonObject.optLong("_id");

		System.out.println(jsonObject);

		Intent intent = new Intent(this, ShowInfo.class);

		System.out.println("_id:" + onItemClickid + " autoid:" + id);

		intent.putExtra("id", onItemClickid);

		startActivity(intent);
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		sc.log("init");

		// The dialog doubles as the progress indicator for every loadData request.
		plbar = sc.progressDialog();

		// 从server获取请求的url 以便操作任务

		sc.getApiUrl("cronlist", new sCommon.ApiUrlCallback() {

			@Override
			public void execute(Message msg) {

				sc.log("end");

				System.out.println(msg);

				// arg1 0 means obj holds the list URL; any other value leaves baseUrl empty, and
				// no task data is loaded.
				if (msg.arg1 == 0) {

					baseUrl = msg.obj.toString();

					loadData();

				}

			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the newest one instead of the
		// launch intent.
		setIntent(intent);

	}

	/**
	 * Runs once, after the first successful task load. It registers for push with the numeric uid
	 * as account string (uid 0 if user info has none); on success the device token goes to the
	 * server through updateMyInfo under "tokenid". The push service is then started with the
	 * application context.
	 */
	private void oneLoadDataEnd() {
		uid = sc.getUserInfo().optLong("uid");
	     Context context = getApplicationContext();	     
	     XGPushManager.registerPush(context, uid+"",
	               new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								HashMap<String, String> paramHashMap = new HashMap<String, String>();
								paramHashMap.put("tokenid", data.toString());
								sc.updateMyInfo(paramHashMap, false);
								Log.d("TPush", "注册成功，设备token为：" + data);
							}

							@Override
							public void onFail(Object data, int errCode, String msg) {
								Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
							}
	    });
	     
	    // 传递的参数为ApplicationContext
	     Intent service = new Intent(context, XGPushService.class);
	     context.startService(service);
	}
	/**
	 * 加载数据
	 */
	private void loadData() {

		// If baseUrl ends in "?k=v", page 2 with isme "no" gives "?k=v&page=2&isme=no".
		String surl = baseUrl + "&page=" + page + "&isme=" + isme;

		sc.aq.progress(plbar).ajax(surl, JSONObject.class,

		new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jsonObject,
					AjaxStatus status) {

				// Only a true result from callbackAction changes any state; on false the grid, the
				// counters and the pull indicator are left as they were.
				boolean callStatus = sc.callbackAction(url, jsonObject, status);

				if (callStatus == true) {
					
					System.out.println("jsonObject:"+jsonObject.toString());
					System.out.println("reqinfo jsonObject:"+jsonObject.optJSONObject("reqinfo").toString());

					JSONArray list = jsonObject.optJSONArray("data");

					setIsLoadData(false);

					// Only page 1 carries the authoritative pagecount, and clearing here makes a
					// page-1 reload replace the rows instead of appending to them.
					if (page == 1) {

						JSONObject pager = jsonObject.optJSONObject("pager");

						pagecount = pager.optInt("pagecount");

						cronListAdapter.clearItems();

						cronListAdapter.notifyDataSetChanged();

					}

					// The first page-1 load of all comes from init, not from a pull, so it has no
					// indicator to close; every later load does.
					if (page > 1 || reqcount > 0) {

						gv.onRefreshComplete();

					}

					// 首次加载数据
					if (reqcount == 0) {

						sc.updateUserInfo();

						oneLoadDataEnd();

					}

					int size = list.length();

					sc.log("size:" + size);

					for (int i = 0; i < size; i++) {

						cronListAdapter.addItem(list.optJSONObject(i));

					}

					cronListAdapter.notifyDataSetChanged();
					// Counted only after the rows are added, so the first-load branch above runs
					// exactly once per activity.
					reqcount++;

				}

			}

		});

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		if (isClicking == false) {

			int id = v.getId();

			switch (id) {

			// This case returns rather than breaks, so the filter cases below are not reached from
			// the task tab.
			case R.id.nav1:
				
				if(onClickIndex != 0){
					
					sc.aq.id(R.id.cron_top_bar).visibility(View.VISIBLE);
					sc.aq.id(R.id.roate_top_bar).visibility(View.GONE);	
					
				}			
				
				clickNav(0);
			
			  return; 
			case R.id.nav2:


				if(onClickIndex != 1){
					
					sc.aq.id(R.id.cron_top_bar).visibility(View.GONE);
					sc.aq.id(R.id.roate_top_bar).visibility(View.VISIBLE);	
					
				}

				// With no break here, execution continues into the undone case, which reloads the
				// grid only when the done filter (isme "yes") was active.
				clickNav(1);

				// 继续执行：切换到第二页时列表也恢复为未完成的任务


			case R.id.undone:

				// Acts only on a real switch from done to undone. Page and pagecount go back to 1,
				// and the adapter is cleared so the page-1 response fills an empty grid.
				if (isme.equals("no") == false) {

					isme = "no";

					page = 1;

					pagecount = 1;

					// Swaps the two filter buttons' backgrounds to mark undone as selected.
					sc.aq.id(R.id.undone)
							.background(R.drawable.undone_actived);

					sc.aq.id(R.id.done)
							.background(R.drawable.done_acitved);

					// 清空列表

					cronListAdapter.clearItems();

					cronListAdapter.notifyDataSetChanged();

					loadData();

				}

				break;

			case R.id.done:
				// Mirror of the undone case: acts only when switching from undone to done.
				if (isme.equals("no")) {

					isme = "yes";

					page = 1;

					pagecount = 1;

					sc.aq.id(R.id.undone)
							.background(R.drawable.undone);

					sc.aq.id(R.id.done)
							.background(R.drawable.done);

					// 清空列表

					cronListAdapter.clearItems();

					cronListAdapter.notifyDataSetChanged();

					loadData();

				}

				break;

			}



		}

	}



	/**
	 * 导航跳转
	 */
	@SuppressLint("NewApi")
	private void clickNav(int index) {

		// Hides both content panes and resets both nav buttons to their inactive icon and color,
		// then shows and highlights the chosen tab. Tapping tab 1 while already on it sets
		// isGoBoolean false so the wheel is not built again; any call for tab 0 runs stopCricle.
		onClickReqcount++;
		
		Boolean isGoBoolean = true;
		
		if(onClickIndex == index && index == 1){
			
			isGoBoolean = false;
			
		}
		
		onClickIndex = index;

		// All three arrays are indexed by tab; navbg1 holds the inactive icons and navbg2 the
		// active ones.
		int[] navcon = { R.id.nav_con_1, R.id.nav_con_2 };

		int[] navbg1 = { R.drawable.btn_cron_01, R.drawable.btn_lov_01 };

		int[] navbg2 = { R.drawable.btn_cron_02, R.drawable.btn_lov_02 };

		int conid = navcon[index];

		for (int i = 0; i < navcon.length; i++) {

			int j = navcon[i];

			sc.log("i:" + i + " j:" + j +" index:" + index);

			sc.aq.id(j).visibility(View.GONE);

			Button navx = (Button) findViewById(nav[i]);

			Drawable draw_xx_01 = null;

			
			try {
				
				draw_xx_01 = getResources().getDrawable(navbg1[i]);
				
				// The relative compound-drawable setter needs API 17; the catch keeps a failure
				// here from stopping the reset of the other button.
				navx.setCompoundDrawablesRelativeWithIntrinsicBounds(null,draw_xx_01, null, null);
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			

			navx.setTextColor(getResources().getColor(R.color.no_active));

		}


		

		sc.aq.id(conid).visibility(View.VISIBLE);

		Button navx = (Button) findViewById(nav[index]);

		Drawable draw = getResources().getDrawable(navbg2[index]);

		sc.log(" draw navbg2["+index+"] = "+navbg2[index]+" read");
		

		if(draw != null) {
			
			try {

				navx.setCompoundDrawablesRelativeWithIntrinsicBounds(null, draw, null, null);
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				sc.log(" draw "+navbg2[index]+" error setCompoundDrawablesRelativeWithIntrinsicBounds");
			}
			
			
		}else {

			sc.log(" draw "+navbg2[index]+" error");
			
		}
		
		
		navx.setTextColor(getResources().getColor(R.color.active));

		
		// onClickIndex already holds the new index here, so this tests the tab just selected.
		if(onClickIndex == 1){
			
			if(isGoBoolean == true){

				startCricle();
			}
	
			
		}else{
		
			stopCricle();
			
		}
		

		// Re-enables onClick once the tab switch has finished.
		isClicking = false;

	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();

		// Drops the bitmap cache of the ajax library to free memory.
		BitmapAjaxCallback.clearCache();

	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can time the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//抽奖代码 Begin
	private SweetAlertDialog plbar;

	 Circleview view;
	    private ImageView dazhuangpanbg;
	    /**
	     * Created lazily in startCricle and then reused.
	     */
	    private Random random;
	    /**
	     * Built in startCricle with the background image's width and set back to null in
	     * stopCricle, so each return to tab 1 creates a new wheel.
	     */
	    private Circleview claert;
	    /**
	     * The last scheduled date-strip task; while it is non-null, a date tap clears pending
	     * handler work before scheduling new work.
	     */
	    private Runnable myRunnable;
	    /**
	     * Null until the first startCricle, whose null check also makes the date strip get built
	     * only once.
	     */
	    private FrameLayout layout = null;


	
		private void setUserSocre(int socre){

			

			// The score is shown as plain text in the mychance view.
			sc.aq.id(R.id.mychance).text(socre+"");

			
		}
		
		private LinearLayout rtopbox;
	
		/**
		 * Requests "getcode" for the selected date with show=yes. On error 0 it fills day_price
		 * and the three description lines from data entries 0 to 2, then restarts the user code
		 * list at page 1.
		 */
		private void loadCodeData(){


			
			sc.apiRequest("getcode", "date="+selecteddate+"&show=yes", null, new sCommon.ApiRequestCallback() {
				
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
					
					if(jsonObject.optInt("error") == 0){
						
						
						System.out.println("loadCodeData url:"+url);
						
						System.out.println(jsonObject);
						
						
						jplistdes = jsonObject.optJSONArray("data");
						

						//设置相关信息的介绍
						JSONObject jpinfo = jsonObject.optJSONObject("startconfig");
						
						
						// daymoney is taken from the startconfig object of the response.
						sc.aq.id(R.id.day_price).text(jpinfo.optString("daymoney"));
						
						TextView des_1 = (TextView) findViewById(R.id.des_1);
						
						TextView des_2 = (TextView) findViewById(R.id.des_2);
						
						TextView des_3 = (TextView) findViewById(R.id.des_3);
						

						TextView[] desar = new TextView[]{des_1,des_2,des_3};
						
						for (int i = 0, il = desar.length; i <il; i++) {

							TextView textView = desar[i];
							
							JSONObject jinfo = jplistdes.optJSONObject(i);
							
							textView.setText("●"+jinfo.optString("des"));
							
						}


						//加载所有用户的列表
						codepage = 1;
						
						// The list is cleared before loading because loadDateCodeList appends the
						// new page to whatever is shown.
						try {
							
							
							usercodeListAdp.clearItem();

							loadDateCodeList();
							
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
					
				}
			}, null);
			
		}
		
		/**
		 * Requests "getcode" for the selected date without show=yes and only uses uinfo.sorce from
		 * the reply to update the displayed score.
		 */
		private void getDateCodeRoate(){
			
			
			sc.apiRequest("getcode", "date="+selecteddate, null, new sCommon.ApiRequestCallback() {
				
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
					
					if(jsonObject.optInt("error") == 0){
						
						
						System.out.println("loadDateCodeList");
						
						System.out.println(jsonObject);
						
						
						setUserSocre(jsonObject.optJSONObject("uinfo").optInt("sorce"));

					}
					
				}
			}, null);	
		}
		
		/**
		 * Fetches page codepage of "codeuserlist" for the selected date and appends its rows. It
		 * stores the pager for the last-item check, closes the refresh indicator, then has
		 * sCommon.autoListviewHeight recompute the list height from the adapter.
		 */
		private void loadDateCodeList(){
		
			sc.apiRequest("codeuserlist", "date="+selecteddate+"&page="+codepage, null, new sCommon.ApiRequestCallback() {
				
				@Override
				public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
					
					if(jsonObject.optInt("error") == 0){
						
						
						codepager = jsonObject.optJSONObject("pager");
						usercodelistview.onRefreshComplete();
						
						JSONArray jplist = jsonObject.optJSONArray("data");
						
						for (int i = 0; i < jplist.length(); i++) {
							
							
							usercodeListAdp.addItemLast(jplist.optJSONObject(i));
							
							
						}

						usercodeListAdp.notifyDataSetChanged();
						
						sCommon.autoListviewHeight(usercodelistview.getRefreshableView(), usercodeListAdp);
						
					}
					
				}
			}, null);
			
		}
		
		
		
		

	    /**
	     * 1-based page of the user code list, advanced by the last-item listener and reset to 1 on
	     * refresh and on a date change.
	     */
	    private int codepage = 1;
		protected JSONArray jplistdes;
		protected JSONObject codepager;
		protected userCodeListAdapter usercodeListAdp;
		/**
		 * Handles a tap on the date strip. It cancels pending delayed work, ignores entries
		 * flagged notselect (the next two days), stores the tapped date, recolors the cells and
		 * schedules loadCodeData plus a scroll after 100 ms.
		 */
		@SuppressLint("NewApi")
		private void showOnClickDateItem(AdapterView<?> parent, View view,
				int position){
			// 用户操作 昨天、前天、今天
			// 当日期大于当前日期时不可点
			
			if(myRunnable != null){
				
				
				// stopMyHandler clears every callback and message on the shared handler, not just
				// myRunnable.
				MyHandler.stopMyHandler();
			}


						HashMap<String, String> cinfo = codeDateAdp.getItem(position);
						
						
						
						// Selectable entries carry an empty string here; only the two future days
						// carry "yes".
						if(cinfo.get("notselect").equals("yes")){
							
							
							return;
							
						}
						

						
						selecteddate = cinfo.get("date");
						
						
						// Puts the tapped cell about three cells from the left edge. For example,
						// tapping position 10 gives 7 cells of 60 dp, converted to pixels;
						// positions below 3 give a negative offset.
						codeScrollLeft = (position-3)*DensityUtil.dip2px(this, 60);
						

						//选中背景色调不同
						
						int dcount = codeDateAdp.getCount();
						
						for(int i = 0; i < dcount; i++){

							HashMap<String, String> xinfo = codeDateAdp.getItem(i);
							
							// Every cell is cleared to transparent except the tapped one, unless
							// the tapped one was the entry marked select when the strip was built.
							// The "select" flags are not updated by taps.
							if(i == position && xinfo.get("select").equals("yes") == false){
								continue;
								
								
							}


							
							try {
								
								// getChildAt returns null for an index with no child view, and the
								// catch absorbs what that throws.
								parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
								
							} catch (Exception e) {
								
								e.printStackTrace();
							}
							
							
							
						}
						
						// The tapped cell gets the highlight after the loop, so it ends up
						// highlighted in every case.
						view.setBackgroundResource(R.color.whitesmoke);

						myRunnable = new Runnable() {

							@Override
							public void run() {


								loadCodeData();
								
								hscrollview.setScrollX(codeScrollLeft);

							}
						};	

						

						// Delays the reload and scroll by 100 ms.
						MyHandler.resumeMyHandler(myRunnable, 100);
						

						

					}
	    
	    private GridView codetabgv;
		private HorizontalScrollView hscrollview;
		private codeDateAdapter galleryboxAdp;
		/**
		 * Horizontal scroll offset in pixels, applied to hscrollview when the scheduled task runs.
		 */
		private int codeScrollLeft;
		private codeDateAdapter codeDateAdp;
		private String selecteddate = "";
		
		
		/**
		 * Builds 33 entries, one per 86400-second step, starting 30 days before now: indexes 0 to
		 * 29 are past days, 30 is today, and 31 and 32 are the next two days. Each entry holds
		 * unixtime, date, month, a day label, select and notselect.
		 */
		@SuppressLint("NewApi")
		private void loadDateList(){
		 
			
			
			//初始化数据

			codeDateAdp.datalist.clear();
			
			codeDateAdp.notifyDataSetChanged();

				
				// Times are in seconds, as the 24*3600 day step shows.
				long nowt = sCommon.time();
			
				int today = Integer.parseInt(sCommon.dateTime(nowt, "dd"));
				
				long times = nowt - (24*3600)*30;
				
				
				for (int i = 0; i < 33; i++) {

					
					HashMap<String, String> object = new HashMap<String, String>();
					
					object.put("unixtime", times+"");
					
					String date = sCommon.dateTime(times, "yyyy-MM-dd");
					
					object.put("date", date);
					
					String month = sCommon.getUpperNumber(Integer.parseInt(sCommon.dateTime(times, "MM")))+"月";
					
					object.put("month", month);
					
					int oday = Integer.parseInt(sCommon.dateTime(times, "dd"));
					
					
					String select = "no";
					
					String day = oday+"";
					
					String notselect = "";
					
					// Index 30 has times equal to nowt, so its day-of-month equals today and times
					// + 86400 > nowt, which labels it "今天".
					if(today == oday && times+(24*3600) > nowt){
						//今天
						
						day = "今天";
						

						
					}else{
						
						// The time bounds keep "昨天" to the single day just before now, whatever
						// its day-of-month.
						if(times+(24*3600) >= nowt && times < nowt){
							//昨天
							
							day = "昨天";
							
							
						}
						
						// Index 28 has times = nowt − 172800, so times + 172800 equals nowt and
						// times + 86400 < nowt, which labels it "前天".
						if(times+(24*3600)*2 >= nowt && times+(24*3600) < nowt){
							//前天
							
							day = "前天";
							
							
						}
						
						
						// Index 31 has times = nowt + 86400, so times > nowt and times − 86400
						// equals nowt; it becomes "明天" and is not selectable.
						if(times > nowt && times-(24*3600) <= nowt){
							//明天
							
							day = "明天";
							
							notselect = "yes";
							
						}
						
						// Index 32 has times = nowt + 172800, which is past nowt + 86400; it
						// becomes "后天" and is not selectable.
						if(times > nowt+(24*3600)){
							//后天
							
							day = "后天";
							
							notselect = "yes";
							
						}
						
						
					}
					
					
					// Marks the entry whose date string equals the stored selection.
					if(object.get("date").equals(selecteddate)){
						
						select = "yes";
						
					}
					
					object.put("day", day);
					
					object.put("select", select);
					
					
					object.put("notselect", notselect);
					

					codeDateAdp.addItemLast(object);
					
					codeDateAdp.notifyDataSetChanged();
					
					times += 3600*24;
					
				}
				
				
				// Sizes the grid to one 60 dp cell per entry, 33 in all.
				autoGridViewWidth(codetabgv,codeDateAdp);
				
				
				//计算每条数据的dpi数
				
				codeScrollLeft = DensityUtil.dip2px(this,60)*29;
				

				// 29 cells of 60 dp bring index 29, yesterday, to the left edge, so yesterday,
				// today and the two future days are in view.
				hscrollview.setScrollX(codeScrollLeft);
				
				myRunnable = new Runnable() {

					@Override
					public void run() {


						loadCodeData();
						
						hscrollview.setScrollX(codeScrollLeft);

					}
				};	

				

				// The scroll is applied again in the delayed task, after the grid has been laid
				// out at its new width.
				MyHandler.resumeMyHandler(myRunnable, 100);
			
		}
		  
		    /**
		     * Enters the lottery tab. The first call builds the date strip and finds the Lottery
		     * frame. Each call creates the wheel if missing, makes the wheel and the begin button
		     * pick a random stop place, adds the wheel centered in the frame and shows the stored
		     * score.
		     */
		    @SuppressLint("NewApi")
			private void startCricle() {
		    	
		        if(layout == null){
		        	
		        	loadDateList();
		        	
		            layout = (FrameLayout) findViewById(R.id.Lottery);
		            
		            
		        }

		        dazhuangpanbg = (ImageView) findViewById(R.id.dazhuangpanbg);
		        

		        if(random == null){
		            random = new Random();   
		        }
		        //动态加载  claert
		        if(claert == null){
		           
		        	// getWidth returns 0 until the background image has been laid out.
		        	claert = new Circleview(this,dazhuangpanbg.getWidth());

		        }
		        

		        claert.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                //随机生成位置
		                int place = random.nextInt(7);
		                Log.e("当前的位置",place+"");
		                claert.setStopPlace(place);
		                claert.setStopRoter(false);
		            }
		        });
		        
		        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); 
		        
		        // Full-size, centered params. The wheel is added on every call, and stopCricle
		        // removes it when the tab is left.
		        par.gravity = Gravity.CENTER;
		        
		        // 关键之处在这里
		        layout.addView(claert,par);
		        

		        if(gobtn == null){
		        	
		        	gobtn = (Button) findViewById(R.id.begin_btn);
		        }
		        

		        // Same handler as the wheel's, so tapping the wheel or the begin button has the
		        // same effect.
		        gobtn.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                //随机生成位置
		                int place = random.nextInt(7);
		                Log.e("当前的位置",place+"");
		                claert.setStopPlace(place);
		                claert.setStopRoter(false);
		            }
		        });
		        
		        setUserSocre(sc.getUserInfo().optInt("sorce"));
		        
		    }
		    
		    //移除
		    private void stopCricle() {
		        
		        // The wheel is removed before its reference is dropped so the next startCricle
		        // adds a new one; any exception, such as one from a wheel that was never built, is
		        // ignored.
		        try {

			        	claert.setOnClickListener(null);
						layout.removeView(claert);// 一定要先移除view、
			        	
			            gobtn.setOnClickListener(null);
			            
			            claert = null;
			        
				} catch (Exception e) {

				}

		      
		    }
		    
		//抽奖代码end

		/**
		 * 检测是否加载data
		 */
		private boolean checkIsLoadData() {

			return isLoadData;

		}

		/**
		 * 判断是否加载data
		 */
		private void setIsLoadData(boolean isload) {

			isLoadData = isload;

		}

		/**
		 * 绑定底部导航
		 */
		private void bindNav() {

			// Routes both nav buttons to onClick.
			for (int i = 0; i < nav.length; i++) {

				int j = nav[i];

				sc.aq.id(j).clicked(this);

			}

			// Preloads the active and inactive icons of both tabs into btnres.
			int[] navdrtop = {

			R.drawable.btn_cron_01, R.drawable.btn_lov_02,

			R.drawable.btn_cron_02, R.drawable.btn_lov_01 };

			for (int a : navdrtop) {

				Drawable draw_xx_01 = getResources().getDrawable(a);

				btnres.add(draw_xx_01);

			}

		}

	@Override
	protected void onDestroy() {

		// Unregisters the receiver before the activity is torn down.
		stopBroadCast();
		super.onDestroy();
	}
	
	private void startBroadCast(){
		//动态广播，捕捉收到提示监听
		if(receiveBroadCast == null){
			// Created and registered once; the null check makes repeated task taps harmless.
			receiveBroadCast = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			// Only broadcasts with exactly this action string reach the receiver.
			filter.addAction("qingke1229");
			registerReceiver(receiveBroadCast, filter);
		}
	}
	
	private void stopBroadCast(){
		
		if(receiveBroadCast != null){
			
			try {
				
				// The field is cleared only when unregistering succeeds; a failure is printed and
				// the reference is kept.
				unregisterReceiver(receiveBroadCast);
				receiveBroadCast = null; 
				
			} catch (Exception e) {

				e.printStackTrace();
			}      
		
			
			
		}
		
	} 
	
	
	private Button gobtn;

	/**
	 * Lays the grid out as a single row: the width is 60 dp times the item count, with one
	 * unstretched column per item, so the surrounding horizontal scroll view can scroll it. For 33
	 * dates this gives 1980 dp.
	 */
	@SuppressLint("NewApi")
	public void autoGridViewWidth(GridView gridView, ListAdapter listAdapter) {

		

		int total = listAdapter.getCount();

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.width = DensityUtil.dip2px(this, 60) * total; 

		System.out.println("params.width:" + params.width);

		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(total);

	}

	/**
	 * Holds one static Handler shared by every caller. It is created on the first getHandler call
	 * and bound to the Looper of that thread.
	 */
	public static class MyHandler {

		private static Handler handler;

		public static Handler getHandler() {

			if (handler == null) {

				handler = new Handler();

			}

			return handler;

		}

		/**
		 * 初始化定时器
		 */
		private static void initHandler(Runnable myRunnable) {

			getHandler();

			// Schedules the runnable with a fixed 1000 ms delay.
			handler.postDelayed(myRunnable, 1000);

		}

		/**
		 * 停止所有定时器
		 */
		public static void stopMyHandler() {

			getHandler();


			// A null token removes every pending callback and message on the shared handler.
			handler.removeCallbacksAndMessages(null);
		}

		/**
		 * 停止单个定时器
		 * 
		 * @param myRunnable
		 */
		public static void pauseMyHandler(Runnable myRunnable) {

			getHandler();

			// Removes only pending posts of this exact runnable instance.
			handler.removeCallbacks(myRunnable);
		}

		/**
		 * 取消暂停恢复定时器
		 * 
		 * @param myRunnable
		 */
		public static void resumeMyHandler(Runnable myRunnable, long resumeTime) {

			getHandler();


			// Posts the runnable again after resumeTime milliseconds; earlier posts of it are not
			// removed.
			handler.postDelayed(myRunnable, resumeTime);
		}
	}


}
