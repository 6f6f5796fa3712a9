/*
 * Helpers for account binding: one checks the user info's bindtype, and two show error or notice
 * dialogs that the user can only close through the confirm button.
 */
package com.solrelin.global;

import android.app.Activity;
import android.content.Context;

import com.solrelin.cls.SweetAlertDialog;

import com.solrelin.cls.sCommon;

import org.json.JSONObject;

public class BindUtil {

	private static String TAG = "AAA>>BindUtil";

	/**
	 * 检查绑定状态
	 * 
	 * @param uinfo
	 * @return true 绑定了 false 没有绑定
	 */
	public static boolean checkBind(JSONObject uinfo) {
		sCommon.log("checkBind:"+uinfo.toString());
		// A missing bindtype becomes an empty string, so it counts as not bound. Only the exact
		// values mobile or weixin count as bound, so case matters.
		String bindtype = uinfo.optString("bindtype", "");
		if (!("mobile".equals(bindtype) || "weixin".equals(bindtype))) {
			sCommon.log(TAG + "没有绑定");
		} else {
			sCommon.log(TAG + "绑定了 ");
		}
		return "mobile".equals(bindtype) || "weixin".equals(bindtype);
	}

	/**
	 * 
	 * @param context
	 * @param title
	 * @param showInfo
	 */
	public static void showDilog(Context context, String title, String showInfo) {

		final SweetAlertDialog sad = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
		sad.show();
		sad.setTitle(title);
		sad.setContentText(showInfo);
		sad.setConfirmText("确定");
		// Not cancelable, so the back key and outside touches do not close it; the confirm button
		// is the only way out.
		sad.setCancelable(false);
		sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sad.dismiss();
			}
		});
	}
	/**
	 * 
	 * @param context
	 * @param title
	 * @param showInfo
	 */
	public static void showPayInfoDilog(final Activity context, String title, String showInfo) {

		final SweetAlertDialog sad = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
		sad.show();
		sad.setTitle(title);
		sad.setContentText(showInfo);
		sad.setConfirmText("确定");
		sad.setCancelable(false);
		sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sad.dismiss();
				// Also ends the calling activity, so confirming this dialog leaves the screen it
				// was shown on.
				context.finish();
			}
		});
	}

}
