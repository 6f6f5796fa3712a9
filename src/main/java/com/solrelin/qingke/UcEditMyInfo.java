/*
 * Shows the signed-in user's profile and lets them edit the Alipay id, sex, age and QQ number
 * through dialogs, and fill an empty region from a Baidu location fix. The profile is drawn from
 * cached JSON, then refreshed from the server. Each edit or location fix builds a parameter map
 * for updateUserInfo, which looks up the endpoint, posts the map, stores the returned profile in
 * preferences and redraws. The shared field pD holds the one current SweetAlertDialog. Each helper
 * dismisses the old dialog before it shows a new one.
 */
package com.solrelin.qingke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.RLScrollView;
import com.solrelin.cls.Utils;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.activity.webBrowers;

import java.util.HashMap;

import org.json.JSONObject;

public class UcEditMyInfo extends Activity implements View.OnClickListener {


    @InjectView(R.id.re_bt)
    Button reBt;
    @InjectView(R.id.nav_title)
    TextView navTitle;
    @InjectView(R.id.userface)
    RoundedImageView userface;
    @InjectView(R.id.nickname)
    TextView nickname;
    @InjectView(R.id.qingkeid)
    TextView qingkeid;
    @InjectView(R.id.alipayid)
    Button alipayid;
    @InjectView(R.id.btn_weixin_redpacket)
    Button btnWeixinRedpacket;
    @InjectView(R.id.btn_sex)
    Button btnSex;
    @InjectView(R.id.btn_age)
    Button btnAge;
    @InjectView(R.id.btn_city)
    Button btnCity;
    private sCommon so;
    /**
     * Cached profile JSON from sCommon. It is replaced by the server's data object after each
     * successful save.
     */
    public JSONObject uinfo;
    /**
     * Rebuilt on each dialog submission, so it holds only the one field being changed.
     */
    private HashMap<String, String> subparam;
    @InjectView(R.id.city_box)
    LinearLayout cityBox;
    @InjectView(R.id.rlmainbox)
    RLScrollView rlmainbox;
    @InjectView(R.id.city_box_line)
    View cityBoxLine;
    @InjectView(R.id.btn_qq)
    Button btnQq;


    private SweetAlertDialog pD;
    /**
     * Reset to 1 on every redraw and incremented on each location fix.
     */
    private int isUpLocation = 1;

