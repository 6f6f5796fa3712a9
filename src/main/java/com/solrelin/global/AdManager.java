/*
 * Fetches advertisement data for two ad slots from the getad API through sCommon. Each result goes
 * to a caller-supplied callback as an android.os.Message, with the error code in arg1 and the data
 * object in obj.
 */
package com.solrelin.global;

import android.os.Message;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;

import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
	private sCommon sc;
	public static final String TAG = "AAA>>AdManager>";

	public AdManager(sCommon sc) {
		this.sc = sc;
	}

	public void getRoteBgAdData(final RoteBgAdCallBack adCallBack) {
		HashMap<String, String> hs = new HashMap<String, String>();
		// The adaddr value selects the ad slot; getDialogAdData differs only in this value and in
		// its callback type.
		hs.put("adaddr", "roatebg");
		sc.apiRequest("getad", null, hs, new sCommon.ApiRequestCallback() {
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				sCommon.log(TAG + "getRoteBgAdData读到的广告数据>" + jsonObject);
				Message message = new Message();
				JSONObject data = jsonObject.optJSONObject("data");
				// optInt yields 0 when error is absent, and optJSONObject yields null when data is
				// absent or not an object, so the callback must handle a null obj.
				message.arg1 = jsonObject.optInt("error");
				message.obj = data;
				adCallBack.execute(message);
			}
		}, "正在加载数据……");
	}

	public void getDialogAdData(final DialogAdCallBack adCallBack) {
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put("adaddr", "notgetcode");
		sc.apiRequest("getad", null, hs, new sCommon.ApiRequestCallback() {
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				sCommon.log(TAG + "getDialogAdData读到的广告数据>" + jsonObject);
				Message message = new Message();
				JSONObject data = jsonObject.optJSONObject("data");
				message.arg1 = jsonObject.optInt("error");
				message.obj = data;
				adCallBack.execute(message);
			}
		}, "正在加载数据……");
	}

	public interface DialogAdCallBack {
		void execute(Message msg);
	}

	public interface RoteBgAdCallBack {
		void execute(Message msg);
	}
}
