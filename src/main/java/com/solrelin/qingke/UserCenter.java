/*
 * An account screen shown as tab content. It displays the user's balance, lifetime earnings,
 * points, count, nickname, avatar and Alipay id from so.getUserInfo(), and sends taps to other
 * screens, a store page, an update check, a cache-clearing task or a withdrawal flow. A withdrawal
 * runs in order: selectAddTypeBox stores "alipay" or "weixinpay" in getmoneytype, reqTipsTest
 * sends addmoneylist with reqtype "tips", and on error 0 it shows a confirm dialog. Confirming
 * that dialog sets reqTips to "ok" and calls addUserMoneyList, which sends the same request again.
 * Broadcast and focus notifications refresh the displayed values through updateUserMoeny.
 */
package com.solrelin.qingke;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.solrelin.cls.DataCleanManager;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.myTabContentActivity;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.activity.*;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCenter extends myTabContentActivity implements
		View.OnClickListener {

	/**
	 * Created in onCreate, and every other method relies on it for the AQuery instance, API
	 * requests, stored user info and dialogs.
	 */
	private sCommon so;
	/**
	 * uinfo is a snapshot replaced by each updateUserMoeny call. checkWxLogin, the withdrawal
	 * dialogs and the WeChat login tap all read it, so it must be loaded before any of them run.
	 */
	private JSONObject uinfo, wxuinfo;
	/**
	 * Holds whichever SweetAlertDialog was shown last by the withdrawal, cache or notification
	 * code, so a later step can dismiss it.
	 */
	private SweetAlertDialog pD;
	private HashMap<String, String> subparam;
	/**
	 * The modal dialog currently open. Each close-button listener dismisses whatever this field
	 * holds when the button is clicked.
	 */
	private modalDialog selectpdm;
	/**
	 * reqTips is sent as reqtype: "tips" for the preview request, "ok" after the user confirms,
	 * and "" once a success is acknowledged. getmoneytype is set only by the method chooser.
	 */
	private String reqTips, getmoneytype;

	/**
	 * Looked up by hand in onCreate rather than injected. The Alipay dialog declares a local
	 * EditText with the same name.
	 */
	private TextView alipayid;
	/**
	 * Package-private so the generated injector can assign it.
	 */
	@InjectView(R.id.jfcount) TextView jfCount;
	@InjectView(R.id.score_count) TextView scoreCount;
	@InjectView(R.id.current_version) TextView currentVersion;
	@InjectView(R.id.btn_my_publish_cron) Button btnMyPublishCron;
	@InjectView(R.id.btn_my_add_fav) Button btnMyAddFav;
	@InjectView(R.id.btn_check_upgrade) Button btnCheckUpgrade;
	@InjectView(R.id.btn_clear_cache) Button btnClearCache;
	@InjectView(R.id.btn_nav_redpacket) Button btnNavRedpacket;
	@InjectView(R.id.btn_nav_money) Button btnNavMoney;
	@InjectView(R.id.btn_nav_codelog) Button btnNavCodeLog;
	@InjectView(R.id.btn_nav_favour) Button btnNavFavour;
	@InjectView(R.id.userinfobox) LinearLayout userinfobox;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before inject, because the injector finds every required view in
		// it.
		setContentView(R.layout.activity_uc);
		ButterKnife.inject(this);

		// The helper must exist before the next line and before updateUserMoeny, which both use
		// so.aq.
		so = new sCommon(this);

		so.aq.id(R.id.btn_withdrawal).clicked(this);

		alipayid = (TextView) findViewById(R.id.alipayid);

		// All listeners point to this activity, and onClick dispatches on the view id.
		userinfobox.setOnClickListener(this);
		btnNavRedpacket.setOnClickListener(this);
		btnNavMoney.setOnClickListener(this);
		btnNavCodeLog.setOnClickListener(this);
		btnNavFavour.setOnClickListener(this);
		btnMyPublishCron.setOnClickListener(this);
		btnMyAddFav.setOnClickListener(this);
		btnCheckUpgrade.setOnClickListener(this);
		btnClearCache.setOnClickListener(this);

		// Fills uinfo and the views on first display.
		updateUserMoeny();

		// The version string comes from sCommon.getVersion, prefixed with a fixed label.
		currentVersion.setText("当前版本：" + sCommon.getVersion(this));
	}

	/**
	 * Shows the WeChat-login prompt and wires btn_wxlogin only when WeChat is installed and
	 * supported and the stored nickname is empty. For example, if WeChat is installed and the
	 * nickname is "Tom", the prompt is hidden. btn_wxlogin keeps any listener set by an earlier
	 * call.
	 */
	private void checkWxLogin() {
		if (so.isWXAppInstalledAndSupported() && uinfo.optString("nickname").equals("")) {
			so.aq.id(R.id.notinstallwxtips).visible();
			so.aq.id(R.id.btn_wxlogin).clicked(this);
		} else {
			so.aq.id(R.id.notinstallwxtips).gone();
		}
	}

	private void addUserMoneyList() {

		// For example, getmoneytype "alipay" with reqTips "ok" gives "gettype=alipay&reqtype=ok".
		String exturl = "gettype=" + this.getmoneytype + "&reqtype=" + reqTips;
		so.apiRequest("addmoneylist", exturl, null,
				new sCommon.ApiRequestCallback() {
					public void callback(String url, JSONObject _jsonObject,
										 com.androidquery.callback.AjaxStatus status) {
						System.out.println("addmoneylist:" + _jsonObject.toString());
						// Resets reqTips as soon as any response arrives, success or not, so the
						// next attempt starts again with the preview step.
						reqTips = "tips";
						if (_jsonObject.optInt("error") == 0) {
							// Any earlier dialog is dismissed before pD is replaced with the
							// success dialog, so it does not stay on screen.
							if (pD != null) {
								pD.dismiss();
							}
							pD = null;
							pD = new SweetAlertDialog(UserCenter.this,
									SweetAlertDialog.SUCCESS_TYPE);
							pD.setContentText(_jsonObject.optString("message"));
							pD.show();
							pD.showTitle(false);
							pD.setConfirmText("知道了");
							pD.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismissWithAnimation();
									// State is cleared only when the user acknowledges the
									// success. Half a second later, so.updateUserInfo runs on this
									// thread's Handler.
									reqTips = "";
									getmoneytype = "";
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											so.updateUserInfo();
										};
									}, 500);
								}
							});
							// Analytics record the outcome: "success" here, or "code:message" in
							// the failure branch.
							MobclickAgent.onEvent(UserCenter.this, "UserCenterTxReturn", "success");
						} else {
							// On failure the only visible effect is dismissing pD. The server
							// message goes only to analytics.
							if (pD != null) {
								pD.dismissWithAnimation();
								pD = null;
							}
							MobclickAgent.onEvent(UserCenter.this, "UserCenterTxReturn",
									_jsonObject.optString("error") + ":"
											+ _jsonObject.optString("message"));
						}
					}
				}, "正在提现中...");
	}

	/**
	 * First stage of a withdrawal: sends the request with reqtype "tips" and reacts to the error
	 * code. isReTurnAjax is set for the length of this request and cleared first in the callback.
	 */
	private void reqTipsTest() {
		String exturl = "gettype=" + this.getmoneytype + "&reqtype=" + reqTips;
		so.isReTurnAjax = true;
		MobclickAgent.onEvent(this, "UserCenterTxType", this.getmoneytype);
		so.apiRequest("addmoneylist", exturl, null,
				new sCommon.ApiRequestCallback() {
					public void callback(String url, JSONObject _jsonObject,
										 com.androidquery.callback.AjaxStatus status) {
						so.isReTurnAjax = false;
						so.log("reqTipsTest:" + _jsonObject.toString() + " url");
						String message = _jsonObject.optString("message");
						int errCode = _jsonObject.optInt("error");
						// Error 0 opens the confirm dialog for the chosen method. Confirming
						// repeats the request through addUserMoneyList with reqTips "ok".
						if (errCode == 0) {
							// Any getmoneytype other than "weixinpay" takes the Alipay branch.
							if(getmoneytype.equals("weixinpay")){
								//显示微信确认框
								selectpdm = new modalDialog(
										UserCenter.this,
										R.style.alert_dialog,
										R.layout.modal_dialog_tx_weixin);
								selectpdm.show();
								View pdmv = selectpdm.getWindow().getDecorView();
								ImageView user_wxface = (ImageView) pdmv.findViewById(R.id.confirm_wx_headimg);
								final TextView nickname_confirm_input = (TextView) pdmv.findViewById(R.id.nickname_confirm_input);
								ImageOptions opts = sCommon.getImageRound();
								opts.round=55;
								opts.animation = -2;
								opts.ratio=Float.MAX_VALUE;
								AQuery aq = new AQuery(pdmv);
								// The avatar URL comes from getWxFace with argument 3, while the
								// main screen uses 4.
								aq.id(user_wxface).image(sCommon.getWxFace(uinfo.optString("headimg"), 3),opts);
								nickname_confirm_input.setText("" + uinfo.optString("nickname"));
								selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
									@Override
									public void onClick(modalDialog mdialog) {
										mdialog.dismiss();
										// reqTips must be "ok" before addUserMoneyList builds its
										// query string from it.
										reqTips = "ok";
										addUserMoneyList();
									}
								});
								ImageButton closeBtn = (ImageButton) pdmv.findViewById(R.id.close_btn);
								closeBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectpdm.dismiss();
									}
								});
							}
							else{
								//显示支付宝确认窗
								selectpdm = new modalDialog(
										UserCenter.this,
										R.style.alert_dialog,
										R.layout.modal_dialog_tx_alipay);
								selectpdm.show();
								View pdmview = selectpdm.getWindow()
										.getDecorView();
								// This local EditText shadows the alipayid field. It is filled
								// from the stored Alipay id.
								EditText alipayid = (EditText) pdmview
										.findViewById(R.id.alipayid_confirm_input);
								alipayid.setText("" + uinfo.optString("alipayid"));
								selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
									@Override
									public void onClick(modalDialog mdialog) {
										mdialog.dismiss();
										reqTips = "ok";
										addUserMoneyList();
									}
								});
								ImageButton closeBtn = (ImageButton) pdmview
										.findViewById(R.id.close_btn);
								closeBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectpdm.dismiss();
									}
								});
							}
						} else if (errCode == 6002) {
							// For error 6002, the progress dialog from so is dismissed and the
							// text from data.androidtips is shown. Both buttons only close the
							// dialog.
							so.pDialog.dismiss();
							selectpdm = new modalDialog(
									UserCenter.this,
									R.style.alert_dialog,
									R.layout.modal_dialog_tx_openweixin);
							selectpdm.show();
							selectpdm.setContentText(_jsonObject
									.optJSONObject("data")
									.optString("androidtips"));
							selectpdm
									.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
										@Override
										public void onClick(modalDialog mdialog) {
											mdialog.dismiss();
										}
									});
							selectpdm
									.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
										@Override
										public void onClick(modalDialog mdialog) {
											mdialog.dismiss();
										}
									});

						} else if (errCode == 6001) { //提现未设置支付宝账号
							// The message box cannot be cancelled, so its confirm button, which
							// opens UcEditMyInfo with action "alipayid", is the way to leave it.
							so.pDialog.dismiss();
							pD = so.MessageBox(
									getString(R.string.msgtitle),
									message, SweetAlertDialog.ERROR_TYPE);
							pD.setCancelable(false);
							pD.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									Intent intent = new Intent(
											UserCenter.this,
											UcEditMyInfo.class);
									intent.putExtra("action", "alipayid");
									startActivity(intent);
								}
							});
						} else {
							// Any other code shows nothing here and only resets reqTips.
							reqTips = "tips";
						}
					}
				}, "请求中...");
	}

	private void selectAddTypeBox() {
		// Withdrawal is refused for a balance at or below zero. A missing allmoney gives NaN,
		// which fails the <= test and opens the chooser.
		if (uinfo.optDouble("allmoney") <= 0.00) {
			so.MessageBox(getString(R.string.msgtitle), "0元不可提现～", SweetAlertDialog.ERROR_TYPE);
		} else {
			selectpdm = new modalDialog(UserCenter.this,
					R.style.alert_dialog, R.layout.modal_dialog_tx_one);
			selectpdm.show();
			selectpdm.setTitle("选择提现方式");
			// In this dialog the cancel button selects Alipay and the confirm button selects
			// WeChat. Both reset reqTips to "tips" before starting reqTipsTest.
			selectpdm
					.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
						@Override
						public void onClick(modalDialog mdialog) {
							getmoneytype = "alipay";
							reqTips = "tips";
							mdialog.dismiss();
							reqTipsTest();
						}
					});
			selectpdm
					.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
						@Override
						public void onClick(modalDialog mdialog) {
							getmoneytype = "weixinpay";
							reqTips = "tips";
							mdialog.dismiss();
							reqTipsTest();
						}
					});
			View pdmview = selectpdm.getWindow().getDecorView();
			ImageButton closeBtn = (ImageButton) pdmview.findViewById(R.id.close_btn);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectpdm.dismiss();
				}
			});
			// The analytics event fires only when the chooser is actually shown.
			MobclickAgent.onEvent(this, "UserCenterTX");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// btn_withdrawal and btn_wxlogin are wired through so.aq and checkWxLogin. The other ids
		// are wired in onCreate.
		case R.id.btn_withdrawal:
			selectAddTypeBox();
			break;
		case R.id.userinfobox:
			Intent intent = new Intent(UserCenter.this, UcEditMyInfo.class);
			startActivity(intent);
			break;
		case R.id.btn_nav_redpacket:
			Intent intentmycode = new Intent(UserCenter.this,
					UcUserCodeListAll.class);
			startActivity(intentmycode);
			break;
		case R.id.btn_nav_money:
			Intent intentmonenlist = new Intent(UserCenter.this,
				UcUserMoneyListAll.class);
			startActivity(intentmonenlist);
			break;
		case R.id.btn_nav_codelog:
			Intent codelog = new Intent(UserCenter.this, UcUserScoreLog.class);
			startActivity(codelog);
			break;
		case R.id.btn_my_publish_cron:
			// Opens the in-app browser on a fixed page passed in the "url" extra.
			Intent cronUrl = new Intent(UserCenter.this, webBrowers.class);
			cronUrl.putExtra("url", "http://app.example/m/cron/mange.html");
			startActivity(cronUrl);
			break;
		case R.id.btn_nav_favour:
			Intent favourist = new Intent(this, UcUserShouYiListAll.class);
			startActivity(favourist);
			break;
		case R.id.btn_my_add_fav:
			// If no app handles the market URI, startActivity throws. The catch shows the error
			// and opens a web store page in the in-app browser instead.
			try {
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} catch (Exception e) {
				so.alert("无法打开市场:"+ e.getMessage());
				Intent cronUrlQQ = new Intent(UserCenter.this, webBrowers.class);
				cronUrlQQ.putExtra("url", "http://a.app.qq.com/o/simple.jsp?pkgname=com.solrelin.qingke");
				startActivity(cronUrlQQ);
			}
			break;
		case R.id.btn_check_upgrade:
			so.alert("正在检查新版本...");
			// Configured so the check runs on any network, uses delta updates and does not pop up
			// on its own, leaving the listener below to decide what to show.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.setDeltaUpdate(true);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
											 UpdateResponse updateInfo) {
					// Only status 0 opens the update dialog. Status 2 and any unlisted status show
					// nothing.
					switch (updateStatus) {
						case 0: // has update
							so.alert("Wifi环境下，建议立刻更新～");
							UmengUpdateAgent.showUpdateDialog(UserCenter.this, updateInfo);
							break;
						case 1: // has no update
							so.alert("您使用的已经是最新版本了～");
							break;
						case 2: // none wifi
							break;
						case 3: // time out
							so.alert("检查新版本超时了，请重新检查");
							break;
					}
				}
			});
			// Called after the listener is registered so the result reaches it.
			UmengUpdateAgent.update(this);
			break;
		case R.id.btn_clear_cache:
			// pD is replaced by the confirmation. Only the confirm button starts clearTask, and
			// the dialog is dismissed first.
			pD = new SweetAlertDialog(UserCenter.this, SweetAlertDialog.WARNING_TYPE);
			pD.setTitleText("清理缓存");
			pD.show();
			pD.setContentText("清理缓存会导致已经下载的图片重新下载，但是会释放缓存空间，建议空间不足的时清理，请问确定清理吗？");
			pD.setCancelText("还没想好");
			pD.setConfirmText("马上清理");
			pD.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
				@Override
				public void onClick(SweetAlertDialog pd) {
					pd.dismiss();
					new clearTask().execute();
				}
			});
			pD.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
				}
			});

			break;
		case R.id.btn_wxlogin:
			// The nickname is checked again because uinfo may have changed since the button was
			// wired.
			if(uinfo.optString("nickname").equals("")){
				so.weixinAuth();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads uinfo, rechecks the WeChat prompt and writes every account value to the screen.
	 * Missing numbers read as NaN or 0, so with no "integral" key jfCount shows "0分".
	 */
	private void updateUserMoeny() {
		uinfo = so.getUserInfo();
		checkWxLogin();
		so.aq.id(R.id.my_bonus).text(
				sCommon.formatDecimal(uinfo.optDouble("allmoney")));

		so.aq.id(R.id.my_sorce).text(
				getString(R.string.my_bonus_leiji)
						+ sCommon.formatDecimal(uinfo
						.optDouble("alllongmoney")) + "元");

		String nickname = uinfo.optString("nickname");
		String uface = uinfo.optString("headimg");
		// The avatar is loaded only for a non-empty headimg, so an empty value leaves the previous
		// image in place.
		if (!uface.equals("")) {
			uface = sCommon.getWxFace(uface,4);
			so.aq.id(R.id.userface).image(uface);
		}
		so.aq.id(R.id.realname).text("昵称：" + nickname);
		alipayid.setText("支付宝：" + uinfo.optString("alipayid"));

		jfCount.setText(uinfo.optLong("integral") + "分");
		scoreCount.setText(uinfo.optLong("socre") + "次");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Releases AQuery's in-memory bitmap cache when the system is low on memory.
		BitmapAjaxCallback.clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so analytics can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles three uptype values, and each one is checked independently. Any exception, including
	 * a null uptype, is printed and swallowed.
	 */
	@Override
	public void receiverNotifyUpdate(String uptype, String lat, Object lng,
			Intent intent) {
		try {
			System.out.println("UC uptype Receive notify:" + uptype);
			// Dismisses pD if one is still shown, then redraws with fresh user info.
			if (uptype.equals("update.me")) {
				if (pD != null) {
					pD.dismissWithAnimation();
				}
				updateUserMoeny();
			}
			if (uptype.equals("wxinfo.update")) {
				wxuinfo = so.getWxUinfo();
				updateUserMoeny();
			}
			// Closes this screen when the main screen broadcasts it.
			if (uptype.equals("main_need_finish")) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void NotifyUpdate(final HashMap<String, ?> intent) {
		super.NotifyUpdate(intent);
	}

	@Override
	public void onFocusNotify(Boolean isFocus, int fromIndex) {
		super.onFocusNotify(isFocus, fromIndex);
		// Refreshes the account values each time this tab gains focus.
		if (isFocus) {
			uinfo = so.getUserInfo();
			checkWxLogin();
			updateUserMoeny();
		}
	}

	/**
	 * Clears caches step by step. onPreExecute shows a non-cancellable progress dialog,
	 * doInBackground publishes a step label before pausing, and onPostExecute swaps in a success
	 * dialog.
	 */
	class clearTask extends AsyncTask<String, String, String> {
		/**
		 * Pause in milliseconds after each step. Six pauses make the task last at least 2100 ms.
		 */
		private long steptime = 350;
		private SweetAlertDialog pDo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDo = new SweetAlertDialog(UserCenter.this, SweetAlertDialog.PROGRESS_TYPE);
			pDo.setCancelable(false);
			pDo.setTitleText("正在清理缓存...");
			pDo.show();
		}

		@Override
		protected String doInBackground(String... p1) {
			try {
				// One array is reused for each publishProgress call, and its single element holds
				// the current label.
				String val[] = {""};
				BitmapAjaxCallback.clearCache();
				val[0] = "正在清理公共缓存";
				publishProgress(val);
				Thread.sleep(steptime);
				AQUtility.cleanCacheAsync(UserCenter.this);
				val[0] = "正在清理公共缓存";
				publishProgress(val);
				Thread.sleep(steptime);
				so.clearCacheFile();
				DataCleanManager.cleanDatabases(getApplicationContext()); //清除数据库
				val[0] = "正在清理数据库";
				publishProgress(val);
				Thread.sleep(steptime);
				DataCleanManager.cleanExternalCache(getApplicationContext());
				DataCleanManager.cleanInternalCache(getApplicationContext());
				val[0] = "正在清理临时文件";
				publishProgress(val);
				Thread.sleep(steptime);
				DataCleanManager.cleanFiles(getApplicationContext());
				// Both stored times are set to 0 and committed, then reloadPre re-reads the
				// preferences.
				so.pre.edit().putLong("updateAllCityTime", 0)
						.putLong("locationupdatetime", 0).commit();
				so.reloadPre();
				val[0] = "正在清理SD卡缓存";
				publishProgress(val);
				so.clearCacheSDFile(so.getSDAppFileXPath(".tmp"));
				so.clearCacheSDFile(so.getSDAppFileXPath(".shot"));
				Thread.sleep(steptime);
				val[0] = "正在清理SD卡临时缓存";
				publishProgress(val);
				so.clearCacheSDFile(so.getSDAppFileXPath(".cache"));
				Thread.sleep(steptime);
			} catch (Exception e) {
				// An exception skips the remaining steps, but the task still returns "OK" and
				// shows the success dialog.
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread and shows the latest step label as the dialog title.
			pDo.setTitleText(values[0].toString());
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is closed before pDo is reassigned to the success dialog.
			pDo.dismiss();
			pDo = new SweetAlertDialog(UserCenter.this, SweetAlertDialog.SUCCESS_TYPE);
			pDo.setTitleText("清理缓存成功～");
			pDo.setContentText("");
			pDo.setConfirmText("全身轻松哇～");
			pDo.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
				@Override
				public void onClick(SweetAlertDialog p1) {
					p1.dismissWithAnimation();
				}
			});
			pDo.show();
		}
	}


}
