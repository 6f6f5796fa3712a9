/*
 * Runs a lottery-wheel screen that shows the prizes, the prize pool and the user's draw records
 * for a selected day, with buttons to move between days up to the current one. Every date change
 * goes through showSelectDate, which rebuilds selecteddate, calls loadCodeData for the prize data
 * and then loadDateCodeList for the record list. A draw starts from the go button, which works
 * only on the current day and only for a bound user: it fetches dialog ad data, MyDialogAd then
 * calls getDateCodeRoate, whose result drives the wheel animation, and the animation's end opens
 * the result dialog. The fields okcodeid, Jsondata, roteDog, addintegral and adValue carry state
 * from the draw response and the ad callbacks to that dialog.
 */
package com.solrelin.qingke.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.cls.SweetAlertDialog;

import com.android.cricle.Circleview;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.global.AdManager;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab page that is also the click listener for the four date-navigation buttons; all network
 * callbacks here update its fields and views.
 */
public class RoatePage extends myTabContentActivity implements View.OnClickListener {
    public sCommon sc = null;
    /**
     * Ad values for the result dialog under the keys adText, adUrl, adHide and adImage, written by
     * MyDialogAd only when the ad call reports arg1 == 0; values from an earlier draw stay until
     * they are overwritten.
     */
    private HashMap<String, String> adValue = new HashMap<String, String>();
    private Button gobtn = null;
    /**
     * Used as a flag by startCricle: the go button listener is attached only while this is null,
     * and stopCricle sets it back to null.
     */
    private Random random = null;

    private TextView mychance;
    private FrameLayout layout = null;
    /**
     * year, month and day hold the selected date, with month zero-based as in Calendar and
     * DatePickerDialog; showSelectDate adds 1 when it formats the month.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Selected day as yyyy-MM-dd; every request here sends it as the date parameter.
     */
    private String selecteddate = "";
    /**
     * Page number sent to codeuserlist; the code here only ever sets it back to 1.
     */
    private int codepage = 1;
    private Button btn_next_date;
    private Button btn_show_date;
    private Button btn_prev_date;
    private Button btn_goto_today;
    private Button click_view_more;
    protected ListView usercodelistview = null;
    private JSONObject jpinfo = null;
    /**
     * Replaced by the startconfig startdate when loadCodeData loads the current day.
     */
    private String sstime = "2015-02-10";

    /**
     * The three prize description lines in the header, filled from the first three entries of the
     * getcode data array.
     */
    TextView[] desar = new TextView[]{null, null, null};
    Circleview view;

    private boolean isreload = false;
    private AdManager am;
    private MyRotoBgAd myRotoBgAd;
    private MyDialogAd myDialogAd;

