/*
 * Attaches a tipping action to a view and shows a payment confirmation dialog. playTour writes the
 * post's donate count into the view; each click opens a modal showing a fixed amount, the
 * recipient's uid and nickname, and a commit button that either opens the wallet for top-up or
 * posts a "useraddfav" donate request and refreshes the count from the reply. The shared field
 * ismay carries the balance check from dialog setup to the commit click. showPayTourBox is
 * independent: it fills the same layout from a JSON object and only reports the user's ok or
 * cancel choice through PlayTourCallBack.
 */
package com.solrelin.cls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.MyWalletActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T must be a TextView or Button for selectView to accept it, and info must carry donatecount,
 * uid, uinfo.nickname and _id for playTour.
 */
public class PlayTourHelper<T extends View,K extends JSONObject> {

	private T view;
	private K info;
	private Context context;
	/**
	 * Set each time the dialog opens: 0 means the balance is below the tip, so commit recharges; 1
	 * means commit pays.
	 */
	private int ismay = 0;
	/**
	 * Tip amount in yuan, shown with two decimals, so 0.1 appears as "0.10".
	 */
	private double playTourMony = 0.1;
	private sCommon sc;
	private modalDialog selectpdm;
	public PlayTourHelper(T view, K info, Context context) {
		this.view = view;
		this.info = info;
		// An Activity is required up front because sCommon is built from it and
		// startActivityForResult is called on it later.
		if (context instanceof Activity) {
			this.context = context;
		}else{
			throw new ClassCastException("我需要一个能转换成activity的上下文");
		}
		sc = new sCommon((Activity) context);
	}
	
