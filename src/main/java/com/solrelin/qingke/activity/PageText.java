/*
 * Shows one swipeable tab per category fetched from the "qingkegroup" API. Each tab holds a
 * pull-to-refresh list whose header has sliding ad images and a collapsible tips line. onCreate
 * binds the views and init requests the category config; its callback builds CateBean objects and
 * one page per category in setCateArray, then fills tab 0. Each tab selection runs
 * setListViewData, which sets up that tab's header, rebuilds the shared ad views and dots, and
 * loads page 1 through initData and loadData. Fields such as avdlist, hashmap, page, isLoadList,
 * codepager and myQKCircleAdapter are shared by all tabs and reset whenever a tab is filled.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.cls.ChildViewPager;
import com.solrelin.cls.PagerSlidingTabStrip;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.MyQKCircleAdapter;
import com.solrelin.qingke.adapter.MyTopBarAdapter;
import com.solrelin.qingke.bean.CateBean;
import com.solrelin.qingke.tagview.Tag;
import com.solrelin.qingke.tagview.TagListView;
import com.solrelin.qingke.tagview.TagView;
import com.solrelin.qingke.ui.MorePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageText extends BaseActivity implements View.OnClickListener {

	/**
	 * Index of the ad page shown in the current header pager. MyOnPageChangeListenerImpl sets it,
	 * a tab change resets it to 0, and the single-touch handler uses it to pick the ad link.
	 */
	private int CurrType=0;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager = null;
	private MyTopBarAdapter myTopBarAdapter = null;
	private List<View> viewList = new ArrayList<View>();
	private List<String> titleList =new ArrayList<String>();
	private List<CateBean> cateBeans = new ArrayList<CateBean>();
	private HashMap<Integer, List<View>> avdmap = new HashMap<Integer, List<View>>();
	private List<View> avdlist = new ArrayList<View>();
	private JSONArray catearray;
	private JSONArray cronInfo;
	/**
	 * Maps a tab position to its ad JSON array, or to null when it has no ads. setListViewData
	 * clears it first, so it only ever holds the tab being filled.
	 */
	private HashMap<Integer, JSONArray>hashmap = new HashMap<Integer, JSONArray>();
	private ImageView imageView = null;
	private List<Integer> advpagecount = new ArrayList<Integer>();
	/**
	 * Lets only one list request run at a time: loadData sets it before a request and the callback
	 * clears it. A tab change also resets it.
	 */
	private boolean isLoadList = false;
	/**
	 * Page number of the next list request; initData resets it to 1 and the scroll handler
	 * increments it.
	 */
	private int page = 1;
	private MyQKCircleAdapter myQKCircleAdapter = null;
	/**
	 * Dot indicators, one per ad view, rebuilt by initCirclePoint and recoloured by
	 * MyOnPageChangeListenerImpl.
	 */
	private ImageView[] imageViews;
	/**
	 * 0 while the tips text is collapsed, 1 while expanded.
	 */
	private int index = 0;
	private List<String> mTitleData = new ArrayList<String>();
	private LinearLayout right_btn;
	private MorePopWindow morePopWindow = null;
	private ImageView tubiao = null;
	private DisplayMetrics dm;
	/**
	 * True while the more-button is at its resting angle; Rotata flips it so that successive calls
	 * alternate between the two spins.
	 */
	private boolean mflag = true;
	/**
	 * Header view for each tab position, created once the first time that tab's list is set up and
	 * reused afterwards.
	 */
	private Map<Integer, View> headViewMap = new HashMap<Integer, View>();
	private Map<Integer, String> mColorData;
	private String homeTpis = null;
	/**
	 * Read from the config response and passed to the photo editor as an extra.
	 */
	private String postneedmoney ="";
	private View headview;
	private RelativeLayout paly_photo = null;
	private ImageButton back_btn = null;
	private sCommon sc;
	private TextView notgzhu_tv = null;
	private List<Integer> headviewlist = new ArrayList<Integer>();
	/**
	 * Position of the last selected tab; the header tap handler uses it to look up the ad array in
	 * hashmap.
	 */
	private int currentType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		sc = new sCommon(this);
		initView();
		init();
	}
	/**
	 * 初始化布局事件
	 */
	private void initView() {
		right_btn = (LinearLayout) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		paly_photo = (RelativeLayout) findViewById(R.id.paly_photo);
		paly_photo.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		tubiao = (ImageView) findViewById(R.id.tubiao);
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// The popup titles are rebuilt from cateBeans on every open, so they follow the tab order.
		// Opening rotates the arrow, and OnDismiss rotates it back.
		case R.id.right_btn://更多按钮
			Rotata();
			//title数据
			mTitleData.clear();
			for(int i =0;i<cateBeans.size();i++){
				mTitleData.add(cateBeans.get(i).getCateTitle());
			}
			// A new popup is built on each open; OnTagClick dismisses it through this field.
			morePopWindow = new MorePopWindow(PageText.this,mTitleData,R.color.text_change,R.drawable.xuanzefabu2,new OnTagClick(), new OnDismiss());
			morePopWindow.showPopupWindow(PageText.this, right_btn);
			break;
		case R.id.paly_photo:
			Intent intent = new Intent(this,EditPhotoActivity.class);
			intent.putExtra("postneedmoney",postneedmoney);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
		int	dex = data != null ? data.getIntExtra("success", 1) : 0;
			sc.log(data+"==================asdasdasd======"+dex);
		if(dex==1){
			pager.setCurrentItem(3);
		}
			break;

		default:
			break;
		}
	}
	/**
	 * 旋转动画效果
	 */
	public void Rotata() {
		RotateAnimation rotateAnimation =null;
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setFillAfter(true);
		animationSet.setFillEnabled(true);
		if(mflag){
			mflag = false;
			rotateAnimation = new RotateAnimation(0, 180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}else{
			mflag = true;
			rotateAnimation = new RotateAnimation(180, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		
		rotateAnimation.setDuration(500);
		animationSet.addAnimation(rotateAnimation);
		right_btn.startAnimation(animationSet);
	}
	public class OnTagClick implements TagListView.OnTagClickListener {
		@Override
		public void onTagClick(TagView tagView, Tag tag) {
			// The tag id is used directly as the pager position.
			pager.setCurrentItem(tag.getId());
			morePopWindow.dismiss();
			}
	}
	/*
	 * 菜单关闭监听
	 */
	public class OnDismiss implements	PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			Rotata();
		}
	}
	
	/**
	 * 刷新回调方法
	 */
	public void initfresh(final PullToRefreshListView listView,final String name,final String cat){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(listView, name, cat);
			}
		});
	}
	/**
	 * 调取分类列表信息
	 */
	private void init() {
		// The flag on sc is raised for this request and lowered first thing in its callback.
		sc.isReTurnAjax=true;
		sc.apiRequest("qingkegroup", "type=getcnf&order=vieworder", null,
				new sCommon.ApiRequestCallback() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						sc.isReTurnAjax=false;
						sCommon.log("轻客圈标题========"+json);
						if (json != null) {
							int error = json.optInt("error");
							if (error == 0) {
								// The config's data object carries categoryList, HomeTips,
								// postneedmoney and favneedmoney. favneedmoney is stored app-wide
								// in BaseApplication.payCount.
								catearray = json.optJSONObject("data")
										.optJSONArray("categoryList");
								homeTpis = json.optJSONObject("data").optString("HomeTips");
								postneedmoney = json.optJSONObject("data").optString("postneedmoney");
								BaseApplication.payCount = json.optJSONObject("data").optString("favneedmoney");
								// The more button only shows with five or more categories; with
								// four or fewer it is hidden.
								if(catearray.length()<=4){
									right_btn.setVisibility(View.GONE);
								}else{
									right_btn.setVisibility(View.VISIBLE);
								}
								setCateArray(catearray);
							} else {
								String message = json.optString("message");
								sc.alert(message);
							}
						}

					}

				}, "正在加载...");
	}
	
	/**
	 * 获取分类标题的所有信息
	 */
	public void setCateArray(JSONArray jsonArray) {
		// An empty array does nothing, leaving the pager without an adapter.
		if (jsonArray.length() > 0) {
			// Each category becomes a CateBean with its id, title, system name and ad array. The
			// system name later selects special handling in loadData.
			for (int i = 0; i < jsonArray.length(); i++) {
				CateBean cateBean = new CateBean();
				String title = jsonArray.optJSONObject(i).optString("categoryname");
				String name = jsonArray.optJSONObject(i).optString("systemname");
				int id = jsonArray.optJSONObject(i).optInt("categoryid");
				JSONArray jsonArray1 = jsonArray.optJSONObject(i).optJSONArray("adlist");

				cateBean.setCateId(id);
				cateBean.setCateTitle(title);
				cateBean.setAvdlist(jsonArray1);
				cateBean.setSystemname(name);
				cateBeans.add(cateBean);
			}
			for (CateBean cateBean : cateBeans) {
				titleList.add(cateBean.getCateTitle());
			}
			viewList.clear();
			LayoutInflater mInflater = getLayoutInflater();
			// Each tab gets its own inflated page, so each tab has its own list and empty-text
			// view.
			for (int i = 0; i < cateBeans.size(); i++) {
				View view = mInflater.inflate(R.layout.view_qingkegroup, null);	
				viewList.add(view);
			}
			myTopBarAdapter = new MyTopBarAdapter(viewList, titleList);
			pager.setAdapter(myTopBarAdapter);
			// The tab strip is bound only after the pager has its adapter, so it can read the
			// titles.
			tabs.setViewPager(pager);
			pager.setCurrentItem(0);
			setTabsValue();
			tabs.setOnPageChangeListener(new MyOnPageChangeListener());
			// Tab 0 is filled directly here, because the page listener is attached only after item
			// 0 is already current.
			setListViewData(0, cateBeans);
		}
	}

	/**
	 * 页面监听事件方法
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			CurrType = 0;
			isLoadList = false;
			//刷新页面数据方法初始化===选中条目监听
			setListViewData(arg0, cateBeans);
			currentType = arg0;
		}
	}

	/**
	 * 首页  头图的滑动方法
	 */
	public class MyOnPageChangeListenerImpl implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {	
		}

		@Override
		public void onPageSelected(int arg0) {
			sc.log(arg0+"=======================arg0========="+avdlist.size());
			for(int i =0;i<avdlist.size();i++){
				if(arg0!=i){
					imageViews[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_up);
				}else{
					imageViews[arg0].setBackgroundResource(R.drawable.ic_takephoto_default_dot_down);
				}
			}
			CurrType = arg0;
		}
	}
	
	/**
	 * 数据适配器
	 */
	PagerAdapter mPagerAdapter1 = new PagerAdapter(){
		@Override
		public int getCount() {
			return avdlist.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(avdlist.get(position));
		}
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(avdlist.get(position));
			return avdlist.get(position);
		}
	};

	/**
	 * 创建圆点  这个是给头图布局的
	 * @param group
	 * @param viewList
	 */
	private void initCirclePoint(ViewGroup group,List<View> viewList) {
		 imageViews = null;
		 group.removeAllViews();
		imageViews = new ImageView[viewList.size()];
		sc.log(viewList.size()+"=====画点画点========="+imageViews.length);
		for (int i = 0; i < imageViews.length; i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_down);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ic_takephoto_default_dot_up);
			}
			group.addView(imageViews[i]);
		}
	}
	/**
	 * 刷新页面数据方法
	 * @param position
	 * @param cateBeans2
	 */
	public void setListViewData(int position, List<CateBean> cateBeans2) {
		hashmap.clear();
		sc.log(viewList.size()+"===========================viewListviewList===="+String.valueOf(viewList.get(position)));
		View view = viewList.get(position);
		notgzhu_tv = (TextView) view.findViewById(R.id.notgzhu_tv);
		PullToRefreshListView mlist_view = (PullToRefreshListView) view.findViewById(R.id.mlist_view);
		final ListView listView = mlist_view.getRefreshableView();
		// 设置listview分割线 为0
		listView.setDividerHeight(0);
		// A list with no child views yet is treated as not set up, so the header is added only
		// then and remembered in headViewMap.
		if (listView.getChildCount() <= 0) {
			headview = getLayoutInflater().inflate(R.layout.activity_qingkegroup_head,null);
			listView.addHeaderView(headview);
			headViewMap.put(position, headview);
		}
		ChildViewPager viewPager = (ChildViewPager) headViewMap.get(position).findViewById(R.id.pager);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListenerImpl());
		// A single tap on the header pager opens the link of ad CurrType from the ad array stored
		// for tab currentType.
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
			
				sc.log(currentType+"============onSingleTouch===="+CurrType);
				
				String link = hashmap.get(currentType).optJSONObject(CurrType).optString("link");
				Intent intent = new Intent(PageText.this, webBrowers.class);
				intent.putExtra("url", link);
				startActivity(intent);
				
			}
		});
		RelativeLayout top_rl = (RelativeLayout) headViewMap.get(position).findViewById(R.id.top_rl);
		ViewGroup group = (ViewGroup) headViewMap.get(position).findViewById(R.id.viewGroup);
		//玩法文字
		final TextView intr_tv = (TextView) headViewMap.get(position).findViewById(R.id.intr_tv);
		// The tips text starts collapsed, as one line with a marquee that repeats without limit
		// (-1).
		intr_tv.setSingleLine(true);
		intr_tv.setMarqueeRepeatLimit(-1); 
		intr_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		final ImageView down_iv = (ImageView) headViewMap.get(position).findViewById(R.id.down_iv);
		// homeTpis comes from the config response, so every tab shows the same tips.
		intr_tv.setText("玩法："+homeTpis);
		index = 0;
		down_iv.setBackgroundResource(R.drawable.btn_more_arrow);
		down_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// index is one field shared by all tabs, and both the arrow and the text toggle it.
			// It is reset to collapsed each time a tab's header is set up, matching the text.
			if(index==0){
					index = 1;
					intr_tv.setSingleLine(false);
					down_iv.setBackgroundResource(R.drawable.btn_more_arrow_up);
				}else{
					index = 0;
					intr_tv.setSingleLine(true);
					intr_tv.setMarqueeRepeatLimit(-1); 
					intr_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					down_iv.setBackgroundResource(R.drawable.btn_more_arrow);
				}
			}
		});
		intr_tv.setLines(1);
		intr_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Same toggle as the arrow, so a tap on either the text or the arrow expands or
			// collapses it.
			if(index==0){
					index = 1;
					intr_tv.setSingleLine(false);
					down_iv.setBackgroundResource(R.drawable.btn_more_arrow_up);
				}else{
					index = 0;
					intr_tv.setSingleLine(true);
					intr_tv.setMarqueeRepeatLimit(-1); 
					intr_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					down_iv.setBackgroundResource(R.drawable.btn_more_arrow);
				}
			} 
		});
		
		// A tab with no ads stores null in hashmap and hides the ad area. For example, an empty
		// adlist hides top_rl and skips the block below.
		JSONArray jsonArray = cateBeans2.get(position).getAvdlist();
		if(jsonArray.length()==0){
			hashmap.put(position, null);
			top_rl.setVisibility(View.GONE);
		}else{
			hashmap.put(position, jsonArray);
			top_rl.setVisibility(View.VISIBLE);
		}
		try {
			if (jsonArray.length() > 0) {
				// avdlist is shared by all tabs. It is rebuilt here from this tab's ads, and
				// each header pager gets its own adapter over a copy of it, set after this call.
				setAvdImg(position, hashmap);
				sc.log("avdlist========="+avdlist.size());
				// Dots are drawn only for two or more ads; with a single ad, no dots are built.
				if (avdlist.size() > 0) {
					if(avdlist.size()>1){
						View view2 = headViewMap.get(position);
						ViewGroup viewGroup1 = (ViewGroup) view2.findViewById(R.id.viewGroup);
						initCirclePoint(viewGroup1,avdlist);
					}
					viewPager.setAdapter(new MyTopBarAdapter(new ArrayList<View>(avdlist), new ArrayList<String>()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new adapter per tab fill keeps rows from the previous tab out of this list; loadData
		// captures it for its callback.
		myQKCircleAdapter = new MyQKCircleAdapter(PageText.this, true);
		String systemname = cateBeans2.get(position).getSystemname();
		int categoryid = cateBeans2.get(position).getCateId();
		// initData loads page 1 now, and initfresh wires pull-to-refresh to the same category.
		initData(mlist_view,systemname,categoryid+"");
		initfresh(mlist_view,systemname,categoryid+"");
	}
	/**
	 * 这个方法设置头图模板图片
	 */
	private void setAvdImg(int position,HashMap<Integer, JSONArray> map) {
		sc.log(position+"====设置广告图==================="+map.size());
		if(map.size()>0){
		JSONArray jsg = map.get(position);
		avdlist.clear();
		if(jsg!=null){
			sc.log(position+"====设置广告图=111=================="+jsg.length());
			if(jsg.length()>0)
				for(int i=0;i<jsg.length();i++){
				View avdview = getLayoutInflater().inflate(R.layout.page_avd, null);
				avdlist.add(avdview);
			}
		}
		for (int i = 0; i < avdlist.size(); i++) {
			ImageView avd = (ImageView) avdlist.get(i).findViewById(R.id.avdimg);
			sc.aq.id(avd).image(map.get(position).optJSONObject(i).optString("url"),true,true);
			// Copied into a final local so that each click listener keeps its own ad's link.
			final String link = map.get(position).optJSONObject(i).optString("link");
			sc.aq.id(avd).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sc.log("=========================onClick22222");
				Intent intent = new Intent(PageText.this,webBrowers.class);
				intent.putExtra("url", link);
				startActivity(intent);
				}
			});
		}
	  }
	}
	
	//设置TABS的样式
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线的颜色
		tabs.setDividerColor(0);
		// An underline height of 0 dip hides the line under the tab strip.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#000000"));
		// The indicator and the selected title share the same black colour.
		tabs.setSelectedTextColor(Color.parseColor("#000000"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
		// 设置Tab背景
		tabs.setBackgroundResource(R.color.white);
	}
	
/**
 * Pager info from the latest page-1 response; the scroll handler reads its pagecount to decide
 * whether more pages exist.
 */
private JSONObject codepager;
/**
 * 列表接口
 */
private void initData(final PullToRefreshListView listView,final String catname,
		final String categoryid) {
	// Sets the adapter, installs the load-more scroll listener, and starts over at page 1.
	sc.log("====================列表接口=========="+"initData----"+catname);
	listView.setAdapter(myQKCircleAdapter);
	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Load-more needs at least 10 rows, the last visible row within 2 of the end, and a
			// further page. For example, with totalItemCount 12, firstVisibleItem 5 and
			// visibleItemCount 6, 11 ≥ 10 holds; with pagecount 3 and page 1, page becomes 2 and
			// loads.
			if (totalItemCount > 0 && codepager!=null) {
				int pagecount = 	codepager.optInt("pagecount");
				// 滚动加载更多项目列表
				if (totalItemCount>=10&&firstVisibleItem + visibleItemCount >= totalItemCount - 2&&pagecount>1&&page+1<=pagecount) {
					if (!isLoadList) {
							page++;
							loadData(listView,catname,categoryid);
						}
					}
				}
			}
		});
	// Resetting the page here makes both a first load and a pull-to-refresh start at page 1.
	page=1;
	this.loadData(listView,catname,categoryid);
}
/**
 * 加载各个列表信息的 加载数据
 */