    /**
     * isLoadCodeList marks a codeuserlist request in flight; reloadCodeList records that another
     * load was asked for during that time, so only one request runs at once.
     */
    private boolean isLoadCodeList = false;
    private boolean reloadCodeList = false;
    /**
     * Prize level from the draw response; it picks the wheel angle in getRoateRouter and the
     * dialog in showModalDialog.
     */
    private int okcodeid = 0;
    /**
     * Record id from the draw response, sent as id when notJustJP posts postusercode.
     */
    private int okid;
    protected HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Known nickname, set in receiverNotifyUpdate; when it is non-empty the real-name field of the
     * payment dialog is hidden.
     */
    private String realname = "";
    private View header = null;
    private View footer = null;
    /**
     * Current date captured once in onCreate; showSelectDate compares against it to decide whether
     * the selected day is today.
     */
    private String today = "";
    /**
     * Set true when the dialog ad's hide value is "no"; in that case the result dialog hides its
     * confirm button and its footer opens the ad url.
     */
    private boolean adIsHide;
    /**
     * Link target for the sponsor label, taken from the background ad text by MyRotoBgAd.
     */
    private String adUrl = "";
    private TextView noticeRote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roate_lay);
        sc = new sCommon(RoatePage.this);
        // today and selecteddate start equal, so the first showSelectDate call shows the
        // current-day layout.
        today = selecteddate = sCommon.getDateTime(false);
        sCommon.log("selecteddate:" + selecteddate);
        am = new AdManager(sc);
        myRotoBgAd = new MyRotoBgAd();
        myDialogAd = new MyDialogAd();
        try {
            header = getLayoutInflater().inflate(R.layout.roate_lay_header, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The footer holds the view-more button; the header holds the wheel, the prize lines and
        // the score views that roate_init looks up.
        footer = getLayoutInflater().inflate(R.layout.roate_lay_footer, null);
        usercodelistview = (ListView) findViewById(R.id.usercodelistview);
        usercodelistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        usercodeListAdp = new userCodeListAdapter(RoatePage.this);
        usercodeListAdp.setLayoutId(R.layout.user_code_log_list_1);
        // ListView counts the header as position 0, so position - 1 indexes the adapter, and
        // header and footer rows report id -1, which the check below skips.
        usercodelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sc.log("OnItemClick position :" + position);
                if (id != -1) {
                    JSONObject cinfo = usercodeListAdp.getItem(position - 1);
                    String logtype = cinfo.optString("logtype");
                    // A row with no logtype is a draw record and opens its detail by row id; any
                    // other row opens its gotourl in the in-app browser.
                    if (logtype == null || logtype.trim().isEmpty()) {
                        Intent intent = new Intent(RoatePage.this, ShowCodeInfo.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                        MobclickAgent.onEvent(RoatePage.this, "RoateCodeLogView", Integer.valueOf("" + id));
                    } else {
                        Intent intent = new Intent(RoatePage.this, webBrowers.class);
                        intent.putExtra("url", cinfo.optString("gotourl"));
                        startActivity(intent);
                    }
                }
            }
        });
        // roate_init must run before the background ad request because MyRotoBgAd looks up views
        // inside the header.
        roate_init();
        am.getRoteBgAdData(myRotoBgAd);
    }

    LinearLayout roate_top_right_box;
    TextView day_price, mybouns_plus, roate_top_left_tips, roate_top_right_tips;

    /**
     * Binds the header and activity views, attaches the list parts and then runs the first date
     * load through showSelectDate(true).
     */
    public void roate_init() {
        desar[0] = (TextView) header.findViewById(R.id.des_1);
        desar[1] = (TextView) header.findViewById(R.id.des_2);
        desar[2] = (TextView) header.findViewById(R.id.des_3);
        mychance = (TextView) header.findViewById(R.id.mychance);
        day_price = (TextView) header.findViewById(R.id.day_price);
        roate_top_left_tips = (TextView) header.findViewById(R.id.roate_top_left_tips);
        roate_top_right_tips = (TextView) header.findViewById(R.id.roate_top_right_tips);
        mybouns_plus = (TextView) header.findViewById(R.id.mybouns_plus);
        roate_top_right_box = (LinearLayout) header.findViewById(R.id.roate_top_right_box);
        gobtn = (Button) header.findViewById(R.id.begin_btn);
        noticeRote = (TextView) header.findViewById(R.id.rote_notice);
        String noticeRoateText = "根据示例公司免责条款特此声明，该抽奖与示例公司无关。<u>详情</>";
        noticeRote.setText(Html.fromHtml(noticeRoateText));
        // The date buttons belong to the activity layout, not the header, so they are looked up
        // with findViewById on the activity.
        btn_next_date = (Button) findViewById(R.id.btn_next_date);
        btn_show_date = (Button) findViewById(R.id.btn_show_date);
        btn_prev_date = (Button) findViewById(R.id.btn_prev_date);
        btn_goto_today = (Button) findViewById(R.id.btn_goto_today);
        btn_next_date.setOnClickListener(this);
        btn_show_date.setOnClickListener(this);
        btn_prev_date.setOnClickListener(this);
        btn_goto_today.setOnClickListener(this);
        btn_goto_today.setVisibility(View.GONE);
        // The view-more button stays hidden until loadDateCodeList receives at least one row.
        click_view_more = (Button) footer.findViewById(R.id.click_view_more);
        click_view_more.setVisibility(View.GONE);
        click_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoatePage.this, userCodeList.class);
                intent.putExtra("selecteddate", selecteddate);
                RoatePage.this.startActivity(intent);
                RoatePage.this.overridePendingTransition(R.anim.push_bottom_in, 0);
                MobclickAgent.onEvent(RoatePage.this, "showMoreCodeListLog", selecteddate);
            }
        });

        usercodeListAdp.notifyDataSetChanged();
        // The header and footer are added before setAdapter, because older ListView versions
        // reject addHeaderView after an adapter is set.
        usercodelistview.addHeaderView(header);
        usercodelistview.addFooterView(footer);
        usercodelistview.setAdapter(usercodeListAdp);
        // Attaching the go button listener and refreshing user info is posted 100 ms later instead
        // of running right away.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startCricle();
                sc.updateUserInfo();
            }
        }, 100);

        // Seeds year, month and day from the current time so that showSelectDate formats today and
        // triggers the first load.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        showSelectDate(true);
        // Shows the locally stored draw count until a server response replaces it.
        setUserSocre(sc.getUserInfo().optInt("socre"));
    }

    @Override
    public void onClick(View v) {
        // Prev and next move selecteddate by 60*60*24 = 86400 in the time unit of sCommon, then
        // split it back into year, month - 1 and day so showSelectDate rebuilds the same string;
        // for example 2015-03-01 goes back to 2015-02-28, giving year 2015, month 1 and day 28.
        long times = 0;
        switch (v.getId()) {
            case R.id.btn_prev_date:
                times = sCommon.stringToTime(selecteddate, "yyyy-MM-dd") - (60 * 60 * 24);
                selecteddate = sCommon.dateTime(times, "yyyy-MM-dd");
                String[] ar = selecteddate.split("-");
                year = Integer.parseInt(ar[0]);
                month = Integer.parseInt(ar[1]) - 1;
                day = Integer.parseInt(ar[2]);
                showSelectDate(true);
                MobclickAgent.onEvent(this, "prevDate", selecteddate);
                break;
            case R.id.btn_show_date:
                // The picker opens on the current selection and its max date is now, so no future
                // day can be chosen; the next button is also hidden when today is selected.
                DatePickerDialog dpd = new DatePickerDialog(this, Datelistener, year, month, day);
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                dpd.show();
                dpd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                MobclickAgent.onEvent(this, "showDate", selecteddate);
                break;
            case R.id.btn_goto_today:
                selecteddate = today;
                String[] ar3 = selecteddate.split("-");
                year = Integer.parseInt(ar3[0]);
                month = Integer.parseInt(ar3[1]) - 1;
                day = Integer.parseInt(ar3[2]);
                showSelectDate(true);
                MobclickAgent.onEvent(this, "gotoToDay", selecteddate);
                break;
            case R.id.btn_next_date:
                times = sCommon.stringToTime(selecteddate, "yyyy-MM-dd") + (60 * 60 * 24);
                selecteddate = sCommon.dateTime(times, "yyyy-MM-dd");
                String[] ar2 = selecteddate.split("-");
                year = Integer.parseInt(ar2[0]);
                month = Integer.parseInt(ar2[1]) - 1;
                day = Integer.parseInt(ar2[2]);
                showSelectDate(true);
                MobclickAgent.onEvent(this, "nextDate", selecteddate);
                break;
        }
    }

    /**
     * Copies the picked date into the fields and reloads; monthOfYear is zero-based, matching the
     * month field.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int myyear, int monthOfYear, int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            showSelectDate(true);
        }
    };

    /**
     * Builds selecteddate with zero padding (year 2015, month 1, day 5 gives 2015-02-05), sets up
     * the date buttons for today or a past day, and loads data when isRefish is true.
     */
    public void showSelectDate(boolean isRefish) {
        selecteddate = year + "-";
        if ((month + 1) <= 9) {
            selecteddate += "0" + (month + 1);
        } else {
            selecteddate += (month + 1);
        }
        if (day <= 9) {
            selecteddate += "-0" + day;
        } else {
            selecteddate += "-" + day;
        }
        // A past day shows the day number with its short weekday name and enables both go-to-today
        // and next; today shows a fixed label and hides both.
        if (!today.equals(selecteddate)) {
            String week = sCommon.dateTime(sCommon.stringToTime(selecteddate, "yyyy-MM-dd"), "EEE");
            btn_show_date.setText(day + "\n" + week);
            btn_goto_today.setVisibility(View.VISIBLE);
            btn_next_date.setEnabled(true);
            btn_next_date.setVisibility(View.VISIBLE);
        } else {
            btn_show_date.setText(day + "\n" + "今天");
            btn_goto_today.setVisibility(View.GONE);
            btn_next_date.setVisibility(View.GONE);
            btn_next_date.setEnabled(false);
        }
        try {
            // Enlarges only the day number at the start of the button text: its first two
            // characters when the day is 10 or more, otherwise the first one.
            SpannableStringBuilder strp = new SpannableStringBuilder(btn_show_date.getText());
            if (day > 9) {
                strp.setSpan(new RelativeSizeSpan(1.5f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                strp.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            btn_show_date.setText(strp);
            // Any exception while styling or loading is only printed, so a failure here leaves the
            // previous data on screen.
            if (isRefish) loadCodeData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusNotify(Boolean isFcous, int thisindex) {
        super.onFocusNotify(isFcous, thisindex);
        if (isFcous) {
            sc.updateUserInfo();
            sc.log("AAA>>>onFocusNotify----------------------------");
            loadCodeData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The score shows in the mychance view, which loadCodeData also uses for the day's money when
     * a past day is selected.
     */
    private void setUserSocre(int socre) {
        mychance.setText(socre + "");
    }

    private JSONObject Jsondata;

    public interface SetAdd {
        void execute(JSONObject data);
    }

    /**
     * Loads the prize setup for selecteddate with show=yes, fills the header and then restarts the
     * record list from page 1.
     */
    private void loadCodeData() {
        sc.apiRequest("getcode", "date=" + selecteddate + "&show=yes", null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                System.out.println("loadCodeData jsonObject:" + jsonObject.toString());
                if (jsonObject.optInt("error") == 0) {
                    jplistdes = jsonObject.optJSONArray("data");
                    jpinfo = jsonObject.optJSONObject("startconfig");
                    double jjze = 0;
                    // Adds up m * me for each of the three prizes, for example m = 10 and me = 2
                    // add 20; the total is shown as the prize pool for past days.
                    for (int i = 0; i < desar.length; i++) {
                        TextView textView = desar[i];
                        JSONObject jinfo = jplistdes.optJSONObject(i);
                        textView.setText(jinfo.optString("des"));
                        jjze = jjze + (jinfo.optDouble("m") * jinfo.optLong("me"));
                    }
                    // Compared with a fresh current date rather than today; for today the pool
                    // comes from daymoney and the right-hand view shows the remaining draw count.
                    if (selecteddate.equals(sCommon.getDateTime(false))) {
                        sstime = jpinfo.optString("startdate");
                        System.out.println("sstime: " + sstime);
                        day_price.setText((formatMoney(jpinfo.optDouble("daymoney"))));
                        roate_top_left_tips.setText(("今日奖金"));
                        mychance.setVisibility(View.VISIBLE);
                        roate_top_right_box.setVisibility(View.GONE);
                        sc.aq.id(R.id.aa).text("抽奖机会");
                        sc.aq.id(R.id.a6).text("次");
                        setUserSocre(sc.getUserInfo().optInt("socre"));
                    } else {
                        day_price.setText("" + formatMoney(jjze));
                        roate_top_left_tips.setText("当日奖金");
                        mybouns_plus.setText((jpinfo.optString("daymoney")));
                        mychance.setText(formatMoney(jpinfo.optDouble("daymoney")) + "");
                        sc.aq.id(R.id.aa).text("实中奖金");
                        sc.aq.id(R.id.a6).text("元");
                    }
                    // Resets paging and clears the adapter before loadDateCodeList refills it for
                    // the new date.
                    codepage = 1;
                    usercodeListAdp.clearItem();
                    isreload = true;
                    loadDateCodeList();
                }
            }
        }, "数据加载中...");
    }

    /**
     * Sends getcode for selecteddate without show=yes and reads the draw outcome: prize level,
     * record id, centre image url and added points.
     */
    private void getDateCodeRoate() {
        sc.apiRequest("getcode", "date=" + selecteddate, null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (jsonObject.optInt("error") == 0) {
                    System.out.println("loadDateCodeList");
                    System.out.println(jsonObject);
                    // The whole response is kept so the result dialog can show its message after
                    // the animation finishes.
                    Jsondata = jsonObject;
                    codeJson = jsonObject.optJSONObject("data").optJSONObject("code");
                    JSONObject uinfo = jsonObject.optJSONObject("data").optJSONObject("uinfo");
                    okcodeid = codeJson.optInt("id");
                    okid = codeJson.optInt("okid");
                    roteDog = jsonObject.optJSONObject("data").optString("bgurl");
                    addintegral = jsonObject.optJSONObject("data").optLong("addintegral");
                    // The wheel starts spinning before the score is updated; the result dialog
                    // opens only when the animation ends.
                    goToRoate(okcodeid);
                    MobclickAgent.onEvent(RoatePage.this, "GoToRoateEnd", okcodeid);
                    if (uinfo != null) {
                        setUserSocre(uinfo.optInt("socre"));
                        sc.modifyLocalUserInfo(uinfo);
                    } else {
                        sc.alert("Uinfo信息显示错误～");
                    }
                } else {
                    sc.MessageBox(getResources().getString(R.string.msgtitle), jsonObject.optString("message"), SweetAlertDialog.ERROR_TYPE);
                }
            }
        }, "正在连接抽奖服务器...");
    }

    protected userCodeListAdapter usercodeListAdp;
    protected JSONObject codepager;
    private JSONObject codeJson;

    /**
     * Requests one page of draw records for selecteddate, merging calls that arrive while a
     * request is running into one follow-up request.
     */
    private void loadDateCodeList() {
        if (!isLoadCodeList) {
            isLoadCodeList = true;
            sc.apiRequest("codeuserlist", "date=" + selecteddate + "&page=" + codepage, null, new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                    // A response that arrives after another load was asked for is dropped, and a
                    // new request runs with the current date and page.
                    isLoadCodeList = false;
                    if (reloadCodeList) {
                        reloadCodeList = false;
                        loadDateCodeList();
                        return;
                    }
                    System.out.println("send url:" + url);
                    System.out.println("jsonObject.toString()======" + jsonObject.toString());
                    if (jsonObject.optInt("error") == 0) {
                        // The adapter is cleared again here, so only the rows of this response are
                        // shown.
                        usercodeListAdp.datalist.clear();
                        usercodeListAdp.notifyDataSetChanged();
                        System.out.println(jsonObject);
                        // Pager info is stored only from the first page.
                        if (codepage == 1) {
                            codepager = jsonObject.optJSONObject("pager");
                        }
                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            usercodeListAdp.addItemLast(data.optJSONObject(i));
                        }
                        usercodeListAdp.notifyDataSetChanged();
                        // With rows the empty notice is hidden and view-more is shown; with none
                        // it is the reverse.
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
        } else {
            reloadCodeList = true;
        }
    }

    /**
     * Posts postusercode with id = okid and isdel = yes; on success it shows the server message
     * and reloads the first page of records after 500 ms.
     */
    private void notJustJP() {
        Map<String, String> par = new HashMap<String, String>();
        par.put("isdel", "yes");
        sc.apiRequest("postusercode", "id=" + okid, par, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                int error = json.optInt("error");
                if (error == 0) {
                    SweetAlertDialog pd = new SweetAlertDialog(RoatePage.this, SweetAlertDialog.SUCCESS_TYPE);
                    pd.setContentText(json.optString("message"));
                    pd.show();
                    pd.showTitle(false);
                    codepage = 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDateCodeList();
                        }
                    }, 500);
                }
            }
        }, "正在请求");
    }

    /**
     * Finds the wheel layout once and attaches the go button listener on the first call only, with
     * random used as the guard.
     */
    private void startCricle() {
        if (layout == null) {
            layout = (FrameLayout) findViewById(R.id.Lottery);
        }
        if (random == null) {
            random = new Random();
            gobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A draw is refused unless the selected day equals the current date at the
                    // moment of the tap.
                    if (!selecteddate.equals(sCommon.getDateTime(false))) {
                        SweetAlertDialog pD = sc.MessageBox(getString(R.string.msgtitle), "呀，Go不了啊，要去今天页面才能抽奖哦", SweetAlertDialog.WARNING_TYPE);
                        pD.show();
                        pD.showTitle(false);
                        MobclickAgent.onEvent(RoatePage.this, "NotGoRoate", selecteddate);
                        return;
                    }
                    sCommon sc = new sCommon(RoatePage.this);
                    // An unbound user gets a prompt and no draw; a bound user starts the dialog ad
                    // request, and MyDialogAd continues the draw.
                    boolean bind = BindUtil.checkBind(sc.getUserInfo());
                    if (!bind) {
                        BindUtil.showDilog(RoatePage.this, "温馨提示", "请先进行绑定");
                        return;
                    } else {
                        am.getDialogAdData(myDialogAd);
                    }
                }
            });
        }
    }

    private void goStop() {
        // Clearing the animation also removes the fill-after end angle, so the wheel goes back to
        // its unrotated pose.
        gobtn.clearAnimation();
    }

    public void showGetCodeResult() {
        showModalDialog();
    }

    /**
     * Draw points from the last response; a value above zero moves the level 0 angle to a
     * different range.
     */
    private long addintegral;

    /**
     * Runs the draw after the dialog ad request; the ad values are stored only when arg1 is 0, but
     * the button is disabled and the draw request sent in every case.
     */
    private class MyDialogAd implements AdManager.DialogAdCallBack {
        @Override
        public void execute(Message message) {
            JSONObject data = (JSONObject) message.obj;
            if (message.arg1 == 0) {
                adValue.put("adText", data.optString("adtext"));
                adValue.put("adUrl", data.optString("clickurl"));
                adValue.put("adHide", data.optString("hide"));
                adValue.put("adImage", data.optString("picurl"));
            }
            gobtn.setEnabled(false);
            getDateCodeRoate();
            MobclickAgent.onEvent(RoatePage.this, "GoToRoateIng", selecteddate);
        }
    }

    /**
     * Chooses a random stop angle inside the sector for the prize level: level 1 is 15 to 55,
     * level 2 is 245 to 290, level 3 is 135 to 165, level 4 is 65 to 100, and level 0 is 315 to
     * 355 with points or 190 to 230 without; any other level gives 0.
     */
    private float getRoateRouter(int level) {
        float roter = 0;
        switch (level) {
            case 0:

                if (addintegral > 0) {
                    roter = sCommon.randomInt(315, 355);
                } else {
                    roter = sCommon.randomInt(190, 230);
                }
                break;
            case 1:
                roter = sCommon.randomInt(15, 55);
                break;
            case 2:
                roter = sCommon.randomInt(245, 290);
                break;
            case 3:
                roter = sCommon.randomInt(135, 165);
                break;
            case 4:
                roter = sCommon.randomInt(65, 100);
                break;
        }
        sc.log("AAA>>奖励等级>" + level);
        return roter;
    }

    /**
     * 开始转动
     */
    private void goToRoate(int level) {
        // Adds eight full turns to the stop angle, for example 150 + 2880 = 3030 degrees, turned
        // about the button centre over 5500 ms and slowing down toward the end.
        float gotor = getRoateRouter(level);
        sc.log("level:" + level + " getRoateRouter : " + gotor);
        gotor = gotor + (360 * 8);
        RotateAnimation operatingAnim = new RotateAnimation(0, gotor, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        DecelerateInterpolator lin = new DecelerateInterpolator();
        // Any earlier animation and view rotation are cleared first, so the new spin starts from 0
        // degrees.
        goStop();
        gobtn.setRotation(0);
        operatingAnim.setFillBefore(true);
        operatingAnim.setFillEnabled(true);
        operatingAnim.setRepeatCount(0);
        // Fill-after keeps the wheel on the stop angle while the result dialog is open; the dialog
        // buttons reset it.
        operatingAnim.setFillAfter(true);
        operatingAnim.setDuration(5500);
        operatingAnim.setInterpolator(lin);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gobtn.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result dialog opens only once the spin ends, and the button is enabled again
                // at the same time.
                showGetCodeResult();
                gobtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                gobtn.setEnabled(false);
            }
        });
        gobtn.startAnimation(operatingAnim);
    }

    private void stopCricle() {
        try {
            // Once random is null, the next startCricle call attaches the go button listener
            // again.
            random = null;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ImageView rotoBg;

    /**
     * Applies the background ad: on arg1 == 0 it takes the link from the ad text and, when hide is
     * "no", makes the sponsor label open it and loads the ad image into the wheel background.
     */
    private class MyRotoBgAd implements AdManager.RoteBgAdCallBack {
        @Override
        public void execute(Message message) {
            if (message.arg1 == 0) {
                JSONObject data = (JSONObject) message.obj;
                String adTextAll = data.optString("adtext");
                String s = adTextAll.split("<")[0];
                // Take the link target out of the ad's HTML text, falling back to the click url
                try {
                    // Takes the text between the first =" and the next ">, so an ad text such as
                    // <a href="X">go</a> gives X.
                    adUrl = adTextAll.substring(adTextAll.indexOf("=\"") + 2, adTextAll.indexOf("\">"));
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    adUrl = data.optString("clickurl");
                }
                String hide = data.optString("hide");
                String adImage = data.optString("picurl");
                if (hide.equals("no")) {
                    TextView sponsor = (TextView) header.findViewById(R.id.ad_sponsor);
                    sponsor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RoatePage.this, webBrowers.class);
                            intent.putExtra("url", adUrl);
                            startActivity(intent);
                        }
                    });
                    rotoBg = (ImageView) header.findViewById(R.id.roto_bg);
                    sc.aq.id(rotoBg).image(adImage);
                }
            }
        }
    }

    protected JSONArray jplistdes;

    private String roteDog;

    /**
     * Levels 1 to 3 count as a win; a winner with no payment account id or no nickname is asked
     * for them first, and that path returns before the user info refresh.
     */
    private void showModalDialog() {
        switch (okcodeid) {
            case 1:
            case 2:
            case 3:
                boolean notAlipayId, noNickName;
                notAlipayId = "".equals(sc.getUserInfo().optString("alipayid"));
                noNickName = "".equals(sc.getUserInfo().optString("nickname"));
                if (notAlipayId || noNickName) {
                    showEditerNameAndAlipayIdDialog();
                    return;
                }
                showNoWinningDialog("恭喜您中奖！");
                break;
            default:
                showNoWinningDialog("哎呀，没中奖");
        }
        sc.updateUserInfo();
    }

    /**
     * Win dialog that cannot be dismissed by back and asks for payment details; the real-name
     * field is hidden when a nickname is already known.
     */
    private void showEditerNameAndAlipayIdDialog() {
        SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        sad.show();
        sad.setCancelable(false);
        sad.showAlipayBox(true);
        final EditText realnameEditText = (EditText) sad.findViewById(R.id.realname);
        final EditText alipayidEditText = (EditText) sad.findViewById(R.id.alipayid);
        sad.setTitle("啊哦！中奖了！填写支付宝信息~");
        if (!realname.equals("")) {
            sad.findViewById(R.id.realname_box).setVisibility(View.GONE);
        }
        sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The payment account id is required; the nickname is sent only when one was
                // typed, and params is a field, so its entries carry over to later calls.
                if ("".equals(alipayidEditText.getText().toString())) {
                    alipayidEditText.setError("支付宝不可为空～");
                } else {
                    sweetAlertDialog.dismiss();
                    params.put("alipayid", alipayidEditText.getText().toString());
                    if (!realnameEditText.getText().toString().equals("")) {
                        params.put("nickname", realnameEditText.getText().toString());
                    }
                    // The details are stored locally first and then sent with upuserinfo; on
                    // success the returned user data replaces the local copy and the win dialog
                    // opens.
                    sc.updateMyInfo(params, true);
                    sc.apiRequest("upuserinfo", null, params, new sCommon.ApiRequestCallback() {
                        @Override
                        public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                            int error = jsonObject.optInt("error");
                            if (error == 0) {
                                sc.modifyLocalUserInfo(jsonObject.optJSONObject("data"));
                                showNoWinningDialog("恭喜您中奖！");
                            } else {
                                sc.MessageBox(getResources().getString(R.string.msgtitle), jsonObject.optString("message"), SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }, "正在更新您的支付信息……");
                }
            }
        });
    }

    /**
     * Shows the draw result in a custom dialog with the title given, the draw response message,
     * the ad text or image and the draw's centre image.
     */
    private void showNoWinningDialog(String mTitle) {
        adIsHide = "no".equals(adValue.get("adHide"));
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        final Window window = builder.getWindow();
        window.setContentView(R.layout.level4_modal_dialog);
        final TextView message = (TextView) window.findViewById(R.id.message);
        message.setText(Jsondata != null && Jsondata.has("message") ? Jsondata.optString("message") : "");
        final TextView title = (TextView) window.findViewById(R.id.messagetitle);
        title.setText(mTitle);
        final TextView ad = (TextView) window.findViewById(R.id.ad_text);
        ad.setText(adValue != null ? adValue.get("adText") : "");
        ad.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        final ImageView adImage = (ImageView) window.findViewById(R.id.ad_image);
        sc.aq.id(adImage).image(adValue.get("adImage"));
        sc.log("AAAA>>adValue.get(\"adImage\")>" + adValue.get("adImage"));
        // Without an ad image the image and underlined link are hidden and the ad text is shown as
        // plain text in only_text.
        if (adValue.get("adImage") == null || adValue.get("adImage").length() < 1) {
            adImage.setVisibility(View.GONE);
            ad.setVisibility(View.GONE);
            final TextView onlyText = (TextView) window.findViewById(R.id.only_text);
            onlyText.setVisibility(View.VISIBLE);
            onlyText.setText(adValue != null ? adValue.get("adText") : "");
        }
        final ImageView roteIcon = (ImageView) window.findViewById(R.id.rote_center_icon);
        sc.aq.id(roteIcon).image(roteDog);
        final ImageButton closeBtn = (ImageButton) window.findViewById(R.id.close_btn);
        final Button confirm = (Button) window.findViewById(R.id.btn_ok);
        // Every way of closing the dialog clears the spin, resets rotation and enables the go
        // button again for the next draw.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                goStop();
                gobtn.setRotation(0);
                gobtn.setEnabled(true);
            }
        });
        // When adIsHide is true the confirm button is hidden and the close button and footer
        // remain; otherwise confirm is the only way out and the ad views are hidden.
        if (adIsHide) {
            confirm.setVisibility(View.GONE);
        } else {
            confirm.setVisibility(View.VISIBLE);
            ad.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);
        }
        window.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                goStop();
                gobtn.setRotation(0);
                gobtn.setEnabled(true);
            }
        });
        final LinearLayout ll = (LinearLayout) window.findViewById(R.id.footer);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc.log("AAA>>>ad info" + adValue.toString());
                builder.dismiss();
                goStop();
                gobtn.setRotation(0);
                gobtn.setEnabled(true);
                // The footer opens the ad url only when adIsHide is true; otherwise a tap just
                // closes the dialog.
                if (adIsHide) {
                    ad.setText(adValue.get("adText").toString());
                    Intent intent = new Intent(RoatePage.this, webBrowers.class);
                    intent.putExtra("url", adValue.get("adUrl").toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles app notices: profile updates refresh the known nickname, an access key update clears
     * the stored key, and network or access errors stop the progress dialog and reset the go
     * button so a failed draw does not leave it disabled.
     */
    @Override
    public void receiverNotifyUpdate(String stype, String name, Object value, Intent intent) {
        try {
            System.out.println("RoatePage uptype Receive notify:" + stype);
            if (stype.equals("update.me") || stype.equals("uploadcron")) {
                JSONObject uinfo = sc.getUserInfo();
                System.out.println(" sc.getUserInfo uinfo :" + uinfo);
                if (!uinfo.optString("nickname").equals("")) {
                    realname = uinfo.optString("nickname");
                }
            } else if (stype.equals("update.accesskey")) {
                sc.accesskey = "";
            }
            if (stype.equals("network.error") || stype.equals("access.no") || stype.equals("return.error")) {
                gobtn.setEnabled(true);
                sc.stopProgressDialog();
                goStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups thousands and keeps up to two decimals, dropping trailing zeros, so 1234.5 becomes
     * 1,234.5, 1234.567 becomes 1,234.57 and 12.0 becomes 12.
     */
    private String formatMoney(double money) {
        NumberFormat nf = new DecimalFormat(",###.##");
        return nf.format(money);
    }
}
