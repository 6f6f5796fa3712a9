/*
 * Runs a daily prize-wheel screen with a date bar, the selected day's prize summary and a list of
 * winners. At start-up and on each date change, year/month/day are rebuilt into selecteddate by
 * showSelectDate, then loadCodeData fetches that day's prize config and chains into
 * loadDateCodeList for the winner list. Pressing the spin button on today's date calls
 * getDateCodeRoate. Its result (okcodeid, okid, codeJson, Jsondata) drives goToRoate's animation,
 * and the animation's end opens showModalDialog. That dialog either forfeits the prize through
 * notJustJP or submits claim details through closeMdialogOK; both post to "postusercode" and then
 * reload the list.
 */
package com.solrelin.qingke;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.android.cricle.Circleview;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.RLScrollView;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.cls.sCommon.ApiRequestCallback;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoatePage extends myTabContentActivity implements OnClickListener {
	public sCommon sc = null;
	private Button gobtn = null;
	private Random random = null;
	private FrameLayout layout = null;

	/**
	 * Current date as yyyy-MM-dd; every API call in this screen sends it, and showSelectDate
	 * overwrites it from year/month/day.
	 */
	private String selecteddate = "";
	/**
	 * Page number sent to "codeuserlist"; reset to 1 before every reload.
	 */
	private int codepage = 1;
	protected ListView usercodelistview = null;
	private JSONObject jpinfo = null;
	private String sstime = "2015-02-10";
	TextView[] desar = { null, null, null };
	private boolean isreload = false;
	/**
	 * Guard held true while a "codeuserlist" request is in flight, so loadDateCodeList skips
	 * overlapping calls.
	 */
	private boolean isLoadCodeList = false;
	private int viewDateWidth = 60;
	private float splitwidnum = (float) 2.5000;
	/**
	 * Prize id from the last spin; it sets the wheel's stop angle and chooses which result dialog
	 * appears.
	 */
	private int okcodeid = 0;
	/**
	 * Claim form values posted to "postusercode"; as a field it keeps entries from earlier
	 * submissions.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Name used to prefill the claim form; receiverNotifyUpdate fills it from the stored user
	 * info.
	 */
	private String realname = "";
	private Button btn_next_date, btn_show_date, btn_prev_date, btn_goto_today;
	private Button click_view_more;
	private boolean isShowTop = true;

	private int topHeight = 0;
	private int listViewHeight = 0;
	private int cenboxHeight = 0;
	private LinearLayout center_box;
	private boolean isLoadPageEnd = true;
	/**
	 * Selected date parts; month is 0-based as in Calendar and DatePicker, and showSelectDate adds
	 * 1 when formatting.
	 */
	private int year, month, day;
	private View header = null;
	private View footer = null;
	private String today = ""; // 今日日期显示yyyy-MM-dd
	private RelativeLayout glistviewbox;
	private TextView userclisttips;
	private TextView mychance;
	TextView roate_top_left_tips, roate_top_right_tips, mybouns_plus;
	TextView day_price;
	LinearLayout roate_top_right_box;
	protected JSONObject codepager;
	private Runnable myRunnable;
	private int lastSelectIndex;
	private LinearLayout rtopbox;
	private RLScrollView scrollview;
	Circleview view;

	private LinkedList<JSONObject> oldata = new LinkedList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roate_lay);
		sc = new sCommon(this);
		// today is fixed for the activity's lifetime, so the "today" checks compare against the
		// date at creation.
		today = selecteddate = sc.getDateTime(false);
		sc.log("selecteddate:" + selecteddate);
		// 列表view
		header = this.getLayoutInflater().inflate(R.layout.roate_lay_header,
				null);
		footer = this.getLayoutInflater().inflate(R.layout.roate_lay_footer,
				null);
		usercodelistview = (ListView) findViewById(R.id.usercodelistview);
		usercodeListAdp = new userCodeListAdapter(this);
		// Positions are shifted by one because the header view added in roate_init takes position
		// 0; a click on the footer gives position - 1 equal to the adapter count and is ignored.
		usercodelistview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sc.log("OnItemClick position :" + position);
				if (position - 1 >= usercodeListAdp.getCount()) {
					return;
				}
				JSONObject cinfo = usercodeListAdp.getItem(position - 1);
				String logtype = cinfo.optString("logtype");
				// Rows without a logtype open the code detail screen by row id; rows with one open
				// their gotourl in the in-app browser.
				if (logtype == null || logtype.trim().isEmpty()) {
					Intent intent = new Intent(RoatePage.this,
							ShowCodeInfo.class);
					intent.putExtra("id", (long) id);
					startActivity(intent);
					// The row id is sent as the event value; it goes through a string to make an
					// Integer, so an id beyond int range would throw here.
					MobclickAgent.onEvent(RoatePage.this, "RoateCodeLogView",
							Integer.valueOf("" + id));
				} else {
					Intent intent = new Intent(RoatePage.this, webBrowers.class);
					intent.putExtra("url", cinfo.optString("gotourl"));
					startActivity(intent);
				}

			}
		});
		// Must run after the adapter is created, since roate_init attaches it to the list.
		roate_init();

	}

	public void roate_init() {
		// The three TextViews hold the first three prize descriptions that loadCodeData fills in.
		this.desar[0] = (TextView) this.header.findViewById(R.id.des_1);
		this.desar[1] = (TextView) this.header.findViewById(R.id.des_2);
		this.desar[2] = (TextView) this.header.findViewById(R.id.des_3);
		this.userclisttips = (TextView) this.header
				.findViewById(R.id.userclisttips);
		this.mychance = (TextView) this.header.findViewById(R.id.mychance);
		this.day_price = (TextView) this.header.findViewById(R.id.day_price);
		this.roate_top_left_tips = (TextView) this.header
				.findViewById(R.id.roate_top_left_tips);
		this.roate_top_right_tips = (TextView) this.header
				.findViewById(R.id.roate_top_right_tips);
		this.mybouns_plus = (TextView) this.header
				.findViewById(R.id.mybouns_plus);
		this.roate_top_right_box = (LinearLayout) this.header
				.findViewById(R.id.roate_top_right_box);

		this.gobtn = (Button) this.header.findViewById(R.id.begin_btn);
		this.btn_next_date = (Button) this.findViewById(R.id.btn_next_date);
		this.btn_show_date = (Button) this.findViewById(R.id.btn_show_date);
		this.btn_prev_date = (Button) this.findViewById(R.id.btn_prev_date);
		this.btn_goto_today = (Button) this.findViewById(R.id.btn_goto_today);
		this.btn_next_date.setOnClickListener(this);
		this.btn_show_date.setOnClickListener(this);
		this.btn_prev_date.setOnClickListener(this);
		this.btn_goto_today.setOnClickListener(this);
		// The "go to today" button stays hidden until showSelectDate selects a day other than
		// today.
		this.btn_goto_today.setVisibility(View.GONE);
		// The "view more" footer button stays hidden until loadDateCodeList returns at least one
		// row.
		this.click_view_more=(Button)footer.findViewById(R.id.click_view_more);
		this.click_view_more.setVisibility(View.GONE);
		this.click_view_more.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(RoatePage.this,userCodeList.class);
				intent.putExtra("selecteddate", selecteddate);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, 0);// 底部切换效果
				MobclickAgent.onEvent(RoatePage.this, "showMoreCodeListLog",selecteddate);
			}
		});

		usercodeListAdp.notifyDataSetChanged();
		// Header and footer are added before setAdapter, so the list's position numbering includes
		// them, as onItemClick expects.
		usercodelistview.addHeaderView(this.header);
		usercodelistview.addFooterView(this.footer);
		usercodelistview.setAdapter(usercodeListAdp);
		// Posting with a short delay lets startCricle and the user-info refresh run after
		// roate_init returns and the list is set up.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startCricle();
				sc.updateUserInfo();
			}
		}, 100);

		// Seeds year/month/day with the current date; showSelectDate(true) then formats them and
		// starts the first data load.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期

		year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		month = mycalendar.get(Calendar.MONTH);// 获取这个月
		day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这天

		showSelectDate(true);
		// Shows the cached score at once; receiverNotifyUpdate and getDateCodeRoate refresh it
		// later.
		this.setUserSocre(sc.getUserInfo().optInt("socre"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev_date:
			// Steps back one day by subtracting 24 * 3600 from the parsed time and formatting it
			// again. sc.stringToTime and sc.dateTime must therefore share a unit in which 86400 is
			// one day.
			long times = sc.stringToTime(this.selecteddate, "yyyy-MM-dd");
			times -= 24 * 3600;
			selecteddate = sc.dateTime(times, "yyyy-MM-dd");
			String[] ar = this.selecteddate.split("-");
			year = Integer.parseInt(ar[0]);
			// Subtracting 1 returns to Calendar's 0-based month, because showSelectDate adds 1
			// back.
			month = Integer.parseInt(ar[1]) - 1;
			day = Integer.parseInt(ar[2]);
			showSelectDate(true);
			MobclickAgent.onEvent(RoatePage.this, "prevDate", selecteddate);
			break;
		case R.id.btn_show_date:
			DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
					year, month, day);
			
			// Caps the picker at the current moment so a future date cannot be chosen.
			dpd.getDatePicker().setMaxDate(new Date().getTime());
			
			dpd.show();
			// Keeps the soft keyboard closed while the date dialog is open.
			dpd.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			MobclickAgent.onEvent(RoatePage.this, "showDate", selecteddate);
			break;
		case R.id.btn_goto_today:

			// Goes back to the date captured in onCreate, not the device's current date.
			selecteddate = today;
			String[] ar3 = this.selecteddate.split("-");
			year = Integer.parseInt(ar3[0]);
			month = Integer.parseInt(ar3[1]) - 1;
			day = Integer.parseInt(ar3[2]);
			showSelectDate(true);
			MobclickAgent.onEvent(RoatePage.this, "gotoToDay", selecteddate);
			break;
		case R.id.btn_next_date:
			long times2 = sc.stringToTime(this.selecteddate, "yyyy-MM-dd");
			// Mirrors the previous-day case; showSelectDate disables this button when the result
			// is today, so it cannot step past today.
			times2 += 24 * 3600;
			selecteddate = sc.dateTime(times2, "yyyy-MM-dd");
			String[] ar2 = this.selecteddate.split("-");
			year = Integer.parseInt(ar2[0]);
			month = Integer.parseInt(ar2[1]) - 1;
			day = Integer.parseInt(ar2[2]);
			showSelectDate(true);
			MobclickAgent.onEvent(RoatePage.this, "nextDate", selecteddate);
			break;
		}
	}

	/**
	 * Formats year/month/day as zero-padded yyyy-MM-dd. For example, year 2015, month 1 and day 5
	 * give "2015-02-05".
	 */
	public void showSelectDate(boolean isRefish) {
		// 设置日期格式
		selecteddate = year + "-";
		if (month + 1 <= 9) {
			selecteddate += ("0" + (month + 1));
		} else {
			selecteddate += "" + (month + 1);
		}

		if (day <= 9) {
			selecteddate += ("-0" + day);
		} else {
			selecteddate += "-" + day;
		}
		// Any day other than today shows the weekday, reveals the "go to today" button and enables
		// the next-day button; today shows "今天" and turns both off.
		if (!today.equals(selecteddate)) {
			String week = sc.dateTime(
					sc.stringToTime(selecteddate, "yyyy-MM-dd"), "EEE");
			this.btn_show_date.setText(day + "\n" + week);
			this.btn_goto_today.setVisibility(View.VISIBLE);
			this.btn_next_date.setEnabled(true);

		} else {
			this.btn_show_date.setText(day + "\n今天");
			this.btn_goto_today.setVisibility(View.GONE);
			this.btn_next_date.setEnabled(false);
		}
		SpannableStringBuilder strp=new SpannableStringBuilder(this.btn_show_date.getText());
		// Enlarges only the day digits at the start of the button text: two characters for days 10
		// to 31, one for days 1 to 9.
		if(day>9){
			strp.setSpan(new RelativeSizeSpan(1.5f),0,2 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			strp.setSpan(new RelativeSizeSpan(1.5f),0,1 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		this.btn_show_date.setText(strp);
		
		// Passing false updates the button only, without calling the API.
		if (isRefish)
			this.loadCodeData();
	}

	// =============日期对话框==========================
	private OnDateSetListener Datelistener = new OnDateSetListener() {

		public void onDateSet(final DatePicker view, final int myyear,
				final int monthOfYear, final int dayOfMonth) {
			// The picker delivers a 0-based month, matching how month is stored.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;

			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			showSelectDate(true);
		}
	};

	@Override
	public void onFocusNotify(final Boolean isFcous, final int thisindex) {
		super.onFocusNotify(isFcous, thisindex);
		if (isFcous) {
			sc.updateUserInfo();
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void setUserSocre(final int socre) {
		// The score is shown as a plain number in the header's chance field.
		this.mychance.setText("" + socre);
	}

	// 加载当天的抽奖数据
	private void loadCodeData() {
		// show=yes marks this "getcode" call as a read of the day's config. The spin request in
		// getDateCodeRoate uses the same endpoint without it.
		this.sc.apiRequest("getcode", "date=" + this.selecteddate + "&show=yes",
				null, new ApiRequestCallback() {
					@Override
					public void callback(final String url, final JSONObject jsonObject,
							final AjaxStatus status) {
						System.out.println("loadCodeData jsonObject:"
								+ jsonObject.toString());
						if (jsonObject.optInt("error") == 0) {
							JSONArray jplistArr = jsonObject.optJSONArray("data");
							jpinfo = jsonObject.optJSONObject("startconfig");

							long jjze = 0;
							// Reads exactly three prize entries, one for each desar slot. The
							// total is the sum of m * me over them; for example, entries (100, 2),
							// (50, 4) and (10, 10) give 200 + 200 + 100 = 500.
							for (int i = 0; i < desar.length; i++) {
								TextView textView = desar[i];
								JSONObject jinfo = jplistArr
										.optJSONObject(i);
								textView.setText("●" + jinfo.optString("des"));
								jjze += jinfo.optLong("m")
										* jinfo.optLong("me");
							}
							// For today, the server's daymoney is shown as the main figure along
							// with the chance count. For other days, the computed total is shown,
							// and daymoney moves to the right-hand box.
							if (selecteddate.equals(sc.getDateTime(false))) {
								sstime = jpinfo.optString("startdate");
								System.out.println("sstime: " + sstime);
								day_price.setText(jpinfo
										.optString("daymoney"));
								roate_top_left_tips.setText("今日奖金");
								mychance.setVisibility(View.VISIBLE);
								roate_top_right_box.setVisibility(View.GONE);
							} else {
								day_price.setText("" + jjze);
								roate_top_left_tips.setText("今日奖金");
								mychance.setVisibility(View.GONE);
								roate_top_right_box.setVisibility(View.VISIBLE);
								mybouns_plus.setText(jpinfo
										.optString("daymoney"));
							}
							// Restarts paging and empties the adapter before fetching the winner
							// list for the new date.
							codepage = 1;
							usercodeListAdp.clearItem();
							isreload = true;
							loadDateCodeList();
						}
					}

				}, "数据加载中...");
	}

	private JSONObject Jsondata;
	private JSONObject codeJson;

	// 抽奖API
	private void getDateCodeRoate() {
		// Performs the spin: the response carries the won code, whose id becomes okcodeid and
		// whose okid identifies the record later claimed or deleted.
		this.sc.apiRequest("getcode", "date=" + this.selecteddate, null,
				new ApiRequestCallback() {
					public void callback(final String url,
							final JSONObject jsonObject, final AjaxStatus status) {
						if (jsonObject.optInt("error") == 0) {
							System.out.println("loadDateCodeList");
							System.out.println(jsonObject);
							Jsondata = jsonObject;
							codeJson = jsonObject.optJSONObject("data")
									.optJSONObject("code");
							JSONObject uinfo = jsonObject.optJSONObject(
									"data").optJSONObject("uinfo");
							okcodeid = codeJson.optInt("id");
							okid = codeJson.optInt("okid");
							// okcodeid is passed as the level, so it picks the wheel's stop angle
							// in getRoateRouter.
							goToRoate(okcodeid);
							MobclickAgent.onEvent(RoatePage.this,
									"GoToRoateEnd", okcodeid);
							// The returned user info refreshes the shown score and is stored
							// locally so later dialogs read the updated values.
							if (uinfo != null) {
								setUserSocre(uinfo.optInt("socre"));
								sc.modifyLocalUserInfo(uinfo);
							} else {
								sc.alert("Uinfo信息显示错误～");
							}

						}
					}

				}, "正在连接抽奖服务器...");
	}

	protected JSONObject jplistdes;
	protected userCodeListAdapter usercodeListAdp;

	// 获得所选日期的中奖名单API
	private void loadDateCodeList() {
		if (!this.isLoadCodeList) {
			this.isLoadCodeList = true; // 防止出现重复加载
			this.sc.apiRequest("codeuserlist", "date=" + this.selecteddate
					+ "&page=" + this.codepage, null,
					new ApiRequestCallback() {
						public void callback(final String url,
								final JSONObject jsonObject, final AjaxStatus status) {
							// The flag is cleared on every response, including errors, so a later
							// call can fetch again.
							isLoadCodeList = false;
							System.out.println("send url:" + url);

							if (jsonObject.optInt("error") == 0) {
								// Each successful response replaces the adapter's contents, so
								// only the rows of the requested page are shown.
								usercodeListAdp.datalist.clear();
								usercodeListAdp.notifyDataSetChanged();
								System.out.println(jsonObject);

								// Pager info is kept only from the first page.
								if (codepage == 1)
									codepager = jsonObject
											.optJSONObject("pager");
								JSONArray data = jsonObject
										.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									usercodeListAdp.addItemLast(data
											.optJSONObject(i));
								}
								usercodeListAdp.notifyDataSetChanged();
								// An empty result shows the "no list" view and hides the "view
								// more" button; any rows reverse both.
								if (usercodeListAdp.getCount() > 0) {
									sc.aq.id(R.id.nolistshow).gone();
									click_view_more.setVisibility(View.VISIBLE);
								} else {
									sc.aq.id(R.id.nolistshow).visible();
									click_view_more.setVisibility(View.GONE);
								}

							}
						}

					}, "数据加载中...");
		}

	}

	private void startCricle() {
		// Lazily looks up the wheel container and registers the spin listener once. random doubles
		// as the "already set up" flag, and stopCricle clears it so the next call registers again.
		if (layout == null) {
			layout = (FrameLayout) findViewById(R.id.Lottery);
		}

		if (random == null) {
			random = new Random();
			this.gobtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Spinning is allowed only when today is selected; other dates get a warning
					// dialog.
					if (!selecteddate.equals(sc.getDateTime(false))) {
						SweetAlertDialog pD = sc.MessageBox(
								getString(R.string.msgtitle), "呀，Go不了啊，要去今天页面才能抽奖哦",
								SweetAlertDialog.WARNING_TYPE);
						pD.show();
						pD.showTitle(false);
						MobclickAgent.onEvent(RoatePage.this, "NotGoRoate",
								selecteddate);
					} else {
						// The button is disabled before the request so repeated taps cannot start
						// a second spin; receiverNotifyUpdate enables it again on network or
						// server errors.
						gobtn.setEnabled(false);
						getDateCodeRoate();
						MobclickAgent.onEvent(RoatePage.this,
								"GoToRoateIng", selecteddate);
					}
				}
			});
		}
	}

	private void goStop() {
		// Clearing the animation removes the filled-after end state, so the button drops back to
		// its unrotated look.
		gobtn.clearAnimation();
	}

	/**
	 * Maps a prize level to a random stop angle in degrees from a range fixed for that level.
	 * Level 0 is first replaced by a random level from sc.randomInt(4, 6), and a level outside 1
	 * to 6 gives 0.
	 */
	private float getRoateRouter(int level) {
		float roter = 0;
		if (level == 0) {
			level = sc.randomInt(4, 6);
		}
		switch (level) {
		case 1:
			roter = sc.randomInt(15, 55);
			break;
		case 2:
			roter = sc.randomInt(245, 290);
			break;
		case 3:
			roter = sc.randomInt(135, 165);
			break;
		case 4:
			roter = sc.randomInt(190, 230);
			break;
		case 5:
			roter = sc.randomInt(65, 100);
			break;
		case 6:
			roter = sc.randomInt(315, 355);
			break;
		}
		return roter;
	}

	public void showGetCodeResult() {
		showModalDialog();
	}

	private void goToRoate(int level) {
		float gotor = this.getRoateRouter(level);
		sc.log("level:" + level + " getRoateRouter : " + gotor);
		// Adds eight full turns before the stop angle; for example, a stop angle of 30 becomes 30
		// + 2880 = 2910 degrees.
		gotor += 8 * 360; // 在此加圈数
		RotateAnimation operatingAnim;
		// Type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots turn the button about its own
		// centre.
		operatingAnim = new RotateAnimation(0.0F, gotor, 1, 0.5F, 1, 0.5F);
		DecelerateInterpolator lin = new DecelerateInterpolator();
		this.goStop();
		// Resets the view's own rotation so the animation always starts from 0 degrees.
		this.gobtn.setRotation(0.0F);
		operatingAnim.setFillBefore(true);
		operatingAnim.setFillEnabled(true);
		operatingAnim.setRepeatCount(0);
		// fillAfter keeps the button at its final angle after the 5.5 s decelerating spin, until
		// goStop clears it.
		operatingAnim.setFillAfter(true);
		operatingAnim.setDuration(5500L);
		operatingAnim.setInterpolator(lin);
		operatingAnim.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(final Animation animation) {
				gobtn.setEnabled(false);
			}

			public void onAnimationRepeat(final Animation animation) {
				gobtn.setEnabled(false);
			}

			public void onAnimationEnd(final Animation animation) {
				// The result dialog opens only when the spin has finished, using codeJson and
				// okcodeid saved by getDateCodeRoate.
				showGetCodeResult();
				gobtn.setEnabled(true);
			}
		});
		this.gobtn.startAnimation(operatingAnim);
	}

	private void stopCricle() {
		try {
			// Clearing random lets the next startCricle call register the spin listener again.
			random = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees the image cache held by the AQuery bitmap callback when the system reports low
		// memory.
		BitmapAjaxCallback.clearCache(); // 特殊情况下内存不足时，清除缓存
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

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	private modalDialog mdialog;
	private int okid;

	private void showModalDialog() {
		JSONObject uinfo = sc.getUserInfo();
		// A user with an empty nickname is asked to log in with WeChat before claiming; cancelling
		// forfeits the prize through notJustJP.
		if (uinfo.optString("nickname").equals("")) {
			this.mdialog = new modalDialog(this, R.style.alert_dialog,
					R.layout.level2_modal_dialog);
			this.mdialog
					.setTitleText("恭喜你获得" + codeJson.optString("t"));
			this.mdialog
					.setContentText("\n\n哇，" + codeJson.optString("t") + "，请您登录后领奖\n\n");
			this.mdialog.show();
			this.mdialog.setCancelText("放弃领奖");
			this.mdialog
					.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
						@Override
						public void onClick(final modalDialog mdialog) {
							mdialog.dismiss();
							notJustJP();
						}
					});
			this.mdialog.setConfirmText("微信登录");
			this.mdialog
					.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
						@Override
						public void onClick(final modalDialog mdialog) {
							mdialog.dismiss();
							// 微信登录
							sc.weixinAuth();
						}
					});
		} else {
			// Codes 1 to 3 open the claim form dialog. Any other code shows the server's message
			// as a no-prize notice, and closing it resets and re-enables the spin button.
			switch (this.okcodeid) {
			case 1:
			case 2:
			case 3:
				this.mdialog = new modalDialog(this, R.style.alert_dialog,
						R.layout.level1_modal_dialog);
				this.mdialog.setTitleText("恭喜你获得" + codeJson.optString("t"));
				this.mdialog.show();
				// closeMdialogOK runs after show() because it reads the dialog window's views to
				// prefill the form.
				this.mdialog.onCreateEnd();
				this.closeMdialogOK();
				break;
			default:
				SweetAlertDialog pd = new SweetAlertDialog(this,
						SweetAlertDialog.NORMAL_TYPE);
				pd.setTitleText("未中奖");
				pd.setContentText(this.Jsondata.optString("message"));
				pd.show();
				pd.showTitle(false);
				pd.setConfirmClickListener(new OnSweetClickListener() {
					public void onClick(final SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						goStop();
						gobtn.setRotation(0.0F);
						gobtn.setEnabled(true);
					}
				});
				break;
			}
			// Refreshes user info after any logged-in result so the score and profile match the
			// server.
			sc.updateUserInfo();
		}
	}

	/**
	 * Forfeits the current prize by posting isdel=yes for okid. On success it shows the server
	 * message and reloads page 1 of the winner list after 500 ms.
	 */
	private void notJustJP() {
		Map<String, String> par = new HashMap<String, String>();
		par.put("isdel", "yes");
		this.sc.apiRequest("postusercode", "id=" + okid, par,
				new ApiRequestCallback() {
					public void callback(final String url,
							final JSONObject json, final AjaxStatus status) {
						int error = json.optInt("error");
						if (error == 0) {
							SweetAlertDialog pd = new SweetAlertDialog(
									RoatePage.this,
									SweetAlertDialog.SUCCESS_TYPE);
							pd.setContentText(json.optString("message"));
							pd.show();
							pd.showTitle(false);
							codepage = 1;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									loadDateCodeList();
								}
							}, 500);

						}
					}

				}, "正在请求");
	}

	private void closeMdialogOK() {
		// The dialog cannot be closed with Back, so the user must choose between claiming and
		// forfeiting.
		this.mdialog.setCancelable(false);
		View mV = this.mdialog.getWindow().getDecorView();
		final JSONObject uinfo = sc.getUserInfo();
		switch (this.okcodeid) {
		case 1:
		case 2:
		case 3:
			EditText realnameEditText = (EditText) mV
					.findViewById(R.id.realname);
			EditText alipayidEditText = (EditText) mV
					.findViewById(R.id.alipayid);
			realnameEditText.setText(this.realname);
			alipayidEditText.setText(uinfo.optString("alipayid"));
			// Input rows are hidden for values already known; a known alipay id also changes the
			// prompt to a simple claim choice.
			if (!this.realname.equals("")) {
				LinearLayout lb = (LinearLayout) mV
						.findViewById(R.id.realname_box);
				lb.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(uinfo.optString("alipayid"))) {
				LinearLayout lb = (LinearLayout) mV
						.findViewById(R.id.alipayid_box);
				lb.setVisibility(View.GONE);
				TextView messageTextView = (TextView) mV
						.findViewById(R.id.message);
				messageTextView.setText("请在下方选择是否领奖～");
			}
			break;

		}
		this.mdialog.setTitleAble(false);
		this.mdialog
				.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
					@Override
					public void onClick(final modalDialog mdialog) {
						mdialog.dismiss();
						notJustJP();
					}
				});
		this.mdialog
				.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
					@Override
					public void onClick(final modalDialog mdialog) {
						View mV = mdialog.getWindow().getDecorView();
						EditText realname = (EditText) mV
								.findViewById(R.id.realname);
						EditText alipayid = (EditText) mV
								.findViewById(R.id.alipayid);

						// The claim is blocked only when the name field is empty and the stored
						// realname or nickname is also empty.
						if (realname.getText().toString().equals("")
								&& (uinfo.optString("realname").equals("") || uinfo
										.optString("nickname").equals(""))) {
							realname.setError("姓名不可为空～");
							return;
						} else {
							mdialog.dismiss();
							RoatePage.this.params.put("alipayid", alipayid
									.getText().toString());
							// realname is added only when typed; alipayid is always sent, even
							// when empty.
							if (!realname.getText().toString().equals("")) {
								RoatePage.this.params.put("realname", realname
										.getText().toString());
							}
							RoatePage.this.sc.apiRequest("postusercode", "id="
									+ okid, RoatePage.this.params,
									new ApiRequestCallback() {
										public void callback(final String url,
												final JSONObject jsonObject,
												final AjaxStatus status) {
											int error = jsonObject
													.optInt("error");
											if (error == 0) {
												SweetAlertDialog pd = new SweetAlertDialog(
														RoatePage.this,
														SweetAlertDialog.SUCCESS_TYPE);
												pd.setContentText(jsonObject
														.optString("message"));
												pd.show();
												pd.showTitle(false);
												pd.setConfirmClickListener(new OnSweetClickListener() {
													@Override
													public void onClick(
															final SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog
																.dismissWithAnimation();
														// After a successful claim, the wheel is reset and
														// re-enabled, and page 1 of the list is reloaded 500
														// ms later.
														codepage = 1;
														goStop();
														gobtn.setRotation(0.0F);
														gobtn.setEnabled(true);
														new Handler()
																.postDelayed(
																		new Runnable() {
																			public void run() {
																				loadDateCodeList();
																			}
																		}, 500);

													}
												});
											}
										}
									}, "正在提交...");
						}
					}
				});

	}

	public void receiverNotifyUpdate(final String stype, final String name,
			final Object value, final Intent intent) {
		try {
			System.out.println("RoatePage uptype Receive notify:" + stype);
			// Profile updates refresh realname and the score. A non-empty nickname is checked
			// last, so it overrides realname when both are set.
			if (stype.equals("update.me") || stype.equals("uploadcron")) {
				JSONObject uinfo = sc.getUserInfo();
				System.out.println(" sc.getUserInfo uinfo :" + uinfo);
				if (!uinfo.optString("realname").equals("")) {
					realname = uinfo.optString("realname");
				}
				if (!uinfo.optString("nickname").equals("")) {
					realname = uinfo.optString("nickname");
				}
				this.setUserSocre(uinfo.optInt("socre"));

			} else if (stype.equals("network.error")
					|| stype.equals("access.no")
					|| stype.equals("return.error")) {
				// On network, access or server errors, the spin button is enabled again, the
				// progress dialog closed and the wheel animation stopped, so the screen stays
				// usable.
				gobtn.setEnabled(true);
				sc.stopProgressDialog();
				this.goStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @类名: MyHandler
	 * 
	 * @描述: 使用Handler执行定时任务
	 * 
	 */
	public static class MyHandler {
		/**
		 * One Handler shared by all callers, created on the first use of getHandler and bound to
		 * the looper of the thread that made that call.
		 */
		private static Handler handler;

		public static Handler getHandler() {
			if (handler == null) {
				handler = new Handler();
			}
			return handler;
		}

		private static void initHandler(Runnable myRunnable) {// 1秒后执行指定任务
			getHandler();
			// Schedules the task once, one second from now; it does not repeat unless the task
			// posts itself again.
			handler.postDelayed(myRunnable, 1000);
		}

		/**
		 * 停止所有定时器
		 */
		public static void stopMyHandler() {
			getHandler();
			// Passing null removes every pending callback and message on the shared handler, not
			// only those posted through this class.
			handler.removeCallbacksAndMessages(null);
		}

		/**
		 * 停止指定Runnable定时器
		 * 
		 * @param myRunnable
		 */
		public static void pauseMyHandler(Runnable myRunnable) {
			getHandler();
			handler.removeCallbacks(myRunnable);
		}

		/**
		 * 开始执行指定的任务
		 * 
		 * @param myRunnable
		 */
		public static void resumeMyHandler(Runnable myRunnable, long delayMillis) {
			getHandler();
			// Posts the task again after the given delay; pauseMyHandler with the same Runnable
			// instance cancels it.
			handler.postDelayed(myRunnable, delayMillis);
		}
	}
}
