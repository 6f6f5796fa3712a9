/*
 * Screen where the user enters a top-up amount, picks Alipay or WeChat Pay and starts a recharge
 * payment. onCreate binds the views, reads the user's sex from stored user info and hides the
 * WeChat option when the app is not usable. onClick toggles the two pay boxes, validates the
 * method and amount, greys out confirm and calls useAlipay or useWxPay. Each of those posts a
 * getpayorder request through the shared param map, hands the returned order fields to its payment
 * wrapper, shows the progress dialog and schedules its dismissal after 3 seconds. Coming back to
 * the activity dismisses the dialog and leaves the screen.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.alipay.Alipay;
import com.solrelin.qingke.ui.CustomPayUi;
import com.solrelin.qingke.wxapi.WxPay;

import java.util.HashMap;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.alipay_box)CustomPayUi alipayBox;
    @InjectView(R.id.wxpay_box) CustomPayUi wxpayBox;
    @InjectView(R.id.confirm)Button confirm;
    @InjectView(R.id.money)  EditText money;
    @InjectView(R.id.re_bt)   ImageButton backBtn;
    /**
     * Request parameters shared by both payment paths; each path clears the map before filling it
     * so no key from an earlier order is sent again.
     */
    private HashMap<String, String> param = new HashMap<>();
    /**
     * Trimmed text of the amount field, captured at the start of every click before the confirm
     * branch validates it.
     */
    private String userInputPrice;
    private sCommon so;
    private JSONObject uinfo;
    private WxPay wxPay;
    private Alipay alipay;
    /**
     * Id of the most recent server-side order, taken from the "_id" of the getpayorder response by
     * either payment path.
     */
    public static String outTrade;
    private String from;
    private String goTo;
    private String sex;
    /**
     * Progress dialog shared by both payment paths, onRestart and mRunnable.
     */
    private SweetAlertDialog sad;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_all_activity);

        // Must run before any click, since onClick calls from.equals and relies on from never
        // being null.
        fromAndGoTo(getIntent());                 // 上个视图
        sad = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        so = new sCommon(this);
        uinfo = so.getUserInfo();
        // Empty when the stored user info has no sex; otherwise one of two quoted greetings chosen
        // by whether the value is "m", used as the prefix of the zero-amount warning.
        sex = uinfo.optString("sex").length() > 0 ? ( uinfo.optString("sex").equals("m") ? "\"帅锅~\"":"\"美女~\"") : "";
        // Views are bound here, so every listener setup below has to come after this call.
        ButterKnife.inject(this);
        alipay = new Alipay(this);

        // 绑定事件
        backBtn.setOnClickListener(this);
        alipayBox.setOnClickListener(this);
        wxpayBox.setOnClickListener(this);

        // 输入金额
        money.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {}
            // Any text, e.g. typing "5", styles confirm and sets the listener, which also makes it
            // clickable; clearing the field greys it and turns clicks off again.
            @Override public void onTextChanged ( CharSequence s, int start, int before, int count ) {
                if ( s.length() > 0 ) {
                    confirm.setBackgroundResource(R.drawable.button_style);
                    confirm.setOnClickListener(PayActivity.this);
                } else {
                    confirm.setBackgroundResource(R.drawable.background_solid_btn_gray);
                    confirm.setClickable(false);
                }
            }
            @Override public void afterTextChanged ( Editable s ) {}
        });

        // 检查是否安装微信
        if ( !so.isWXAppInstalledAndSupported() ) {
            wxpayBox.setVisibility(View.GONE);
        }
    }

    private void fromAndGoTo( Intent data ) {
        // getStringExtra gives null when the extra is absent, so both values fall back to "".
        from = (data.getStringExtra("from") == null) ? "" : data.getStringExtra("from");
        goTo = (data.getStringExtra("goTo") == null) ? "" : data.getStringExtra("goTo");
    }

    //点击微信支付的操作
    private void useWxPay() {

        if ( param.size() != 0 ) param.clear();
        param.put("paytype", "weixinpay");
        param.put("money", userInputPrice);
        param.put("ordertype", "recharge");
        // The flag on so stays raised while the request is pending and is lowered first thing in
        // the callback.
        so.isReTurnAjax = true;
        so.apiRequest("userext", "type=getpayorder", param, new sCommon.ApiRequestCallback() {
            @Override public void callback ( String url, JSONObject data, AjaxStatus status ) {
                // Only error 0 goes on to payment; any other value just restores the confirm
                // button below.
                int error = data.optInt("error");
                so.isReTurnAjax = false;
                if ( error == 0 ) {
                    JSONObject cnf = data.optJSONObject("data").optJSONObject("cnf");
                    JSONObject wxOrder = data.optJSONObject("data").optJSONObject("wxorder");

                    String wxAppId = cnf.optString("appid");
                    String wxMchId = cnf.optString("mch_id");
                    String prepayId = wxOrder.optString("prepay_id");
                    String nonceStr = wxOrder.optString("nonce_str");
                    // The order's updatetime from the response serves as the timestamp of the pay
                    // request.
                    String timeStamp = data.optJSONObject("data").optString("updatetime");
                    String wxApiKey = cnf.optString("key");
                    outTrade = data.optJSONObject("data").optString("_id");

                    // A new WxPay is built per order with the returned appid; genPayReq assembles
                    // the request from the server's fields and sendPayReq dispatches it.
                    wxPay = new WxPay(PayActivity.this, wxAppId);
                    wxPay.genPayReq(wxAppId, wxMchId, prepayId, nonceStr, timeStamp, wxApiKey);
                    wxPay.sendPayReq();

                    sad.show();
                    sad.setTitle("正在请求支付，请稍等……");
                    sad.showCancelButton(true);
                    sad.setCancelText("关闭");
                    // After 3000 ms mRunnable dismisses the progress dialog whatever the payment's
                    // outcome.
                    handler.postDelayed(mRunnable, 3000);
                }
                // Runs on success and on error alike, re-enabling the button that onClick disabled
                // before the request.
                confirm.setClickable(true);
                confirm.setBackgroundResource(R.drawable.background_solid_btn_blue);
            }
        },  null);
    }

    // 支付宝
    private void useAlipay() {

        if ( param.size() != 0 ) param.clear();
        param.put("paytype", "alipay");
        param.put("money", userInputPrice);
        param.put("ordertype", "recharge");
        so.isReTurnAjax = true;
        so.apiRequest("userext", "type=getpayorder", param, new sCommon.ApiRequestCallback() {
            @Override public void callback ( String url, JSONObject data, AjaxStatus status ) {
                so.isReTurnAjax = false;
                int error = data.optInt("error");
                if ( error == 0 ) {
                    String goodsName = data.optJSONObject("data").optJSONObject("cnf").optString("goodsname");
                    String goodsBody = data.optJSONObject("data").optJSONObject("cnf").optString("goodsbody");
                    // The amount sent to Alipay is the server's money value, not the
                    // userInputPrice that was posted.
                    String money = data.optJSONObject("data").optString("money");
                    String notifyUrl = data.optJSONObject("data").optJSONObject("cnf").optString("notify_url");
                    String pid = data.optJSONObject("data").optJSONObject("cnf").optString("pid");
                    String sellerid = data.optJSONObject("data").optJSONObject("cnf").optString("sellerid");
                    outTrade = data.optJSONObject("data").optString("_id");
                    String privateSra = data.optJSONObject("data").optJSONObject("cnf").optString("privatekey");
                    // getOrderInfo builds the order string from the configured fields and the
                    // order id; pay then receives it with the key from the response.
                    String order = alipay.getOrderInfo(goodsName, goodsBody, money, notifyUrl, pid, sellerid, outTrade);
                    alipay.pay(order, privateSra);
                    sad.show();
                    sad.setTitle("正在请求支付，请稍等……");
                    sad.showCancelButton(true);
                    sad.setCancelText("关闭");
                    handler.postDelayed(mRunnable, 3000);
                }
                confirm.setClickable(true);
                confirm.setBackgroundResource(R.drawable.background_solid_btn_blue);
            }
        }, null);
    }

    @Override public void onClick ( View v ) {

        userInputPrice = money.getText().toString().trim();
        // This local error dialog shadows the field, so validation messages never touch the
        // progress dialog.
        final SweetAlertDialog sad = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        int viewEntity = v.getId();
        switch ( viewEntity ) {
            case R.id.re_bt :
                // Opened from QingKeCircleActivity, back returns RESULT_OK with a "payDate" extra
                // of "ok" to the caller; from anywhere else it is a normal back press.
                if ( from.equals("QingKeCircleActivity") ) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("payDate", "ok");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.alipay_box :
                // The two boxes act as a radio pair: checking one always unchecks the other.
                wxpayBox.setChecked(false);
                alipayBox.setChecked(true);
                break;
            case R.id.wxpay_box :
                alipayBox.setChecked(false);
                wxpayBox.setChecked(true);
                break;
            case R.id.confirm :
                if ( !alipayBox.isChecked() && !wxpayBox.isChecked() ) {
                    sad.show();
                    sad.setTitle("请选择一种支付方式");
                    break;
                }
                // An empty amount, or one whose numeric value is zero such as "0" or "0.00", is
                // refused with a warning and no request is sent.
                if ( userInputPrice == null || "".equals(userInputPrice) || Double.valueOf(userInputPrice) == 0 ) {
                    sad.show();
                    sad.setTitle(sex + "这样任性真的好么？");
                    sad.setConfirmText("不再任性");
                    break;
                }
                // Confirm stays disabled while the order request is pending; the callback turns it
                // back on.
                confirm.setClickable(false);
                confirm.setBackgroundResource(R.drawable.background_solid_btn_gray);
                // Alipay wins when checked; otherwise WeChat, which must be checked after the
                // check above.
                if ( alipayBox.isChecked() ) useAlipay();
                else useWxPay();
                break;
        }
    }

    /**
     * onRestart runs when the activity returns from being stopped, such as after the payment app
     * hands back control; it closes the progress dialog and leaves the screen.
     */
    @Override protected void onRestart() {
        super.onRestart();
        sad.dismiss();
        onBackPressed();
    }

    /**
     * Created on the thread that constructs the activity, so mRunnable runs there too.
     */
    private Handler handler = new Handler() {};
    Runnable mRunnable = new Runnable() {
        @Override public void run() {
            sad.dismiss();
        }
    };
}
