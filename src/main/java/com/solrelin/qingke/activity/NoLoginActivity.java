/*
 * Binding takes two requests through sCommon.apiRequest. sendCode checks the number, disables the
 * send button and asks for a code, then starts a 60-second countdown that re-enables it.
 * bindMobile checks number and code and sends both; on a valid reply it passes the returned data
 * to so.modifyLocalUserInfo, stores any token in so.pre and sends an update.me broadcast. The
 * countdown is kept in a field so onDestroy can cancel it.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号绑定页面: binds the account to a mobile number through the server and returns RESULT_OK once the stored user info is bound.
 */
public class NoLoginActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "AAA>>NoLoginActivity>";
	private sCommon so;
	private EditText mobileEt, codeEt;
	private Button sendCodeBtn;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nologin);
		so = new sCommon(this);
		mobileEt = (EditText) findViewById(R.id.nologin_mobile);
		codeEt = (EditText) findViewById(R.id.nologin_code);
		sendCodeBtn = (Button) findViewById(R.id.nologin_sendcode);
		sendCodeBtn.setOnClickListener(this);
		findViewById(R.id.nologin_bind).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nologin_sendcode:
			sendCode();
			break;
		case R.id.nologin_bind:
			bindMobile();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码: bindmobile type=sendcode, POST mobile
	 */
	private void sendCode() {
		String mobile = mobileEt.getText().toString().trim();
		// Validation comes before the button is disabled, so a rejected number leaves the button
		// usable.
		if (!sCommon.isCellphone(mobile)) {
			BindUtil.showDilog(this, "温馨提示", "请输入正确的手机号");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// Disabled while the request runs so a second tap cannot ask for another code; only a
		// failed reply or the end of the countdown enables it again.
		sendCodeBtn.setEnabled(false);
		so.apiRequest("bindmobile", "type=sendcode", params, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				sCommon.log(TAG + "sendcode>" + json);
				// A null reply is treated as a network failure; any non-zero error shows the
				// server's own message.
				if (json == null || json.optInt("error") != 0) {
					sendCodeBtn.setEnabled(true);
					BindUtil.showDilog(NoLoginActivity.this, "温馨提示", json == null ? "网络异常，请稍后重试" : json.optString("message"));
					return;
				}
				so.alert(json.optString("message", "验证码已发送"));
				timer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division: with 45,500 ms left the button reads 45秒后重发.
						sendCodeBtn.setText((millisUntilFinished / 1000) + "秒后重发");
					}

					@Override
					public void onFinish() {
						sendCodeBtn.setText(R.string.nologin_sendcode);
						sendCodeBtn.setEnabled(true);
					}
				}.start();
			}
		}, "正在发送验证码……");
	}

	/**
	 * 绑定手机: bindmobile type=bind, POST mobile, code; data is the bound user info
	 */
	private void bindMobile() {
		String mobile = mobileEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		if (!sCommon.isCellphone(mobile)) {
			BindUtil.showDilog(this, "温馨提示", "请输入正确的手机号");
			return;
		}
		// The code is only checked for being non-empty; whether it is right is left to the server.
		if (TextUtils.isEmpty(code)) {
			BindUtil.showDilog(this, "温馨提示", "请输入验证码");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		so.apiRequest("bindmobile", "type=bind", params, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				sCommon.log(TAG + "bind>" + json);
				if (json == null || json.optInt("error") != 0) {
					BindUtil.showDilog(NoLoginActivity.this, "温馨提示", json == null ? "网络异常，请稍后重试" : json.optString("message"));
					return;
				}
				JSONObject data = json.optJSONObject("data");
				// Even with error 0, a reply without data, or whose data fails checkBind, counts
				// as a failed bind.
				if (data == null || !BindUtil.checkBind(data)) {
					BindUtil.showDilog(NoLoginActivity.this, "温馨提示", "绑定失败，请稍后重试");
					return;
				}
				// 保存绑定后的用户信息 (and the new token when the server gives one)
				so.modifyLocalUserInfo(data);
				if (!TextUtils.isEmpty(data.optString("accesstoken", ""))) {
					// The token goes under the key accesskey; a missing expiry is stored as 0,
					// optInt's default.
					so.pre.edit().putString("accesskey", data.optString("accesstoken"))
							.putInt("accesstoken_expire", data.optInt("accesstoken_expire")).commit();
				}
				so.reloadPre();
				so.sendBroadCast("type", "update.me");
				// RESULT_OK is set only on this path; leaving the screen any other way gives the
				// caller Activity's default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		}, "正在绑定……");
	}

	@Override
	protected void onDestroy() {
		// timer is null when no code was sent successfully; cancelling stops ticks that would
		// update this screen's button after it is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
