/*
 * Shows a payment screen where the user picks Alipay or WeChat Pay and confirms an amount passed
 * in through the launching intent. Confirm checks the choice and the amount, asks the "userext"
 * API for a pay order, then hands the returned config to the Alipay or WxPay helper and shows a
 * progress dialog that closes itself after three seconds. The order id is kept in the static
 * outTrade. When a broadcast on action "qingke1229" with code 65 arrives, getpaydata fetches that
 * order and sets it as the activity result. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.solrelin.qingke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.alipay.Alipay;
import com.solrelin.qingke.ui.CustomPayUi;
import com.solrelin.qingke.wxapi.WxPay;

import java.util.HashMap;

import org.json.JSONObject;

public class WebPayActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.alipay_box)
	CustomPayUi alipayBox;
	@InjectView(R.id.wxpay_box)
	CustomPayUi wxpayBox;

	@InjectView(R.id.confirm)
	Button confirm;

	@InjectView(R.id.re_bt)
	ImageButton backBtn;

	/**
	 * Both come from the launch intent and are never null after fromAndGoTo; only from is read, to
	 * decide how the back button leaves.
	 */
	private String from, goTo;

	private SweetAlertDialog sad = null;
	
	/**
	 * Prefix for the bad-price message: "m" picks one greeting, any other non-empty value picks
	 * the other, and an empty value gives no prefix.
	 */
	private String sex;

	private sCommon so;

	private JSONObject uinfo;

	private Alipay alipay;

	/**
	 * Request parameters shared by both payment paths; each path clears and refills this map
	 * before sending.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();

	private WxPay wxPay;
	/**
	 * Static, so it outlives this instance; it is set from data._id of the pay order response and
	 * sent as order_sn when fetching order info.
	 */
	public static String outTrade;

	/**
	 * Built with the no-arg constructor, so it posts to the looper of the thread that constructs
	 * the activity; it is used only to delay mRunnable.
	 */
	private Handler handler = new Handler() {
	};
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			sad.dismiss();
		}
	};
	
	private String paytype = null;
	private String ticketid = null;
	/**
	 * Raw "money" extra; it is shown on the confirm button and sent unchanged as the order amount.
	 */
	private String userInputPrice = null;
	private MyReceiver myReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpay_all_activity);
		fromAndGoTo(getIntent());

		// Created before any request so that mRunnable and onRestart always have a dialog to
		// dismiss.
		sad = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

		so = new sCommon(this);

		uinfo = so.getUserInfo();

		sex = uinfo.optString("sex").length() > 0 ? (uinfo.optString("sex")
				.equals("m") ? "\"帅锅~\"" : "\"美女~\"") : "";

		// Must run after setContentView, because the injector looks up views in the inflated
		// layout, and before any listener is set on the injected fields.
		ButterKnife.inject(this);

		alipay = new Alipay(this);

		backBtn.setOnClickListener(this);
		alipayBox.setOnClickListener(this);
		wxpayBox.setOnClickListener(this);
		paytype = getIntent().getStringExtra("paytype");
		ticketid = getIntent().getStringExtra("ticketid");
		userInputPrice = getIntent().getStringExtra("money");
		confirm.setText("确定支付" + userInputPrice + "元");
		confirm.setOnClickListener(this);

		// With the WeChat box hidden it cannot be checked, so confirm can only go ahead with
		// Alipay.
		if(!so.isWXAppInstalledAndSupported()){
        	wxpayBox.setVisibility(View.GONE);
        }
		
		initReceiver();
	}

	/**
	 * Listens for action "qingke1229"; MyReceiver reads the int extra of the same name as a status
	 * code.
	 */
	private void initReceiver(){
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("qingke1229");
		registerReceiver(myReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initReceiver.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	//支付成功后获取订单信息
			private void getpaydata() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("order_sn", outTrade);
				// Asks for the order named by outTrade; the response JSON goes back as the
				// "getorderinfo" extra with result -1, which is RESULT_OK, and a success dialog is
				// shown.
				so.apiRequest("userext", "type=getorderinfo", param,
						new sCommon.ApiRequestCallback() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								
								Bundle bundleget = new Bundle();
								bundleget.putString("getorderinfo", json.toString());
								Intent backintent = new Intent();
								backintent.putExtras(bundleget);
								setResult(-1, backintent);
	                            BindUtil.showPayInfoDilog(WebPayActivity.this, "支付提示", "支付已经成功");

								sCommon.log(json + "======================jsjsjsjjksakjdkasjkdjkas");

							}
						}, "");
			}
	
	private void fromAndGoTo(Intent intent) {

		// Missing extras become "", so from.equals in onClick cannot hit null.
		from = intent.getStringExtra("from") == null ? "" : intent
				.getStringExtra("from");
		goTo = intent.getStringExtra("goTo") == null ? "" : intent
				.getStringExtra("goTo");
	}

	/**
	 * Requests a pay order, then builds and sends the WeChat request from data.cnf (appid, mch_id,
	 * key), data.wxorder (prepay_id, nonce_str) and data.updatetime as the timestamp.
	 */
	private void useWxPay() {
		if (param.size() != 0) {
			param.clear();
		}
		param.put("paytype", "weixinpay");
		param.put("money", userInputPrice);
		param.put("ordertype", "payment");
		param.put("ticketid", ticketid);
		so.isReTurnAjax = true;

		so.apiRequest("userext", "type=getpayorder", param,
				new sCommon.ApiRequestCallback() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						int err = json.optInt("error");
						so.isReTurnAjax = false;
						// Any nonzero error skips payment, but the confirm button below is
						// restored either way.
						if (err == 0) {
							JSONObject cnf = json.optJSONObject("data")
									.optJSONObject("cnf");
							JSONObject wxorder = json.optJSONObject("data")
									.optJSONObject("wxorder");

							String wxAppId = cnf.optString("appid");
							String wxMch_id = cnf.optString("mch_id");
							String wxPrepay_id = wxorder.optString("prepay_id");
							String noncestr = wxorder.optString("nonce_str");
							String timestamp = json.optJSONObject("data").optString("updatetime");
							String wxKey = cnf.optString("key");

							outTrade = json.optJSONObject("data").optString("_id");
							wxPay = new WxPay(WebPayActivity.this, wxAppId);
							wxPay.genPayReq(wxAppId, wxMch_id, wxPrepay_id, noncestr, timestamp, wxKey);
							
							wxPay.sendPayReq();

							sad.show();
							sad.setTitle("正在请求支付，请稍等……");
							sad.showCancelButton(true);
							sad.setCancelText("关闭");
							handler.postDelayed(mRunnable, 3000L);
						}
						// Runs on every response, success or not, to restore confirm's clickable
						// state and blue background.
						confirm.setClickable(true);
						confirm.setBackgroundResource(R.drawable.background_solid_btn_blue);
						
					}
				}, null);
	}

	/**
	 * Requests a pay order, then builds the Alipay order string from the goods name, body,
	 * notify_url, pid and sellerid in data.cnf, with data.money as the price and data._id as the
	 * trade number, and passes it to pay with cnf.privatekey.
	 */
	private void useAlipay() {
		if (param.size() != 0) {
			param.clear();
		}
		param.put("paytype", "alipay");
		param.put("money", userInputPrice);
		param.put("ordertype", "payment");
		param.put("ticketid", ticketid);
		so.isReTurnAjax = true;

		so.apiRequest("userext", "type=getpayorder", param,
				new sCommon.ApiRequestCallback() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						so.isReTurnAjax = false;

						int err = json.optInt("error");

						if (err == 0) {

							String name = json.optJSONObject("data")
									.optJSONObject("cnf").optString("goodsname");
							String body = json.optJSONObject("data")
									.optJSONObject("cnf").optString("goodsbody");
							String price = json.optJSONObject("data").optString(
									"money");
							String notify_url = json.optJSONObject("data")
									.optJSONObject("cnf").optString("notify_url");
							String partner = json.optJSONObject("data")
									.optJSONObject("cnf").optString("pid");
							String seller = json.optJSONObject("data")
									.optJSONObject("cnf").optString("sellerid");

							outTrade = json.optJSONObject("data")
									.optString("_id");

							String privatekey = json.optJSONObject("data")
									.optJSONObject("cnf")
									.optString("privatekey");

							String orderInfo = alipay.getOrderInfo(name, body,
									price, notify_url, partner, seller, outTrade);

							alipay.pay(orderInfo, privatekey);

							sad.show();
							sad.setTitle("正在请求支付，请稍等……");
							sad.showCancelButton(true);
							sad.setCancelText("关闭");
							handler.postDelayed(mRunnable, 3000L);

						}
						confirm.setClickable(true);
						confirm.setBackgroundResource(R.drawable.background_solid_btn_blue);
					}
				}, null);

	}

	@Override
	public void onClick(View view) {
		// Local error dialog that hides the progress-dialog field; it is shown only when
		// validation fails.
		SweetAlertDialog sad = new SweetAlertDialog(this,
				SweetAlertDialog.ERROR_TYPE);

		switch (view.getId()) {
		case R.id.re_bt:
			// When opened from QingKeCircleActivity, back returns RESULT_OK with payDate "ok"
			// instead of doing a plain back press.
			if(from.equals("QingKeCircleActivity")){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("payDate", "ok");
				intent.putExtras(bundle);
				setResult(-1, intent);
				WebPayActivity.this.finish();
			}else{
				onBackPressed();
			}
			
			break;
		// The two boxes act as a radio pair: checking one unchecks the other.
		case R.id.alipay_box:

			wxpayBox.setChecked(false);
			alipayBox.setChecked(true);

			break;

		case R.id.wxpay_box:

			alipayBox.setChecked(false);
			wxpayBox.setChecked(true);

			break;

		case R.id.confirm:

			if (alipayBox.isChecked() || wxpayBox.isChecked()) {

				// The amount must be non-null, non-empty and not equal to zero when parsed; for
				// example "0.00" is rejected and "12.5" passes.
				if (userInputPrice != null && !""
						.equals(userInputPrice)
						&& !(Double.valueOf(userInputPrice) == 0d)) {
					sCommon.log("防止多次点击111111111111111111111=="+alipayBox.isChecked());
					// Alipay wins when it is checked; otherwise the outer check ensures WeChat is
					// checked.
					if (alipayBox.isChecked()) {
						useAlipay();
					} else {
						useWxPay();
					}

				} else {
					sad.show();
					sad.setTitle(sex + "请填写正确的价格");
					sad.setConfirmText("确定");
				}

			} else {

				sad.show();
				sad.setTitle("请选择一种支付方式");
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Closes any progress dialog still showing when the user returns, for example from the
		// payment app.
		sad.dismiss();
	}
	/**
	 * @Name MyReceiver
	 * @Berif 接收广播
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, which falls into default and is ignored.
			int type = intent.getIntExtra("qingke1229", 0);
			String pram = intent.getStringExtra("param");
			switch (type) {
			// Only code 65 starts the order-info fetch that sets the activity result.
			case 65://支付成功
				getpaydata();
				sCommon.log("支付成功onReceive----接收聊天消息==="+pram);
				break;
			default:
				break;
			}
		}
	}
}
