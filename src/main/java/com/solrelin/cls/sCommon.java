/*
 * Central helper that a screen builds over its Context. It keeps the access key and the cached
 * user record in the named preferences qingke_public, builds API URLs that carry that key, and
 * sends requests through AQuery. A request can show a loading dialog, and a failure is broadcast
 * as network.error or return.error on the app's single broadcast action. Replies come back through
 * ApiRequestCallback; the user-info methods store the returned record as uinfo and broadcast
 * update.me. The other members are standalone helpers for dialogs, toasts, cache files, device
 * data, images, dates and text checks.
 */
package com.solrelin.cls;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.activity.ComplainActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * App-wide helper: API requests through AQuery, the stored access key and user info, dialogs, toasts, time and file helpers.
 */
public class sCommon {

	public static final String VERSION = "1.5.2";
	public static final String API_BASE = "https://qingke.example/";
	public static final String PREF_NAME = "qingke_public";
	private static final String TAG = "qingke";

	public Context con;
	public AQuery aq;
	public SharedPreferences pre;
	/**
	 * Cached copy of the stored key; getAccessKey reads it again from pre while it is empty.
	 */
	public String accesskey = "";
	/** true: the caller wants every reply back, failures included, and handles errors itself */
	public boolean isReTurnAjax = false;
	/** the loading dialog of the last apiRequest with a loading text */
	public SweetAlertDialog pDialog;
	/** Umeng social service of the WeChat sign-in, null until weixinAuth runs */
	public UMSocialService mController;

	public sCommon(Context context) {
		con = context;
		aq = (context instanceof Activity) ? new AQuery((Activity) context) : new AQuery(context);
		// Must run in the constructor, because pre stays null until reloadPre sets it and nearly
		// every instance method reads it.
		reloadPre();
	}

	/** Callback of apiRequest: the parsed reply (null only after a failure, for isReTurnAjax callers). */
	public interface ApiRequestCallback {
		void callback(String url, JSONObject json, AjaxStatus status);
	}

	/** Callback of getApiUrl: arg1 0 = ok, obj = the URL. */
	public interface ApiUrlCallback {
		void execute(Message msg);
	}

	/** Generic result callback (share results). */
	public interface sCommonCallback {
		void callback(CallbackMessage cm);
	}

	/** Result code carried by sCommonCallback. */
	public static class CallbackMessage {
		private int error;

		public CallbackMessage(int error) {
			this.error = error;
		}

		public int getError() {
			return error;
		}
	}

	// ---------------------------------------------------------------- prefs and user info

	public void reloadPre() {
		// Reads the key again as well, so calling this after another instance has stored a new
		// accesskey refreshes this one.
		pre = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		accesskey = pre.getString("accesskey", "");
	}

	public String getAccessKey() {
		// An empty key triggers a fresh read on each call, so a key stored after construction is
		// picked up without calling reloadPre.
		if (accesskey == null || accesskey.equals("")) {
			accesskey = pre.getString("accesskey", "");
		}
		return accesskey;
	}

	public JSONObject getUserInfo() {
		return readJson("uinfo");
	}

	public JSONObject getWxUinfo() {
		return readJson("wxuinfo");
	}

	private JSONObject readJson(String key) {
		try {
			// A missing key gives "{}" and unparsable text gives an empty object, so callers never
			// get null; optString on it then returns "" and optLong returns 0.
			return new JSONObject(pre.getString(key, "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public String getUserField(String name) {
		return getUserInfo().optString(name);
	}

	public long getUid() {
		// 0 when uinfo is absent or has no uid field.
		return getUserInfo().optLong("uid");
	}

	public void modifyLocalUserInfo(JSONObject uinfo) {
		// A null record is ignored and the stored one is kept.
		if (uinfo != null) {
			pre.edit().putString("uinfo", uinfo.toString()).commit();
		}
	}

	/** Fetches my own record (getuserinfo, me=yes), stores it as uinfo and tells the screens (update.me). */
	public void updateUserInfo() {
		updateUserInfo(null);
	}

	public void updateUserInfo(final ApiRequestCallback cb) {
		// The record is stored and update.me is broadcast before cb runs, so cb already sees the
		// new uinfo. cb runs for every reply that apiRequest passes on, error replies included; a
		// network failure reaches it only when isReTurnAjax is set.
		apiRequest("getuserinfo", "me=yes", null, new ApiRequestCallback() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null && json.optInt("error") == 0 && json.optJSONObject("data") != null) {
					modifyLocalUserInfo(json.optJSONObject("data"));
					sendBroadCast("type", "update.me");
				}
				if (cb != null) {
					cb.callback(url, json, status);
				}
			}
		}, null);
	}

