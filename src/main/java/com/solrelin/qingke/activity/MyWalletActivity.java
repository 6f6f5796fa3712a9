/*
 * A wallet screen showing three amounts from the locally cached user info: under review, total,
 * and an animated current amount. onCreate shows the cached values at once, then asks
 * updateUserInfo for fresh data and shows them again in its callback. onRestart and a successful
 * pay result do the same refresh. Opening the screen with goTo "pay" from certain callers starts
 * PayActivity right away. Taps open dialogs, start animations or move to pay and withdrawal
 * screens.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.callback.AjaxStatus;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.ui.RunningTextView;

import org.json.JSONObject;

import java.util.Locale;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.all_monney)
    LinearLayout allMonneyLayout;
    @InjectView(R.id.wait_monney)
    LinearLayout waitMonneyLayout;
    @InjectView(R.id.my_bonus)
    RunningTextView mRunView;
    @InjectView(R.id.wait_check_gold)
    TextView waitMonney;
    @InjectView(R.id.my_sorce)
    TextView allMonney;
    @InjectView(R.id.btn_pay)
    Button mPayBtn;
    @InjectView(R.id.re_bt)
    ImageButton backBtn;
    private sCommon so;
    /**
     * Cached user info. Each updateUserInfo callback replaces it before initData runs.
     */
    private JSONObject uinfo;
    /**
     * Prefix for dialog confirm text: "m" gives "朕", any other non-empty value gives "本宫", and
     * empty gives "".
     */
    private String sex;
    private String isOpenPay;
    /**
     * The last four tap times for doubleClick, oldest at index 0.
     */
    long[] mHits = new long[4];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.inject(this);
        so = new sCommon(this);
        uinfo = so.getUserInfo();

        //获取友盟参数
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        isOpenPay = OnlineConfigAgent.getInstance().getConfigParams(MyWalletActivity.this, "openPay");
        OnlineConfigAgent.getInstance().setDebugMode(true);
        sCommon.log("AAA>>>umeng 在线参数isOpenPay=" + isOpenPay);

        // This may start PayActivity before the listeners below are set up.
        fromAndGoTo(getIntent());

        sex = uinfo.optString("sex").length()>0 ? (uinfo.optString("sex").equals("m")? "朕":"本宫"):"";

        mPayBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // btn_withdrawal has no injected field, so it is wired through aq, and its taps reach
        // onClick too.
        so.aq.id(R.id.btn_withdrawal).clicked(MyWalletActivity.this);
        allMonneyLayout.setOnClickListener(this);
        waitMonneyLayout.setOnClickListener(this);

        // The request is asynchronous. The initData call after it shows the cached values first,
        // and the callback shows them again once fresh data has arrived.
        so.updateUserInfo(new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                //更新数据
                uinfo = so.getUserInfo();
                initData();
            }
        });

        //加载数据
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Only the second call has effect, so the pay button always ends up visible.
        mPayBtn.setVisibility(View.GONE);//充值入口
        mPayBtn.setVisibility(View.VISIBLE);

        //审核中金币数
        so.aq.id(R.id.wait_check_gold).text(String.format("%.2f", uinfo.optDouble("reviewMoney")));
        //总金币数
        so.aq.id(R.id.my_sorce).text(String.format(Locale.US, "%.2f", uinfo.optDouble("alllongmoney")));
        //美币数
        mRunView.playNumber(uinfo.optDouble("noReviewMoney"));
        // This is set again on each initData, which leaves the same listener in place.
        mRunView.setOnClickListener(this);
    }

    /**
     * Missing extras become "". PayActivity starts only when goTo is "pay" and from is
     * QingKeCircleActivity, webBrowers or EditPhotoActivity. Both branches forward the same extras
     * and request code.
     */
    private void fromAndGoTo(Intent intent) {
        String from = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");
        String goTo = intent.getStringExtra("goTo") == null ? "" : intent.getStringExtra("goTo");

        if (from.equals("QingKeCircleActivity") && goTo.equals("pay")) {
            Intent goToPay = new Intent(MyWalletActivity.this, PayActivity.class);
            goToPay.putExtra("from", from);
            goToPay.putExtra("goTo", goTo);
            // onActivityResult checks for this request code.
            startActivityForResult(goToPay, 2443332);
        }else if((from.equals("webBrowers") || from.equals("EditPhotoActivity")) && goTo.equals("pay")) {
            Intent goToPay = new Intent(MyWalletActivity.this, PayActivity.class);
            goToPay.putExtra("from", from);
            goToPay.putExtra("goTo", goTo);
            startActivityForResult(goToPay, 2443332);
        }
    }

    @Override
    public void onClick(View v) {
        // Built on every tap but shown only by the two amount branches.
        final SweetAlertDialog sd = new SweetAlertDialog(MyWalletActivity.this, SweetAlertDialog.WARNING_TYPE);
        switch (v.getId()) {
            case R.id.re_bt:
                onBackPressed();
                break;
            case R.id.my_bonus:
                sCommon.addAnimation(mRunView);
                doubleClick();
                break;
            case R.id.wait_monney:
                sCommon.addAnimation(waitMonney);
               // Shows the dialog only for text longer than six characters. For example, "1234.56"
               // (7 characters) shows it, while "123.45" (6) does not.
               if(waitMonney.getText().toString().trim().length()>6) {
                    sd.show();
                    // warning_frame is looked up after show(), once the dialog window has its
                    // views.
                    sd.getWindow().findViewById(R.id.warning_frame).setVisibility(View.GONE);
                    sd.setTitle("表急!美眉正在加速审核中");
                    sd.setConfirmText(sex + "已阅");
                    sd.setContentText(waitMonney.getText().toString().trim());
                }
                break;
            case R.id.all_monney:
                sCommon.addAnimation(allMonney);
                if(allMonney.getText().toString().trim().length()>6) {
                    sd.show();
                    sd.getWindow().findViewById(R.id.warning_frame).setVisibility(View.GONE);
                    // Parses the displayed text back, so it depends on the "%.2f" format (with a
                    // decimal point in every locale) set in initData.
                    if (Double.valueOf(allMonney.getText().toString().trim()) > 100) {
                        // The threshold compares the parsed total; 100.01 and above get this
                        // title.
                        sd.setTitle("这真是一笔不小的财富呀");
                        sd.setConfirmText(sex + "已阅");
                    } else {
                        sd.setTitle("继续加油吧");
                        sd.setConfirmText(sex + "已阅");
                    }
                    sd.setContentText(allMonney.getText().toString().trim());
                }
                break;
            case R.id.btn_withdrawal://提现
                Intent intent = new Intent(MyWalletActivity.this, WithdrawalActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_pay:
                Intent intent1 = new Intent(MyWalletActivity.this, PayActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Spins the amount when four taps land within 400 ms. For taps at 1000, 1100, 1200 and 1350,
     * mHits[0] is 1000, which is at least 1350-400=950, so the spin starts.
     */
    public void doubleClick() {
        /**
         * 连击事件，和时间相关
         * */
        //将mHits的位数左移一位，目的是将最后一位空出来存放新的点击时间
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //给最后一位赋值，即最新一次点击时间
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        //如果最早一次点击在400毫秒之内，就认为是连击
        if (mHits[0] >= (SystemClock.uptimeMillis() - 400)) {
            // 1440 degrees is four full turns about the view's centre, done in 800 ms.
            RotateAnimation rota = new RotateAnimation(0f, 1440f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rota.setDuration(800);
            rota.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //动画开始时显示
                    mRunView.setText("啊呀呀,好多钱……");

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The sleep runs in the end callback and holds the spin message for 500 ms
                        // before the amount is restored.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //显示金币数
                    mRunView.setText(String.format("%.2f", uinfo.optDouble("noReviewMoney")));
                }
            });
            mRunView.startAnimation(rota);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //更新数据
        so.updateUserInfo(new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // updateUserInfo has saved the fresh "data" object locally; it is rendered from there.
                uinfo = so.getUserInfo();
                initData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the PayActivity started by fromAndGoTo reaches here.
        // setResult passes PayActivity's data on to this screen's caller, with 2443332 as the
        // result code.
        if (resultCode == RESULT_OK && requestCode == 2443332) {
            setResult(2443332, data);

            //更新数据
            so.updateUserInfo(new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                    //更新数据
                    uinfo = so.getUserInfo();
                    initData();
                }
            });
        }
    }
}
