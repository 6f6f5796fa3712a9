/*
 * Launcher activity that gets a device session, makes sure the account is bound, and then hosts
 * five tabbed screens with a message badge. onCreate picks a path: noLoginRequest asks the server
 * for a guest access key, NoLoginActivity handles binding and reports back through
 * onActivityResult, and AppInit builds the layout and tabs. Every successful path ends in AppInit.
 * The navs, navsicon and navsslecticon arrays share one tab index, which switchNav and lastTab use
 * to restyle the radio buttons. While the activity is started, a broadcast receiver passes
 * app-wide "type" events on to every created tab. The receiver also refreshes the shared uinfo and
 * access key.
 */
package com.solrelin.qingke.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.solrelin.cls.AnimatorUtil;
import com.solrelin.cls.BadgeUtil;
import com.solrelin.cls.NotificationUtil;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.Utils;
import com.solrelin.cls.allCity;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.AppManager;
import com.solrelin.global.BaseApplication;
import com.solrelin.global.BindUtil;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.UserCenter;
import com.solrelin.qingke.alipay.Base64;
import com.solrelin.qingke.bean.SessionList;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

import org.json.JSONObject;

/**
 * 程序启动页面,主要做一些广播收集 与一些初始化工作
 */
public class StartActivity extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Radio button ids by tab index, in the same order the tabs are added in setupIntent: home,
     * roate, message, finder, user center.
     */
    private int[] navs = {R.id.radio_button0, R.id.radio_button1,
            R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
    /**
     * Unselected icons, indexed like navs; switchNav uses it to reset the previously active
     * button.
     */
    private int[] navsicon = {R.drawable.btn_cron_01, R.drawable.btn_lov_01,
            R.drawable.btn_msg_01, R.drawable.btn_find_01, R.drawable.btn_uc_01
    };
    /**
     * Selected icons, indexed like navs; switchNav applies one to the newly checked button.
     */
    private int[] navsslecticon = {R.drawable.btn_cron_02,
            R.drawable.btn_lov_02, R.drawable.btn_msg_02,
            R.drawable.btn_find_02, R.drawable.btn_uc_02
    };
    /**
     * Tab tags. setupIntent adds them in the order 0, 1, 4, 3, 2, so the tag at tab position 2 is
     * "Message" and position 4 is "UserCenter".
     */
    private String btn[] = {"HomeCron", "RoatePage", "UserCenter", "Finder",
            "Message"};
    /**
     * Cached user info. switchNav reads "bindtype" from it, and the receiver reloads it on an
     * "update.me" event.
     */
    private JSONObject uinfo;
    private sCommon so;
    /**
     * Index into navs of the currently styled tab. switchNav resets this button before styling the
     * new one.
     */
    private int lastTab = 0; // 上一次TAB
    private int activeColor, noactiveColor;
    private Intent HomeIntent, UcIntent, RoateIntent, Finder, Message;
    private TabHost mTabHost;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Request code for NoLoginActivity; onActivityResult only loads data when this code comes back
     * with RESULT_OK.
     */
    public final static int REQUEST_CODE = 289;
    /**
     * Current app version name; it is compared with the stored "client_ver" and sent to the
     * guest-session API.
     */
    private String clientVison = "";
    private String frome_url;
    private String goto_url;

    @InjectView(R.id.msg_count)
    TextView msgCount;
    /**
     * App id and secret passed to AdManager.init in onCreate.
     */
    public static String YOUMI_APP_ID = "";
    public static String YOUMI_APP_SECRET = "";

    /**
     * Starts the ad and analytics SDKs, loads the stored user info, and then chooses a path. If
     * the stored client_ver equals this build's version and an access key exists, a bound account
     * goes straight to AppInit and an unbound one opens NoLoginActivity. A missing key or a
     * version mismatch requests a fresh guest session first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance(this).init(YOUMI_APP_ID, YOUMI_APP_SECRET, false);
        OffersManager.getInstance(StartActivity.this).onAppLaunch();
        MobclickAgent.updateOnlineConfig(StartActivity.this);

        BaseApplication.guanbiSocket = false;
        MobclickAgent.getConfigParams(this, "shoufa");
        AppManager.getAppManager().addActivity(StartActivity.this);

        so = new sCommon(StartActivity.this);
        uinfo = so.getUserInfo();

        msgCount = (TextView) findViewById(R.id.msg_count);

        // If the package lookup throws NameNotFoundException, a fixed version string is used, so
        // clientVison is never left empty for the comparison below.
        try {
            clientVison = StartActivity.this.getPackageManager()
                    .getPackageInfo("", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            clientVison = "1.5.2";
        }
        try {
            if ((clientVison).equals(uinfo.optString("client_ver"))) {
                if (("").equals(so.getAccessKey())) {
                    noLoginRequest();
                } else {
                    if (!BindUtil.checkBind(uinfo)) {
                        sCommon.log("AAA>>>BindUtil未绑定");
                        startActivityForResult(new Intent(
                                StartActivity.this, NoLoginActivity.class), REQUEST_CODE);
                    } else {
                        AppInit();
                    }
                }
            } else {
                noLoginRequest();
            }

        } catch (Exception e) {
            e.printStackTrace();
            so.MessageBox("", "error is" + e.toString(), SweetAlertDialog.ERROR_TYPE);
        }
        // Clears the app's default notification on each launch.
        NotificationUtil.cleardefaNotif();
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. On success, user info is reloaded so AppInit sees the
     * newly bound account. Any other outcome, including a cancel or a different request code,
     * opens the binding screen again, so the tabs only load once binding succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == -1) {
            sCommon.log("绑定返回请求数据成功,开始加载数据----------------------");
            so = new sCommon(StartActivity.this);
            uinfo = so.getUserInfo();
            AppInit();
        } else {
            startActivityForResult(new Intent(StartActivity.this,
                    NoLoginActivity.class), REQUEST_CODE);
        }
    }

    /**
     * 无用户登录
     */
    private void noLoginRequest() {
        String urlstr = "https://qingke.example/guester.api?type=inituser";
        String dateString = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        String string = "" + dateString + "&dev_id=" + so.getDrid()
                + "&dev_type=" + "android" + "&dev_verstr="
                + so.getDrVerString() + "&client_ver=" + clientVison
                + "&client_appkey=" + "YOUR_CLIENT_APPKEY"
                + "&client_appsec=" + "YOUR_CLIENT_APPSEC";
        string = string + "&sign=" + MD5(string);
        string = "" + Base64.encode(string.getBytes()) + "";
        string = getRandomString(10) + Base64.encode(string.getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_id", so.getDrid());
        params.put("date", dateString);
        params.put("dev_type", "android");
        params.put("dev_verstr", so.getDrVerString());
        params.put("unixtime", "" + sCommon.time());
        params.put("handleSign", string);
        params.put("client_ver", clientVison);
        // Marks a request as in flight; the callback clears it before anything else.
        so.isReTurnAjax = true;
        so.aq.ajax(urlstr, params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        so.isReTurnAjax = false;
                        sCommon.log(
                                "-===================================================-");
                        sCommon.log(
                                "apiRequest params: " + (params != null ? params.keySet() : null));
                        sCommon.log(
                                "apiRequest url: " + url);
                        sCommon.log(
                                "apiRequest error: " + (json != null ? json.optString("error") : null));
                        sCommon.log(
                                "-----------------------------------------------------");
                        // A -101 status or a missing JSON body counts as a network or server
                        // failure and shows the retry dialog. A body with a non-zero "error" only
                        // shows the server message and stops there.
                        if (status.getCode() == -101 || json == null) {// 网络断线或服务器出错
                            showNoNetState(-101);
                        } else {
                            if (json.optLong("error") != 0) {
                                so.MessageBox("", json.optString("message"), SweetAlertDialog.ERROR_TYPE);
                                return;
                            }

                            JSONObject jsonobject = json.optJSONObject("data");
                            String accesskeyn = (null != jsonobject.optString(
                                    "accesstoken", "")) ? jsonobject.optString(
                                    "accesstoken", "") : "";
                            int accesstoken_expire = (null != jsonobject
                                    .optString("accesstoken_expire")) ? jsonobject
                                    .optInt("accesstoken_expire") : 0;
                            // Stores the new session in the "qingke_public" preferences that
                            // sCommon reads. reloadPre below is called after the commit so later
                            // getAccessKey and getUserInfo calls see these values.
                            so.con.getSharedPreferences("qingke_public",
                                    Context.MODE_APPEND)
                                    .edit()
                                    .putString("accesskey", accesskeyn)
                                    .putInt("accesstoken_expire",
                                            accesstoken_expire)
                                    .putString("uinfo", jsonobject.toString())
                                    .putString("DeviceId",
                                            jsonobject.optString("dev_id"))
                                    .commit();
                            // Tells listeners, including this activity's receiver, that the user
                            // info has changed.
                            so.sendBroadCast("type", "update.me");
                            sCommon.log("AAA>>>新用户读取的信息");
                            so.reloadPre();

                            // Binding is checked against the fresh server data, not the old uinfo
                            // field.
                            if (!BindUtil.checkBind(jsonobject)) {
                                sCommon.log("AAA>>>BindUtil未绑定");
                                startActivityForResult(new Intent(
                                        StartActivity.this,
                                        NoLoginActivity.class), REQUEST_CODE);
                            } else {
                                sCommon.log("AAA>>>BindUtil绑定");
                                AppInit();
                            }
                        }
                    }
                });
    }

    /**
     * Shows a modal dialog that cannot be dismissed by touch. Cancel closes the activity. Retry
     * dismisses the dialog and, 500 ms later, calls noLoginRequest again when errcode is -101,
     * which is the only value passed in.
     */
    private void showNoNetState(final int errcode) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(StartActivity.this, SweetAlertDialog.CUSTOM_MAX_IMAGE_TYPE);
        pDialog.setCancelable(false);
        pDialog.setCancelText(getString(R.string.cancel));
        pDialog.setCustomMaxImage(R.drawable.network_not);
        pDialog.setConfirmText(getString(R.string.re_try));
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                finish();
            }
        });
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismissWithAnimation();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (errcode == -101) {
                            noLoginRequest();
                        }
                    }
                };
                // The delay lets the dismiss animation run before the new request starts.
                handler.postDelayed(runnable, 500);

            }
        });
        pDialog.show();
    }

    /**
     * 获取随机字符串
     *
     * @param length
     * @return
     */
    public static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789=";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Returns the digest of s's bytes as a lowercase hex string with two characters per byte. It
     * returns null if any step throws.
     */
    public static final String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = s.getBytes();
            // 获得摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so >>> 4 & 0xf still yields the high nibble.
                // For example, byte 0xA3 (-93) becomes 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and &
                // 0xf gives 0xA, so "a3" is written.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Before the activity goes away, this creates the desktop shortcut once, stops MessageService
     * if it is running, clears app notifications and refreshes the launcher badge. Exceptions from
     * the shortcut or service steps are logged so the rest still runs.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            createShortCut();// 创建快捷方式
            // 消息服务在运行时将其停止
            if (AppManager.getAppManager().isServiceRunning(StartActivity.this)) {
                final Intent intent = new Intent();
                intent.setClass(StartActivity.this, MessageService.class);
                stopService(intent);
                // Clears the shared service reference so other code does not use the stopped
                // service.
                BaseApplication.service = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BaseApplication.mNotificationManager != null) {
            NotificationUtil.cleardefaMyAppNotif();
        }
        setMsgCount();
    }


    /**
     * 设置消息数
     */
    public void setMsgCount() {
        String UserId = "" + so.getUid();
        List<SessionList> sessionList = BaseApplication.getDB(Integer.parseInt(UserId), getApplication()).selectSessionList(0);
        int cout = 0;
        for (int i = 0; i < sessionList.size(); i++) {
            cout += sessionList.get(i).getNewc();
        }
        BadgeUtil.setBadgeCount(StartActivity.this, cout);
        PreferenceUtils.setPrefMsgCount(StartActivity.this, "notimsgcount", cout);

        setmsgcount(cout);
    }

    /**
     * 创建桌面快捷方式
     */
    public void createShortCut() {
        boolean createicon = so.pre.getBoolean("createShortCut", false);
        if (!createicon) {
            String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
            // 创建快捷方式的Intent
            Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);
            // 不允许重复创建
            shortcut.putExtra("duplicate", false);
            // 需要现实的名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));

            // 快捷图片
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.drawable.ic_launcher);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            // 快捷方式的动作
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                    getApplicationContext(), StartActivity.class));

            sendBroadcast(shortcut);
            so.pre.edit().putBoolean("createShortCut", true).commit();
            so.reloadPre();
        }
    }

    /**
     * Runs only when an access key exists. When this activity is the task root, it trims the
     * AQuery file cache from 3,000,000 bytes once the cache exceeds 80,000,000. If the stored
     * client_ver differs from so.VERSION, it clears the access key in memory and in preferences.
     * In both cases it then starts the background preload.
     */
    private void appLoadingData() {
        if (!so.getAccessKey().equals("")) {

            if (this.isTaskRoot()) {
                long triggerSize = 80000000;
                long targetSize = 3000000;
                AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
            }

            String verStr = so.getUserInfo().optString("client_ver");
            if (!so.VERSION.equals(verStr)) {
                so.accesskey = "";
                this.getSharedPreferences("qingke_public",
                        Context.MODE_APPEND).edit()
                        .putString("accesskey", "")
                        .putInt("accesstoken_expire", 0).commit();
                try {
                    so.reloadPre();
                    new loadDataTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new loadDataTask().execute();
            }
        }
    }

    /**
     * Preloads icons for the first 30 items of "cronlist" (isme=no). For each icon that is not
     * already in the file cache, it downloads the image into a temporary ImageView at width 150.
     * It then stores two versions: a 150x150 copy rounded with radius 75 under the URL, and a
     * blurred copy rounded with radius 15 under the URL plus "bg".
     */
    private void GoOnCronList() {
        String filter = "page=1&pagesize=30&isme=no";
        so.apiRequest("cronlist", filter, null,
                new sCommon.ApiRequestCallback() {
                    @Override
                    public void callback(String url, JSONObject jsonObject,
                                         AjaxStatus status) {
                        if (jsonObject != null
                                && jsonObject.optInt("error") == 0) {
                            int size = jsonObject.optJSONArray("data").length();
                            // An empty "data" array does nothing.
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    final String purl = jsonObject
                                            .optJSONArray("data")
                                            .optJSONObject(i).optString("icon");
                                    Bitmap bm = so.getCacheFile(purl);
                                    if (bm == null) {
                                        System.out
                                                .println("Home Not Cache file");
                                        try {
                                            // The ImageView only gives AQuery a download target;
                                            // it is never shown.
                                            final ImageView imageView = new ImageView(
                                                    StartActivity.this);
                                            (so.aq
                                                    .id(imageView))
                                                    .image(purl, true,
                                                            true, 150, 0,
                                                            new BitmapAjaxCallback() {
                                                                @Override
                                                                @SuppressLint("NewApi")
                                                                protected void callback(
                                                                        String url,
                                                                        ImageView iv,
                                                                        Bitmap bm,
                                                                        AjaxStatus status) {
                                                                    if (bm != null) {
                                                                        Bitmap bitmap = photoImage
                                                                                .zoomBitmap(
                                                                                        bm, 150, 150, 0);
                                                                        Bitmap nbm = photoImage
                                                                                .toRoundCorner(
                                                                                        bitmap,
                                                                                        75);
                                                                        so.setCacheFile(
                                                                                url,
                                                                                photoImage
                                                                                        .convertBitmap2Bytes(nbm));
                                                                        iv.setImageBitmap(nbm);
                                                                        // The blur works on the scaled square bitmap, not
                                                                        // the rounded one, and uses radius 30.
                                                                        StackBlurManager stackBlurManager = new StackBlurManager(
                                                                                bitmap);
                                                                        stackBlurManager
                                                                                .process(30);
                                                                        Bitmap bluring = photoImage
                                                                                .toRoundCorner(
                                                                                        stackBlurManager
                                                                                                .returnBlurredImage(),
                                                                                15);
                                                                        so.setCacheFile(
                                                                                url
                                                                                        + "" + "bg",
                                                                                photoImage
                                                                                        .convertBitmap2Bytes(bluring));
                                                                        // Both bitmaps are recycled only after they have
                                                                        // been written to the cache.
                                                                        bluring.recycle();
                                                                        nbm.recycle();
                                                                    }
                                                                }
                                                            });

                                        } catch (Exception e) {
                                            sCommon.log(e
                                                    .getMessage()
                                                    + " line:"
                                                    + e.getStackTrace()
                                                    .toString());
                                        }
                                    }
                                }
                            }
                        }
                    }

                }, null);
    }

    //加载数据
    private void AppInit() {
        try {
            Handler handler = new Handler();


            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    appLoadingData();
                }
            };
            handler.postDelayed(runnable, 0);
            UmengUpdateAgent.setUpdateCheckConfig(false);
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.setTheme(R.style.AppThemeNoTitle);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.update(StartActivity.this);
        setContentView(R.layout.activity_start);
        // Injects msgCount from the new layout before setMsgCount uses it.
        ButterKnife.inject(this);
        setMsgCount();
        // These tab intents must exist before setupIntent passes them to the tab specs.
        HomeIntent = new Intent(this, HomeCron.class);
        UcIntent = new Intent(this, UserCenter.class);
        RoateIntent = new Intent(this, RoatePage.class);
        Finder = new Intent(this, QingkeFinder.class);
        Message = new Intent(this, ChatListActivity.class);

        activeColor = getResources().getColor(R.color.active);
        noactiveColor = getResources().getColor(R.color.no_active);
        for (int i = 0; i < navs.length; i++) {
            ((RadioButton) findViewById(navs[i]))
                    .setOnCheckedChangeListener(this);
        }
        sCommon.log("");
        setupIntent();
        Bundle bf = getIntent().getExtras();
        sCommon.log("" + bf);

        // A launch from "weburl" or "NotificationUtil" with a goto_url opens the matching tab by
        // clicking its radio button. For example, "message" clicks navs[2]. An unknown goto_url, a
        // different source or missing extras all open the home tab.
        if (bf != null && bf.size() >= 1) {
            sCommon.log("");
            frome_url = bf.getString("frome_url");
            goto_url = bf.getString("goto_url");
            sCommon.log(frome_url + "=======goto_url===========" + goto_url);
            if (!(TextUtils.isEmpty(frome_url)) && !(TextUtils.isEmpty(goto_url))) {
                sCommon.log(frome_url + "=======goto_url2222===========" + goto_url);
                if (frome_url.equals("weburl") || frome_url.equals("NotificationUtil")) {
                    switch (goto_url) {
                        case "usercenter":
                            findViewById(navs[4]).performClick();//我的
                            break;
                        case "roate":
                            findViewById(navs[1]).performClick();
                            break;
                        case "finder":
                            findViewById(navs[3]).performClick();
                            break;
                        case "message":
                            findViewById(navs[2]).performClick();//消息
                            break;
                        default:
                            findViewById(navs[0]).performClick();//首页
                            break;
                    }
                } else {
                    findViewById(navs[0]).performClick();
                }
            } else {
                findViewById(navs[0]).performClick();
            }
        } else {//默认
            findViewById(navs[0]).performClick();//首页
        }

        JSONObject uinfo = so.getUserInfo();
        // Reports the channel only when none is stored and the uid is not 1000001. An empty
        // channel name is not sent.
        if (uinfo != null && TextUtils.isEmpty(uinfo.optString("umeng_channel", ""))
                && uinfo.optInt("uid") != 1000001) {
            String umeng_channel = Utils.getChannelName(StartActivity.this);
            if (!TextUtils.isEmpty(umeng_channel)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("umeng_channel", umeng_channel);
                so.updateMyInfo(params, false);
            }
        }
    }

    /**
     * Acts only on the button that became checked, so the unchecked event for the old button does
     * not switch tabs twice.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
                case R.id.radio_button4:
                    switchNav(buttonView, 4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tabs 2 and 3 (message and finder) need a "mobile" or "weixin" bindtype. Otherwise an error
     * dialog appears, and its confirm button clicks the user center tab. For an allowed tab, the
     * leaving tab gets onFocusNotify(false), the TabHost switches, and the new tab gets
     * onFocusNotify(true). Then the icon, text color and background are swapped between the old
     * and new buttons, lastTab is updated, and a tab event is logged.
     */
    private void switchNav(CompoundButton buttonView, final int index) {
        String bindtype = uinfo.optString("bindtype", "");
        if (!"mobile".equals(bindtype) && !"weixin".equals(bindtype) && (index == 2 || index == 3)) {
            final SweetAlertDialog sad = new SweetAlertDialog(
                    StartActivity.this, SweetAlertDialog.ERROR_TYPE);
            sad.show();
            sad.setTitle("");
            sad.setContentText("请先进行账号绑定");
            sad.setConfirmText("");
            sad.setCancelable(false);
            sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    final RadioButton rb4 = (RadioButton) findViewById(R.id.radio_button4);
                    rb4.performClick();
                    sad.dismiss();
                }
            });
        } else {
            try {
                ((myTabContentActivity) mTabHost.getCurrentView().findViewById(android.R.id.content).getContext())
                        .onFocusNotify(false, mTabHost.getCurrentTab());
                mTabHost.setCurrentTab(index);
                ((myTabContentActivity) mTabHost.getCurrentView().findViewById(android.R.id.content).getContext())
                        .onFocusNotify(true, mTabHost.getCurrentTab());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The previous button is reset before the new one is styled. When index equals
            // lastTab, as on the first click of home, the same button therefore ends up styled as
            // selected.
            getLastTabView().setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(navsicon[lastTab]), null, null);
            getLastTabView().setTextColor(noactiveColor);
            getLastTabView()
                    .setBackgroundResource(R.drawable.main_nav_unselect);

            buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(navsslecticon[index]), null,
                    null);
            buttonView.setTextColor(activeColor);
            buttonView.setBackgroundResource(R.drawable.main_nav_select);

            lastTab = index;
            MobclickAgent.onEvent(this, mTabHost.getCurrentTabTag());
        }
    }

    private CompoundButton getLastTabView() {
        return (CompoundButton) findViewById(navs[lastTab]);
    }

    /**
     * 回调
     *
     * @param msg
     */
    public void returnNotify(Message msg) {
        if (msg.arg1 == 1) {
            CompoundButton buttonView = getTheTabView(msg.arg2);
            buttonView.performClick();
        }
    }

    private CompoundButton getTheTabView(int inindex) {
        return (CompoundButton) findViewById(navs[inindex]);
    }

    /**
     * 对Tab的设置
     */
    private void setupIntent() {
        this.mTabHost = this.getTabHost();
        mTabHost.addTab(buildTabSpec(btn[0], R.string.btn_nav1,
                R.drawable.btn_cron_01, HomeIntent));
        mTabHost.addTab(buildTabSpec(btn[1], R.string.btn_nav2,
                R.drawable.btn_lov_01, RoateIntent));
        mTabHost.addTab(buildTabSpec(btn[4], R.string.btn_message,
                R.drawable.btn_uc_01, Message));
        mTabHost.addTab(buildTabSpec(btn[3], R.string.btn_finder,
                R.drawable.btn_find_01, Finder));
        mTabHost.addTab(buildTabSpec(btn[2], R.string.btn_uc,
                R.drawable.btn_uc_01, UcIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         Intent content) {
        return this.mTabHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * Drops AQuery's in-memory bitmap cache when memory is low.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache();
    }

    /**
     * onStart and onResume both call startBroadCast. Its null check keeps the receiver registered
     * only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        startBroadCast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startBroadCast();
    }

    /**
     * Reloads user info from the server when the activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        startBroadCast();
        if (so != null) {
            so.updateUserInfo();
        }
    }

    /**
     * The receiver is unregistered in onPause, onStop and onDestroy. stopBroadCast nulls the
     * field, so repeated calls are no-ops and the next start registers it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBroadCast();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        stopBroadCast();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopBroadCast();
    }

    /**
     * Calls receiverNotifyUpdate on each created tab's content activity. Tabs that have not been
     * opened have no child view and are skipped. An exception from one tab is logged and does not
     * stop the loop.
     */
    public void nofityAllActivity(String type, String act, Object data,
                                  Intent intent) {
        for (int i = 0; i < navs.length; i++) {
            try {
                final View navcont = mTabHost.getTabContentView().getChildAt(i);
                if (navcont != null && navcont.getParent() != null) {
                    final myTabContentActivity navcon = (myTabContentActivity) navcont
                            .findViewById(android.R.id.content).getContext();
                    if (navcon != null) {
                        navcon.receiverNotifyUpdate(type, act, data, intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册广播接收
     */
    private void startBroadCast() {
        if (receiveBroadCast == null) {
            try {
                this.receiveBroadCast = new ReceiveBroadCast();
                IntentFilter filter = new IntentFilter();
                filter.addAction("qingke1229");
                this.registerReceiver(receiveBroadCast, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopBroadCast() {
        if (receiveBroadCast != null) {
            try {
                this.unregisterReceiver(receiveBroadCast);
                receiveBroadCast = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles broadcasts that carry a "type" extra; any other broadcast is ignored. "update.me"
     * reloads uinfo, so binding checks in switchNav use fresh data. "update.accesskey" clears the
     * in-memory key. Every typed event is then passed to the tabs, with the "param" extra used as
     * both act and data.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String stype = intent.getStringExtra("type");
                if (stype != null) {
                    if ("update.me".equals(stype)) {
                        uinfo = so.getUserInfo();
                    }
                    if ("update.accesskey".equals(stype)) {
                        so.accesskey = "";
                    }
                    System.out.println("Receive type : " + stype);
                    nofityAllActivity(stype, intent.getStringExtra("param"),
                            intent.getStringExtra("param"), intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载所有城市
     */
    private void DownloadAllCity() {
        allCity allcity = new allCity(this);
        allcity.Download();
    }

    /**
     * 设置消息数量图标
     *
     * @param cont
     *            数量
     */
    public void setmsgcount(int cont) {
        if (msgCount != null) {
            if (cont == 0) {
                msgCount.setVisibility(View.GONE);
            } else {
                msgCount.setVisibility(View.VISIBLE);
                AnimatorUtil.tada(msgCount);
            }
            if (cont > 99) {
                msgCount.setText("99+");
            } else {
                msgCount.setText("" + cont);
            }
        }
    }

    /**
     * Starts the cronlist icon preload from doInBackground and logs any exception it throws.
     */
    class loadDataTask extends AsyncTask {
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