public void loadData(final PullToRefreshListView listView,final String catname,String categoryid){
	sc.log("loadData===================="+isLoadList);
	if (!isLoadList) {
		isLoadList = true;
		// The adapter, empty-text view and page are captured at request time, so a late response
		// writes into the tab that asked for it.
		final MyQKCircleAdapter adapter = myQKCircleAdapter;
		final TextView emptyTv = notgzhu_tv;
		final int reqPage = page;
		String msgtips = "正在加载轻客圈列表...";
		// The loading message is shown only for page 1; later pages load without one.
		if (page > 1) {
			msgtips = null;
		}
		 
		// For "near", the longitude and latitude are appended to the cat parameter as x and y, for
		// example "5" becomes "5&x=…&y=…". The distance flag is set only when the latitude is
		// positive.
		if(catname.equals("near")){//附近url
			categoryid = categoryid+"&x="+BaseApplication.myLongitude+"&y="+BaseApplication.myLatitude;
			
			if(BaseApplication.myLatitude>0){
				BaseApplication.isxsdisstans = true;
			}else{
				BaseApplication.isxsdisstans = false;
			} 
			
		}else{
			BaseApplication.isxsdisstans = false;
		}
		
		sc.log(catname+"======================轻客圈dili====="+categoryid);
		
		sc.log("正在加载第" + page + "页");
		sc.apiRequest("qingkegroup", "type=index&page="+page+"&cat="+categoryid, null, new sCommon.ApiRequestCallback() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// The guard is cleared and the refresh spinner stopped before parsing, so a
					// null or error response still lets the next request run.
					isLoadList = false;
					listView.onRefreshComplete();
					System.out.println("轻客圈24小时===================="+json);
					if (json!=null) {
						int error = json.optInt("error");
						if (error==0) {
							// A page-1 response replaces codepager and empties the adapter before
							// new rows are added.
							if (reqPage==1) {
								codepager = json.optJSONObject("pager");
								adapter.clearItem();
								adapter.notifyDataSetChanged();
							}
							cronInfo = json.optJSONArray("data");
							if (cronInfo.length() > 0) {
								// The latest rows are saved as a string under "qingkegroup" in
								// sc.pre. Rows are added one by one, so an item that throws is
								// skipped and the rest still load.
								sc.pre.edit().putString("qingkegroup",cronInfo.toString()).commit();
								for (int i = 0; i < cronInfo.length(); i++) {
									try {
										adapter.addItem(cronInfo.optJSONObject(i));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								// emptyTv points at the view of the tab that made this
								// request.
								emptyTv.setVisibility(View.GONE);
							}else{
								listView.onRefreshComplete();
								// Only "near" and "follow" get their own empty text. For other
								// categories, emptyTv keeps whatever text it already shows.
								if("near".equals(catname)){//附近
									emptyTv.setText("您附近还没人发布过轻客圈");
								}else if("follow".equals(catname)){//关注
									emptyTv.setText("您目前还没有关注过任何人");
								}
								emptyTv.setVisibility(View.VISIBLE);
							}
						}else {
							// A non-zero error shows the server's message and leaves the list as
							// it was.
							String message = json.optString("message");
							sc.alert(message);
						}
					}
				
				}}, msgtips);
		}
	}
}
