/*
 * Pays an Alipay order in three steps: getOrderInfo builds the quoted key=value order string and
 * remembers the trade number; pay signs that string, appends sign and sign_type, and runs the
 * SDK's blocking PayTask on a new thread; mHandler then receives the result string on the thread
 * that created this object and acts on its resultStatus. getOrderInfo has to run before pay, or
 * the success broadcast carries a stale or null trade number.
 */
package com.solrelin.qingke.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solrelin.global.BaseApplication;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and RSA-signs an Alipay mobile.securitypay order and hands it to the Alipay SDK; a paid
 * result is broadcast as "qingke1229" type 65.
 */
public class Alipay {

	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;
	private String outTradeNo;

	/**
	 * It is created without a looper argument, so it binds to the looper of the thread that
	 * constructs Alipay, normally the UI thread, where the toasts and the broadcast belong.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			String resultStatus = getValue((String) msg.obj, "resultStatus");
			// Only 9000 counts as paid and broadcasts type 65 with the trade number as param; 8000
			// and 6001 each get their own toast, and any other status, including an empty one, is
			// shown as a failure.
			if ("9000".equals(resultStatus)) {
				Intent intent = new Intent(BaseApplication.QINGKE_CHAT_MESSAGE_ACTION);
				intent.putExtra(BaseApplication.QINGKE_CHAT_MESSAGE_ACTION, 65);
				intent.putExtra("param", outTradeNo);
				activity.sendBroadcast(intent);
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			} else if ("8000".equals(resultStatus)) {
				Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else if ("6001".equals(resultStatus)) {
				Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Order string of the mobile.securitypay.pay service, all values quoted.
	 */
	public String getOrderInfo(String subject, String body, String price, String notifyUrl,
			String partner, String seller, String outTradeNo) {
		this.outTradeNo = outTradeNo;
		String orderInfo = "partner=" + "\"" + partner + "\"";
		orderInfo += "&seller_id=" + "\"" + seller + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * Signs orderInfo with the RSA private key and runs the SDK pay call off the UI thread.
	 */
	public void pay(String orderInfo, String rsaPrivateKey) {
		String sign = sign(orderInfo, rsaPrivateKey);
		if (sign == null) {
			Toast.makeText(activity, "订单签名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The Base64 signature can contain +, / and =, so it is percent-encoded before being
			// quoted into the pay string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// PayTask.pay blocks until the user finishes in the Alipay UI, which is why it
				// runs on its own thread and reports back through mHandler.
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * SHA1withRSA over content with a PKCS#8 key given in Base64; null when the key is unusable.
	 */
	private String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Value of key in an SDK result such as resultStatus={6001};memo={...};result={}.
	 */
	private static String getValue(String result, String key) {
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={")) {
				// Example: for the part resultStatus={6001} and the key resultStatus (12
				// characters), the substring runs from index 14 up to the last '}' at 18 and gives
				// 6001.
				return part.substring(key.length() + 2, part.lastIndexOf("}"));
			}
		}
		return "";
	}
}