    public LocationClient mLocationClient = null; //定位SDK的核心类
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Taken from the launching intent. The values "alipayid" and "btn_weixin_redpacket" make
     * showUserInfo open that editor once.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_editmyuinfo);
        // Must follow setContentView so the ids can be found, and must come before the listeners
        // below touch the fields.
        ButterKnife.inject(this);

        // Created here rather than on demand, so onDestroy can always stop it.
        mLocationClient = new LocationClient(getApplicationContext());

        so = new sCommon(this);
        uinfo = so.getUserInfo();

        reBt.setOnClickListener(this);
        alipayid.setOnClickListener(this);
        btnWeixinRedpacket.setOnClickListener(this);
        btnSex.setOnClickListener(this);
        btnAge.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        btnQq.setOnClickListener(this);

        //获取
        Bundle bf = getIntent().getExtras();
        if (bf != null) {
            action = bf.getString("action", "");
        }


        // Asks the server for fresh data and redraws only when a JSON reply arrives. The call on
        // the next line draws the cached copy at once.
        so.updateUserInfo(new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    showUserInfo();
                }
            }
        });

        showUserInfo();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops AQuery's in-memory bitmaps, such as the avatar, to free memory.
        BitmapAjaxCallback.clearCache();
    }

    /**
     * 统计代码区
     */

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops any running location request and detaches the listener so no fix is delivered
        // after the activity is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
        }
        super.onDestroy();
    }


    /**
     * Called from onCreate and after each successful save. It also consumes the one-shot action.
     */
    private void showUserInfo() {
        isUpLocation = 1;
        // AQuery loads the avatar asynchronously from the headimg URL.
        so.aq.id(userface).image(uinfo.optString("headimg"));
        userface.setCornerRadius(5);
        userface.setBorderColor(getResources().getColor(R.color.c_333));
        nickname.setText(uinfo.optString("nickname"));
        qingkeid.setText(uinfo.optString("uid"));
        alipayid.setText(uinfo.optString("alipayid"));
        // Only "w" shows 女生. Any other value, including a missing key, shows 男生.
        if (uinfo.optString("sex").equals("w")) {
            btnSex.setText("女生");
        } else {
            btnSex.setText("男生");
        }

        btnAge.setText(uinfo.optString("age"));
        btnQq.setText(uinfo.optString("qq"));
        // optString gives "" for missing keys, so with no region both parts are empty and the city
        // button stays blank. That blank text is what onClick uses to allow locating.
        String citystr = uinfo.optString("province") + uinfo.optString("city");
        btnCity.setText(citystr);
        if (citystr == null || citystr.equals("")) {
            btnCity.setOnClickListener(this);
        }

        if (uinfo.optString("issubweixin").equals("yes")) {
            btnWeixinRedpacket.setText("已开通");
        } else {
            btnWeixinRedpacket.setText("未开通");
        }

        // action is cleared below, so the refresh callback in onCreate and later saves redraw
        // without reopening the dialog.
        if (action.equals("alipayid")) {
            alipayid.performClick();
        }

        if (action.equals("btn_weixin_redpacket")) {
            btnWeixinRedpacket.performClick();
        }


        action = "";

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each editor sends a map with only the changed key through
        // updateUserInfo.
        switch (v.getId()) {
            case R.id.re_bt:
                finish();
                break;

            case R.id.alipayid:
                AlertDialog.Builder bl = new AlertDialog.Builder(this);
                bl.setTitle("修改支付宝");
                final EditText editText = new EditText(this);
                editText.setText(uinfo.optString("alipayid"));
                bl.setView(editText);
                bl.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                bl.setNeutralButton("确定修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        subparam = new HashMap<String, String>();
                        subparam.put("alipayid", editText.getText().toString());
                        Log.w("QingKe_TAG", subparam.toString());
                        // Accepted only as a phone number or an email, checked by sCommon. Other
                        // text shows an error and is not sent.
                        if (!sCommon.isCellphone(subparam.get("alipayid")) && !sCommon.isEmail(subparam.get("alipayid"))) {
                            _errror("请输入邮箱或者手机号码～");
                        } else {
                            _loading();
                            updateUserInfo(subparam);
                        }
                    }
                });
                bl.show();

                break;

            case R.id.btn_weixin_redpacket:

                sCommon.log("btn_weixin_redpacket");


                // Opens the in-app browser at a fixed page. The redpacket state shown on the
                // button comes from the profile's issubweixin value.
                Intent intent = new Intent(this, webBrowers.class);
                intent.putExtra("url", "http://app.example/m/cron/openweixin.html");
                startActivity(intent);

                break;
            case R.id.btn_sex: //修改性别
                AlertDialog.Builder bl_sex = new AlertDialog.Builder(this);
                bl_sex.setTitle("修改性别");


                // The third item, 取消, has index 2. It fails the check below, so choosing it only
                // closes the list.
                String[] listitem = new String[]{"男生", "女生", "取消"};

                // Marks the current choice. For example, sex "w" gives the items 男生, 女生(当前已选), 取消.
                if (!uinfo.optString("sex").isEmpty()) {
                    if (uinfo.optString("sex").equals("w")) {
                        listitem[1] += "(当前已选)";
                    }
                    if (uinfo.optString("sex").equals("m")) {
                        listitem[0] += "(当前已选)";
                    }
                }

                bl_sex.setItems(listitem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0 || which == 1) {
                            subparam = new HashMap<String, String>();
                            if (which == 0) {
                                subparam.put("sex", "m");
                            }
                            if (which == 1) {
                                subparam.put("sex", "w");
                            }
                            sCommon.log("subparam: " + subparam.toString());
                            _loading();
                            updateUserInfo(subparam);
                        }
                    }
                });

                bl_sex.show();


                break;
            case R.id.btn_age: //修改年龄

                AlertDialog.Builder bl_age = new AlertDialog.Builder(this);
                bl_age.setTitle("修改年龄");
                final EditText editage = new EditText(this);
                editage.setText(uinfo.optString("age"));
                bl_age.setView(editage);
                bl_age.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                bl_age.setNeutralButton("确定修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        subparam = new HashMap<String, String>();
                        subparam.put("age", editage.getText().toString());
                        Log.w("QingKe_TAG", subparam.toString());
                        // Only emptiness is checked here. Non-empty text is sent as typed.
                        if (!subparam.get("age").isEmpty()) {
                            _loading();
                            updateUserInfo(subparam);
                        } else {
                            _errror("请输入数字～");
                        }
                    }
                });
                bl_age.show();

                break;
            case R.id.btn_qq: //修改QQ号码

                AlertDialog.Builder bl_qq = new AlertDialog.Builder(this);
                bl_qq.setTitle("修改QQ号");
                final EditText editqq = new EditText(this);
                editqq.setText(uinfo.optString("qq"));
                bl_qq.setView(editqq);
                bl_qq.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                bl_qq.setNeutralButton("确定修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        subparam = new HashMap<String, String>();
                        subparam.put("qq", editqq.getText().toString());
                        Log.w("QingKe_TAG", subparam.toString());
                        // Same rule as age: any non-empty text is posted under the key "qq".
                        if (!subparam.get("qq").isEmpty()) {
                            _loading();
                            updateUserInfo(subparam);
                        } else {
                            _errror("请输入数字～");
                        }
                    }
                });
                bl_qq.show();

                break;
            case R.id.btn_city: //修改城市

                sCommon.log("btn_city");


                // The region can be set only while the button is blank. Once filled from a
                // location fix, it shows a notice instead.
                if (TextUtils.isEmpty(btnCity.getText())) {


                    // With GPS off, the user is first asked. Confirming turns GPS on through Utils
                    // and then starts locating.
                    if (!Utils.isOpenGPS(this)) {


                        pD = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                        pD.setTitle("自动获取位置需要使用到GPS，是否打开？");
                        pD.setCancelText("取消");
                        pD.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        pD.setContentText("允许使用");
                        pD.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                Utils.openGPS(UcEditMyInfo.this);
                                _loading();
                                pD.setTitle("正在进行定位...");
                                getUserLocation();

                            }
                        });
                        pD.show();

                    } else {

                        // _loading assigns a fresh progress dialog to pD, so the retitle on the
                        // next line acts on that dialog.
                        _loading();
                        pD.setTitle("正在进行定位...");
                        getUserLocation();

                    }

                } else {
                    _success("地区为自动获取，不可修改哦，么么哒～");
                }


                break;
        }
    }





    /**
     * Two asynchronous steps: sCommon resolves the "upuserinfo" URL, then AQuery posts params to
     * it. The callback closes the current dialog before it handles the reply.
     */
    private void updateUserInfo(final HashMap<String, String> params) {

        so.getApiUrl("upuserinfo", new sCommon.ApiUrlCallback() {
            @Override
            public void execute(Message msg) {
                // A zero arg1 is taken as a resolved URL carried in obj. Any other value shows a
                // save-failure error without posting.
                if (msg.arg1 == 0) {
                    so.aq.ajax(msg.obj.toString(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            // Runs for every reply, so the progress dialog closes even when json
                            // is null and nothing else is shown.
                            if (pD != null)
                                pD.dismiss();

                            if (json != null) {
                                int error = json.optInt("error");
                                // error 0 means the server returned the whole updated profile in
                                // data. It becomes uinfo, is written to preferences under "uinfo",
                                // the prefs are reloaded and an "update.me" broadcast tells other
                                // screens to refresh.
                                if (error == 0) {
                                    uinfo = json.optJSONObject("data");
                                    so.con.getSharedPreferences("qingke_public", 32768).edit().putString("uinfo", json.optJSONObject("data").toString()).commit();
                                    so.reloadPre();
                                    so.sendBroadCast("type", "update.me");

                                    showUserInfo();
                                } else {
                                    // A non-zero error shows the server's message text in an error
                                    // box.
                                    so.MessageBox(so.con.getString(R.string.msgtitle), json.optString("message"), SweetAlertDialog.ERROR_TYPE);
                                }
                            }
                        }
                    });

                } else {
                    _errror("保存失败，请稍后再试～");
                }
            }
        });

    }

    /**
     * Replaces any current dialog with a progress dialog that cannot be cancelled. The result
     * callback in updateUserInfo or the location code closes it.
     */
    private SweetAlertDialog _loading() {
        if (pD != null) {
            pD.dismiss();
        }
        pD = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pD.getProgressHelper().setBarColor(Color.parseColor("#FF5F48"));
        pD.setTitleText("正在保存数据...");
        pD.setCancelable(false);
        pD.show();
        return pD;
    }

    private void _errror(String errstr) {
        if (pD != null) {
            pD.dismiss();
        }
        pD = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pD.setTitleText(errstr);
        pD.show();
    }


    private void _success(String str) {
        if (pD != null) {
            pD.dismiss();
        }
        pD = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pD.setTitleText(str);
        pD.show();
    }



    /**
     * Relocates only when no time is stored or the stored time plus 3600 is before now. For
     * example, a stored 1000 and a now of 4700 gives 4600 < 4700, so a fix is requested. Otherwise
     * the dialog is simply closed and nothing is sent.
     */
    private void getUserLocation() {

        long stime = sCommon.time();
        long lastuptime = so.pre.getLong("locationupdatetime", 0L);
        // 距上次更新超过1小时才重新定位
        if (lastuptime <= 0 || lastuptime + 3600 < stime) { //自动定位模初始化
            mLocationClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            // Address lookup is switched on so the fix carries the province, city and street that
            // the listener posts.
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(6000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(false);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
            mLocationClient.requestLocation();
        } else if (pD != null) {
            pD.dismiss();
        }
    }

    /**
     * Handles a Baidu fix by posting it as profile fields, then records the time and stops the
     * client so only one update is made.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                isUpLocation++;
                HashMap<String, String> params = new HashMap<String, String>();
                // Sent as "latitude,longitude", for example "31.2,121.4". The country is always
                // posted as "CN".
                params.put("location", location.getLatitude() + "," + location.getLongitude());
                params.put("address", location.getAddrStr());
                params.put("country", "CN");
                params.put("province", location.getProvince());
                params.put("city", location.getCity());
                params.put("street", location.getStreet() + " " + location.getStreetNumber());

                sCommon.log("paramHashMap:" + params.toString());
                updateUserInfo(params);
                // Closes the locating dialog right away. The save runs on in the background and
                // redraws when it answers.
                pD.dismissWithAnimation();

                // Stored time used by getUserLocation to skip relocating for the next 3600 units
                // of sCommon.time().
                so.pre.edit().putLong("locationupdatetime", sCommon.time()).commit();
                so.reloadPre();

                // Without stopping and unregistering, the client would keep delivering fixes on
                // its scan interval and post each one.
                mLocationClient.stop();
                mLocationClient.unRegisterLocationListener(myListener);
            }
        }


    }


}