	/** Another user's public record (getuserinfo, uid=...). */
	public void getServerUserInfo(long uid, ApiRequestCallback cb) {
		// Nothing is stored locally; the reply goes to cb as it is.
		apiRequest("getuserinfo", "uid=" + uid, null, cb, null);
	}

	/** Posts profile fields (upuserinfo) and stores the returned record; notify also sends update.me. */
	public void updateMyInfo(Map<String, ?> fields, final boolean notify) {
		// fields is non-null, so the request is a POST. A failed or error reply leaves the local
		// uinfo unchanged.
		apiRequest("upuserinfo", null, fields, new ApiRequestCallback() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null && json.optInt("error") == 0 && json.optJSONObject("data") != null) {
					modifyLocalUserInfo(json.optJSONObject("data"));
					if (notify) {
						sendBroadCast("type", "update.me");
					}
				}
			}
		}, null);
	}

	// ---------------------------------------------------------------- API

	public String apiUrl(String action) {
		// Built on each call so the current key is used; Uri.encode escapes it, so a key "a b"
		// becomes "a%20b".
		return API_BASE + action + ".api?accesstoken=" + android.net.Uri.encode(getAccessKey()) + "&client_ver=" + VERSION;
	}

	public void getApiUrl(String action, ApiUrlCallback cb) {
		// The Message comes from the shared pool. cb receives it synchronously on the calling
		// thread, and arg1 is always 0 here.
		Message msg = Message.obtain();
		msg.arg1 = 0;
		msg.obj = apiUrl(action);
		cb.execute(msg);
	}

	/**
	 * GET (params null) or POST the action through AQuery. A non-null loadingText shows pDialog until the reply.
	 * A failed request is broadcast as network.error and reaches cb only when isReTurnAjax is set; an error reply
	 * is broadcast as return.error and handed on.
	 */
	public void apiRequest(String action, String urlext, Map<String, ?> params, final ApiRequestCallback cb, String loadingText) {
		String url = apiUrl(action);
		// urlext must be encoded query text without a leading "&"; "me=yes" gives a URL ending in
		// "&client_ver=1.5.2&me=yes".
		if (urlext != null && !urlext.equals("")) {
			url += "&" + urlext;
		}
		SweetAlertDialog shown = null;
		// Only an Activity that is not finishing can host the dialog. Any loading dialog that is
		// still showing is closed first, so pDialog points to at most one shown dialog.
		if (loadingText != null && con instanceof Activity && !((Activity) con).isFinishing()) {
			stopProgressDialog();
			pDialog = new SweetAlertDialog(con, SweetAlertDialog.PROGRESS_TYPE);
			pDialog.setTitleText(loadingText);
			pDialog.setCancelable(false);
			pDialog.show();
			shown = pDialog;
		}
		// Both values are captured now. Changing isReTurnAjax after the call does not change how
		// this reply is handled, and loading stays this request's dialog even if pDialog is
		// replaced before the reply arrives.
		final boolean wantAll = isReTurnAjax;
		final SweetAlertDialog loading = shown;
		AjaxCallback<JSONObject> ac = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (loading != null && loading.isShowing()) {
					try {
						// Errors are ignored because dismissing a dialog whose Activity window is
						// already gone can throw.
						loading.dismiss();
					} catch (Exception e) {
					}
				}
				// When there is no JSON, the AjaxStatus message is logged instead of the error
				// field.
				log("apiRequest " + url + " -> " + status.getCode() + " " + (json == null ? status.getMessage() : json.optString("error")));
				// No JSON object means the transport failed or the body did not parse. The user
				// gets a toast and cb is skipped unless wantAll is set.
				if (json == null) {
					sendBroadCast("type", "network.error");
					if (!wantAll) {
						alert("网络连接失败，请稍后再试");
						return;
					}
				} else if (json.optInt("error") != 0) {
					// An error reply is still handed to cb, which must check the error field
					// itself.
					sendBroadCast("type", "return.error");
				}
				if (cb != null) {
					cb.callback(url, json, status);
				}
			}
		};
		// A null params means GET; otherwise params are posted as form fields.
		if (params == null) {
			aq.ajax(url, JSONObject.class, ac);
		} else {
			aq.ajax(url, params, JSONObject.class, ac);
		}
	}

	/** Checks a raw AQuery reply: true when it is a reply with error 0, else tells the user and returns false. */
	public boolean callbackAction(String url, JSONObject json, AjaxStatus status) {
		if (json == null) {
			alert("网络连接失败，请稍后再试");
			sendBroadCast("type", "network.error");
			return false;
		}
		if (json.optInt("error") != 0) {
			// Unlike apiRequest, this shows the server's own message text for an error reply.
			alert(json.optString("message"));
			sendBroadCast("type", "return.error");
			return false;
		}
		return true;
	}

	public void sendBroadCast(String key, String value) {
		// Every broadcast uses this one action; receivers tell them apart by extras such as
		// type=network.error.
		Intent intent = new Intent(BaseApplication.QINGKE_CHAT_MESSAGE_ACTION);
		intent.putExtra(key, value);
		con.sendBroadcast(intent);
	}

	public void sendBroadCast(String type, String name, String value, Object param) {
		Intent intent = new Intent(BaseApplication.QINGKE_CHAT_MESSAGE_ACTION);
		intent.putExtra("type", type);
		intent.putExtra(name, value);
		// param is sent as its toString(), so the receiver gets a String whatever type was passed.
		if (param != null) {
			intent.putExtra("param", param.toString());
		}
		con.sendBroadcast(intent);
	}

	// ---------------------------------------------------------------- dialogs and toasts

	public SweetAlertDialog MessageBox(String title, String msg, int type) {
		// Shown at once; showing a dialog needs con to be an Activity context.
		SweetAlertDialog d = new SweetAlertDialog(con, type);
		d.setTitleText(title);
		d.setContentText(msg);
		d.show();
		return d;
	}

	public void show_message(String title, String msg) {
		MessageBox(title, msg, SweetAlertDialog.NORMAL_TYPE);
	}

	/** A progress dialog (not shown) for aq.progress(...). */
	public SweetAlertDialog progressDialog() {
		// Not shown here; the caller passes it to AQuery, which shows and closes it around the
		// request.
		SweetAlertDialog d = new SweetAlertDialog(con, SweetAlertDialog.PROGRESS_TYPE);
		d.setTitleText(con.getString(com.solrelin.qingke.R.string.loading));
		return d;
	}

	public void stopProgressDialog() {
		// Closes only the dialog apiRequest stored; dialogs from MessageBox and progressDialog are
		// not tracked.
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public void alert(String msg) {
		showToast(con, msg);
	}

	public static void alert(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void exitThisActivity() {
		// A Context that is not an Activity is left as it is.
		if (con instanceof Activity) {
			((Activity) con).finish();
		}
	}

	public static void log(String msg) {
		// Concatenating with "" turns a null msg into the text "null" instead of passing null to
		// Log.i.
		Log.i(TAG, "" + msg);
	}

	// ---------------------------------------------------------------- WeChat

	public boolean isWXAppInstalledAndSupported() {
		try {
			// Returns true exactly when the package is installed; no version is checked.
			return con.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** WeChat sign-in; without WeChat the user is told so. */
	public void weixinAuth() {
		if (!isWXAppInstalledAndSupported()) {
			MessageBox(con.getString(com.solrelin.qingke.R.string.msgtitle), "请先安装微信", SweetAlertDialog.WARNING_TYPE);
			return;
		}
		Intent it = con.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (it != null) {
			con.startActivity(it);
		}
	}

	// ---------------------------------------------------------------- cache files

	private File cacheFile(String key) {
		// The file name is the MD5 hex of the key, so any key maps to a 32-character name that
		// clearCacheFile can recognise.
		return new File(con.getCacheDir(), MD5(key));
	}

	public Bitmap getCacheFile(String key) {
		File f = cacheFile(key);
		// null when the file is absent or does not decode as an image.
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void setCacheFile(String key, byte[] data) {
		// null data leaves any older file for the key in place.
		if (data == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(cacheFile(key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			log("setCacheFile " + e);
		}
	}

	/** Deletes the cache files setCacheFile wrote. */
	public void clearCacheFile() {
		File[] fs = con.getCacheDir().listFiles();
		if (fs != null) {
			for (File f : fs) {
				// Only names of exactly 32 lowercase hex characters, the form MD5 produces, are
				// removed; other files in the cache directory stay.
				if (f.isFile() && f.getName().matches("[0-9a-f]{32}")) {
					f.delete();
				}
			}
		}
	}

	public void clearCacheSDFile(String dir) {
		deleteTree(new File(dir), false);
	}

	/**
	 * Depth first, so children go before their folder, because a non-empty folder cannot be
	 * deleted. With self false the root folder is kept, so clearCacheSDFile empties dir without
	 * removing it.
	 */
	private static void deleteTree(File f, boolean self) {
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				deleteTree(c, true);
			}
		}
		if (self) {
			f.delete();
		}
	}

	/** The app's folder on external storage plus sub, created, ending with "/". */
	public static String getSDAppFileXPath(String sub) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), "qingke"), sub);
		// The mkdirs result is not checked; the path is returned even if creation failed.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	// ---------------------------------------------------------------- device

	public String getDrid() {
		// The id is made once and stored under drid, so later calls return the same value even if
		// ANDROID_ID changes.
		String id = pre.getString("drid", "");
		if (id.equals("")) {
			id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null, empty or listed ANDROID_ID falls back to a random UUID without dashes, which
			// is 32 hex characters.
			if (id == null || id.equals("") || id.equals("9774d56d682e549c")) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			pre.edit().putString("drid", id).commit();
		}
		return id;
	}

	public String getDrVerString() {
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ",SDK " + Build.VERSION.SDK_INT;
	}

	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "brand=" + Build.BRAND + "&model=" + Build.MODEL + "&release=" + Build.VERSION.RELEASE + "&sdk=" + Build.VERSION.SDK_INT
				+ "&screen=" + dm.widthPixels + "x" + dm.heightPixels + "&dpi=" + dm.densityDpi;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Falls back to the VERSION constant when the package info cannot be read.
			return VERSION;
		}
	}

	public static int getDensity(Context context) {
		// Truncated, so a density of 1.5 gives 1 and 2.75 gives 2.
		return (int) context.getResources().getDisplayMetrics().density;
	}

	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static String phoneInfo(Context context, int which) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// which 0 is the subscriber id, 1 the device id, and any other value the line number.
			// A missing service or permission ends in the catch and gives "".
			String s = which == 0 ? tm.getSubscriberId() : which == 1 ? tm.getDeviceId() : tm.getLine1Number();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	/** true when the SIM's IMSI is one an emulator reports. */
	public static boolean CheckImsiIDS(Context context) {
		return phoneInfo(context, 0).equals("310260000000000");
	}

	/** true when the device id is one an emulator reports. */
	public static boolean CheckDeviceIDS(Context context) {
		String id = phoneInfo(context, 1);
		return id.equals("000000000000000") || id.equals("e21833235b6eef10") || id.equals("012345678912345");
	}

	/** true when the line number is one of the emulator's numbers (155552155xx). */
	public static boolean CheckPhoneNumber(Context context) {
		// Allows an optional "+" and leading 1 before the fixed digits, so "15555215554" and
		// "+15555215554" both match.
		return phoneInfo(context, 2).matches("\\+?1?55552155\\d\\d");
	}

	// ---------------------------------------------------------------- images and views

	public static ImageOptions getImageRound() {
		return getImageRound(10);
	}

	public static ImageOptions getImageRound(int radius) {
		ImageOptions opts = new ImageOptions();
		opts.round = radius;
		// Memory and file caching are both on, so repeated loads of the same URL can skip the
		// network.
		opts.memCache = true;
		opts.fileCache = true;
		return opts;
	}

	/** Thumbnail URL of an uploaded image (the server answers thumb=1 with a small copy). */
	public static String getSmallImageUrl(String url) {
		if (url == null || url.equals("")) {
			return url;
		}
		// Joins with "&" when the URL already has a query: "a.jpg" becomes "a.jpg?thumb=1", and
		// "a.jpg?x=1" becomes "a.jpg?x=1&thumb=1".
		return url + (url.contains("?") ? "&" : "?") + "thumb=1";
	}

	/** A WeChat avatar URL ending in /0 (full size) turned into the size of index size (1..4 = 46, 64, 96, 132 px). */
	public static String getWxFace(String url, int size) {
		int[] sizes = {0, 46, 64, 96, 132};
		if (url == null || !url.endsWith("/0") || size < 1 || size >= sizes.length) {
			return url;
		}
		// Drops the final "0" and appends the size, so ".../0" with size 3 becomes ".../96". Other
		// URLs, and sizes outside 1..4, come back unchanged.
		return url.substring(0, url.length() - 1) + sizes[size];
	}

	public static void addAnimation(View v) {
		// Shrinks the view to 85% around its centre over 120 ms, then plays once in reverse back
		// to full size.
		ScaleAnimation a = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(120);
		a.setRepeatCount(1);
		a.setRepeatMode(ScaleAnimation.REVERSE);
		v.startAnimation(a);
	}

	/** Sets the list's height to show every row (a list inside a scroll view). */
	public static void autoListviewHeight(ListView listView, ListAdapter adapter) {
		if (adapter == null) {
			return;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Rows are measured against the list's current width, which is 0 before layout, so
			// this must run after the list is laid out.
			item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// Dividers are counted only between rows: 3 rows of 100 px with 2 px dividers give 304.
		// Padding is not added.
		lp.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(lp);
	}

	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		showToast(context, "已复制");
	}

	/** Opens the report screen for one item. */
	public static void goToReport(Activity act, String reporttype, String dataid, String dataimg, String datatext, String reportmsg) {
		Intent it = new Intent(act, ComplainActivity.class);
		it.putExtra("reporttype", reporttype);
		it.putExtra("dataid", dataid);
		it.putExtra("dataimg", dataimg);
		it.putExtra("datatext", datatext);
		it.putExtra("reportmsg", reportmsg);
		act.startActivity(it);
	}

	// ---------------------------------------------------------------- time, numbers, text

	/** Unix seconds. */
	public static long time() {
		return System.currentTimeMillis() / 1000;
	}

	public static String dateTime(long seconds, String pattern) {
		// Seconds are turned into milliseconds and formatted in the device's time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** Seconds of a date string, 0 when it does not parse. */
	public static long stringToTime(String date, String pattern) {
		try {
			// A null date or one that does not match the pattern ends in the catch and gives 0.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDateTime(boolean withTime) {
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 1..12 as Chinese numerals (month names). */
	public static String getUpperNumber(int n) {
		String[] d = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
		if (n <= 10) {
			return d[Math.max(n, 0)];
		}
		// For 11 to 99: 12 gives "十二", 20 gives "二十" and 35 gives "三十五". Values of 10 or less,
		// negatives included, take the branch above, and negatives give "零".
		return (n >= 20 ? d[n / 10] : "") + "十" + (n % 10 == 0 ? "" : d[n % 10]);
	}

	public static int randomInt(int min, int max) {
		// Both ends are inclusive, so (1, 3) gives 1, 2 or 3. max below min makes nextInt throw
		// IllegalArgumentException.
		return min + new Random().nextInt(max - min + 1);
	}

	public static String formatDecimal(double d) {
		// Always two decimals, so 3.5 gives "3.50" and 7 gives "7.00".
		return new DecimalFormat("0.00").format(d);
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String MD5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// & 0xff keeps bytes of 128 and above positive, so each byte prints as exactly two
				// hex digits.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Returns "" when hashing fails, and cacheFile then uses that as the file name.
			return "";
		}
	}

	public static boolean isCellphone(String s) {
		// Exactly 11 digits that start with 1, such as "13800000000"; spaces or a country prefix
		// make it fail.
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
