package com.solrelin.qingke.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

/**
 * WeChat app payment: builds a signed PayReq for a server-made prepay order and sends it to WeChat.
 */
public class WxPay {

	private Activity activity;
	private IWXAPI msgApi;
	private PayReq req;

	public WxPay(Activity activity, String appId) {
		this.activity = activity;
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(appId);
	}

	/**
	 * Fills the request and signs it: MD5 over the sorted fields plus "&key=" apiKey, upper case.
	 */
	public void genPayReq(String appId, String mchId, String prepayId, String nonceStr,
			String timeStamp, String apiKey) {
		req = new PayReq();
		req.appId = appId;
		req.partnerId = mchId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;

		String signStr = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp + "&key=" + apiKey;
		req.sign = md5(signStr).toUpperCase();
	}

	/**
	 * Hands the request to WeChat; tells the user when WeChat cannot take it.
	 */
	public void sendPayReq() {
		if (req == null || !msgApi.sendReq(req)) {
			Toast.makeText(activity, "无法启动微信支付，请确认已安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