	public void playTour() throws ClassCastException{
		// optInt yields 0 when donatecount is absent, so the view then shows "0".
		selectView(view,  info.optInt("donatecount")+"");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sCommon.addAnimation(view);
				final String uid1 = info.optString("uid");
				final String uickname1 = info.optJSONObject("uinfo").optString("nickname");

				// A fresh dialog is built on every click and replaces selectpdm, so the close and
				// commit listeners act on the latest one.
				selectpdm = new modalDialog(context, R.style.alert_dialog, R.layout.modal_dialog_ding);
				selectpdm.show();
				selectpdm.setTitle("选择提现方式");
				TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);
				TextView may_id = (TextView) selectpdm.findViewById(R.id.may_id);
				TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);
				
				String may = String.format("%.2f", playTourMony);
				may_tx.setText("打赏对方"+may+"元");
				may_tv.setText("￥"+may);
				may_id.setText("ID："+uid1+" "+uickname1);
				
				ImageButton closebtn = (ImageButton)selectpdm.findViewById(R.id.close_btn);
				closebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectpdm.dismiss();
					}
				});

				
				Button btn_commit = (Button)selectpdm.findViewById(R.id.btn_commit);
				
				
				
				// Example: noReviewMoney 0.05 is below 0.1, so the label becomes recharge with
				// ismay 0; 0.10 or more gives confirm-payment with ismay 1. optDouble returns NaN
				// when the key is missing, and NaN < 0.1 is false, so that case takes the pay
				// branch.
				double mymay = sc.getUserInfo().optDouble("noReviewMoney");
				if(mymay < playTourMony){
					btn_commit.setText("充值");
					ismay = 0;
				}else{
					btn_commit.setText("确认支付");
					ismay = 1;
				}


				btn_commit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Binding is checked on each commit; an unbound account only gets a prompt
						// and the payment dialog stays open.
						if(BindUtil.checkBind(sc.getUserInfo())){
							if (ismay == 0) {
								// 余额不足，跳转到钱包充值
								Intent intent = new Intent(context,MyWalletActivity.class);
								intent.putExtra("from", "QingKeCircleActivity");
								intent.putExtra("goTo", "pay");
								((Activity)context).startActivityForResult(intent, 2443332);

							} else {
								// The flag stays true from here until the request's callback
								// clears it.
								sc.isReTurnAjax = true;
								
								
								
								// On error 0 the view takes donatecount from the reply's data and
								// the server message is shown; any other error shows only the
								// message; a null reply changes nothing but the flag.
								sc.apiRequest(
										"useraddfav",
										"type=donate&logid=" + info.optString("_id"),
										null,
										new sCommon.ApiRequestCallback() {

											@Override
											public void callback(String url, JSONObject json,
													AjaxStatus status) {
												
												sc.isReTurnAjax = false;
												if (json != null) {
													int error = json.optInt("error");
													if (error == 0) {
														JSONObject jsonObject = json.optJSONObject("data");
														selectView( view, jsonObject.optInt("donatecount")+"");
														String message = json.optString("message");

														sc.alert(message);
													} else {
														String message = json.optString("message");
														sc.alert(message);
													}
												}
											}
										}, "正在打赏...");
							}
							// The dialog closes right after the request is sent or the wallet is
							// opened, without waiting for the server reply.
							selectpdm.dismiss();
						}else{
							sCommon.log("AAA>showinfo.java>uinfo>"+sc.getUserInfo());
							BindUtil.showDilog(context, "温馨提示", "请先进行账号绑定");
						}
					}
				});
			
			}
		});
	}
	/**
	 * Button extends TextView, so the first branch handles buttons too; any other view type
	 * throws.
	 */
	private void selectView(T view, String msg)throws ClassCastException{
		if(view instanceof TextView){
			((TextView) view).setText(msg + "");
		}else if(view instanceof Button){
			((Button) view).setText(msg + "");
		}else{
			throw new ClassCastException("必须要两种类型的view空间，一个是textView，另一种是Button");
		}
	}
	
	
	/**
	 * Expects info with fee as a numeric string, plus body, uid and to; a non-Activity context
	 * throws before any dialog is built.
	 */
	public static void showPayTourBox(final JSONObject info,Context context, final PlayTourCallBack callBack )throws ClassCastException{
		if(!(context instanceof Activity)){
			
			throw new ClassCastException("需要一个可以转换为activity 的上下文，因为涉及到弹出框的使用，需要依附于当前activity");
		}
		// One result object is shared by both buttons; time records when the box opened, and
		// status and msg are written on click.
		final JSONObject callBackParam=new JSONObject();
		try {
			callBackParam.put("time", System.currentTimeMillis());
		} catch (JSONException e2) {
			e2.printStackTrace();
			try {
				callBackParam.put("status", "error");
				callBackParam.put("msg", e2.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		final modalDialog selectpdm = new modalDialog(context, R.style.alert_dialog, R.layout.modal_dialog_ding);
		selectpdm.show();
		TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);
		TextView may_id = (TextView) selectpdm.findViewById(R.id.may_id);
		TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);
		
		// Example: fee "3" is shown as "3.00".
		String may = String.format("%.2f", Double.parseDouble(info.optString("fee")));
		
		may_tx.setText(info.optString("body"));
		may_tv.setText("￥"+may);
		may_id.setText("ID："+info.optString("uid")+" "+info.optString("to"));
		
		ImageButton closebtn = (ImageButton)selectpdm.findViewById(R.id.close_btn);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports status "cancel" to the caller.
				selectpdm.dismiss();
				try {
					callBackParam.put("status", "cancel");
					callBackParam.put("msg", "cancel");
				} catch (JSONException e1) {
					e1.printStackTrace();
					try {
						callBackParam.put("status", "error");
						callBackParam.put("msg", e1.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//cancel
				callBack.webCallBack(callBackParam);
			}
		});

		Button btn_commit = (Button)selectpdm.findViewById(R.id.btn_commit);
			btn_commit.setText("确定");
			btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming only reports "ok"; no balance check or request is made here.
				selectpdm.dismiss();
				try {
					callBackParam.put("status", "ok");
					callBackParam.put("msg", "ok");
				} catch (JSONException e2) {
					try {
						callBackParam.put("status", "error");
						callBackParam.put("msg", e2.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//ok
				callBack.webCallBack(callBackParam);
				
			}
		});
	}
	public interface PlayTourCallBack {
	/**
	 * @param obj
	 * status/msg: error/cancel/ok
	 * cancel 为点击的取消
	 * ok 为点击的确定
	 * error 为弹出框本身发生的错误
	 * time为回调出去的时间毫秒
	 */	
	public void webCallBack(JSONObject obj);
}
}
