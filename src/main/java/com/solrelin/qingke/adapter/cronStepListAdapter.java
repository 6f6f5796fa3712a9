/*
 * Fills a LinearLayout with one inflated step row per JSON object. Each row is numbered, and its
 * text becomes an app-launch link, an APK download link, or plain HTML whose links open in-app
 * screens. Callers add items, set the wall JSON (packagename, start_activity, appname, desc) and
 * the cron id, then call notifyDataSetChanged, which appends rows without removing old ones;
 * clearAllItem empties both the list and the container. A download saves the APK under AiQingke on
 * external storage and reports progress in a notification and in a row progress bar. It then
 * stores the file path per package in SharedPreferences, masked by base64, and the launch link
 * reads that path back to offer installation when the app cannot be started.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.cricle.DensityUtil;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.StartActivity;
import com.solrelin.qingke.activity.savePic;
import com.solrelin.qingke.activity.webBrowers;
import com.solrelin.qingke.alipay.Base64;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class cronStepListAdapter {

	/**
	 * Markers are matched against the lowercased step text, so upper-case markers also match. A
	 * text holding [start] takes the launch branch even if it also holds [down].
	 */
	public final static String START = "[start]";
	public final static String START_END = "[/start]";
	public final static String DOWN_LOAD = "[down]";
	public final static String DOWN_LOAD_END = "[/down]";

	private final Activity act;
	/**
	 * Container that receives every row; rows leave it only through clearAllItem.
	 */
	private final LinearLayout view;
	private NotificationManager mNotificationManager;
	/**
	 * Created in the download's onStart only when wallJson is set. onLoading and onSuccess use it
	 * and mNotificationManager, so both rely on that call having run first.
	 */
	private NotificationCompat.Builder buider;
	/**
	 * Progress bar of the last [down] row rendered; every download row's click and every download
	 * callback drive this one bar.
	 */
	private ProgressBar progressBar;
	/**
	 * Describes the single app that all launch and download rows refer to; the click handlers and
	 * download callbacks read it, so it must be set before such a row is clicked.
	 */
	private JSONObject wallJson;

	/**
	 * Used as the notification id, so downloads sharing one id replace the same notification.
	 */
	private int cronId;
	private sCommon sc;

	public ArrayList<JSONObject> datalist = new ArrayList<JSONObject>();
	private View itemview = null;

	/**
	 * Becomes true only after a download completes; exposed through getIsOwnDown.
	 */
	private boolean isOwnsDown = false; // 原生下载
	/**
	 * Becomes true at the first progress callback, not when the click starts the request, and
	 * false again on success or failure.
	 */
	private boolean isLoading = false; // 是否正在下载

	private SharedPreferences pre;

	public cronStepListAdapter(Activity act, LinearLayout view) {
		this.act = act;
		this.view = view;
		sc = new sCommon(act);
		pre = act.getSharedPreferences("qingke_public", act.MODE_PRIVATE);
	}

	public void setWallJson(JSONObject json) {
		wallJson = json;
	}

	public void addItem(JSONObject object) {
		datalist.add(object);
	}

	public void clearAllItem() {
		datalist.clear();
		view.removeAllViews();
	}

	public int getCount() {
		return datalist.size();
	}
	/**
	 * Pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private String getNumStr(int num){
		String numString =num+"";
		if ( num<=9 ) {
			numString ="0"+num;
		}
		return numString;
	}

	public JSONObject getItem(int position) {
		return datalist.get(position);
	}

	public boolean getIsOwnDown() {
		return isOwnsDown;
	}

	public void setCronId(int cronId) {
		this.cronId = cronId;
	}

	/**
	 * Rows are appended for every item in datalist, so calling this twice without clearAllItem
	 * shows each step twice.
	 */
	public void notifyDataSetChanged() {
		int count = getCount();
		if (count > 0) {

			// 5dp converted to pixels, used as each row's bottom padding.
			final int tendp = DensityUtil.dip2px(act, 5);
			if (itemview == null) { // 加载缓存view
				itemview = act.getLayoutInflater().inflate(
						R.layout.steplist_item, null);
				ViewHolder holder = new ViewHolder(itemview);
				itemview.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) itemview.getTag();
			}
			// A fresh row is inflated for each item, so no row view is shared between items.
			for (int i = 0; i < count; i++) {
				itemview = act.getLayoutInflater().inflate(
						R.layout.steplist_item, null);
				ViewHolder holder = new ViewHolder(itemview);
				final JSONObject info = getItem(i);
				holder.stepnum.setText(getNumStr(info.optInt("num")));
				sCommon.log("AAA>>>详细内容------------------"+info.optString("text"));
				if (info.optString("text").toLowerCase().contains(START)) {
					// b is where [/start] begins. The shown description is everything after that
					// marker, placed behind a red underlined link label. Indexes found in the
					// lowercased text are applied to the original text.
					final int b=info.optString("text").toLowerCase().indexOf(START_END);
					final String aa=info.optString("text").substring(info.optString("text").toLowerCase().indexOf(START)+START.length(),info.optString("text").toLowerCase().indexOf(START_END));
					sCommon.log("AAA>>>详细内容------------------"+aa);
					// 描述内容
					String des = "<font color=\"#FF5A5F\"><u>" + "打开应用" + "</u></>"
							+ "<font >&nbsp;&nbsp;"
							+ info.optString("text").substring(
									b+START_END.length())
							+ "</>";
					holder.stepdes.setText(Html.fromHtml(des));
					holder.stepdes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sCommon.addAnimation(v);
							// An empty stored entry for the package means no APK path was saved by
							// a completed download, so the user is asked to download first.
							if (pre.getString(
									wallJson.optString("packagename"), "") == null
									|| ""
											.equals(pre.getString(
													wallJson.optString("packagename"),
													""))) {
								Toast.makeText(act, "请先下载应用", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Launches the app by packagename and start_activity. If no such
								// activity exists, the stored path is decoded and handed to the
								// installer instead.
								if (wallJson != null) {
									try {
										sCommon.log("BBBB 包名>>>---------"
												+ wallJson.optString("packagename"));
										sCommon.log("BBBB 启动名>>>---------"
												+ wallJson.optString("start_activity"));
										startedOutherApp(
												wallJson.optString("packagename"),
												wallJson.optString("start_activity"));
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
										try {
											Toast.makeText(act, "请先安装应用",
													Toast.LENGTH_SHORT).show();
											sCommon.log("BBBB>>>"
													+ pre.getString(
															wallJson.optString("packagename"),
															""));
											// getInfoFromPre returns an empty string for a missing
											// or short entry; any exception from it or the
											// installer lands in the inner catch and shows the
											// incomplete-package toast.
											String bb = getInfoFromPre(wallJson
													.optString("packagename"));
											installApk(bb);
											sCommon.log("BBBB 解密后的数据>>>---------"
													+ bb);
										} catch (Exception ec) {
											ec.printStackTrace();
											Toast.makeText(act, "应用安装包不完整，请重新下载",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(act, "请重新点击下载应用",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
				} else if (info.optString("text").toLowerCase()
						.contains(DOWN_LOAD)) {
					// The URL runs from the first "http" up to [/down], and the label text is
					// whatever follows [/down]. For "[down]httpX[/down]abc" the URL is "httpX" and
					// "abc" is shown after the link.
					final String downloadUrl=info.optString("text").substring(info.optString("text").toLowerCase().indexOf("http"),info.optString("text").toLowerCase().indexOf(DOWN_LOAD_END));
					// 描述内容
					String des = "<font color=\"#FF5A5F\"><u>" + "下载应用" + "</u></>"
							+ "<font >&nbsp;&nbsp;"
							+ info.optString("text").substring(
									info.optString("text").toLowerCase()
											.indexOf(DOWN_LOAD_END)
											+ DOWN_LOAD_END.length())
							+ "</>";
					holder.stepdes.setText(Html.fromHtml(des));
					// Overwrites the shared field, so the last download row rendered owns the bar
					// used by every download.
					progressBar = holder.progressBar;
					holder.stepdes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sCommon.addAnimation(v);
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setMax(100);
								// The bar is shown even when a download is already running; only
								// the new request is skipped.
								if ( isLoading == false ) {
									sCommon.showToast(act, "开始下载软件");
									downLoad(downloadUrl);
								} else {
									Toast.makeText(act, "已经在下载了，别着急^~^",
											Toast.LENGTH_SHORT).show();
								}
						}
					});
				} else { // 普通文本，链接交给 MyURLSpan 处理
					// Plain text is rendered as HTML with clickable links. The loop below swaps
					// each URLSpan for a MyURLSpan over the same range and colours that range
					// white.
					holder.stepdes.setText(Html.fromHtml(info
							.optString("text")));
					holder.stepdes.setMovementMethod(LinkMovementMethod
							.getInstance());
					CharSequence html = holder.stepdes.getText();
					if (html instanceof Spannable) {
						int end = html.length();
						Spannable sp = (Spannable) holder.stepdes.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								html);
						// clearSpans strips every span from the copy, including any bold or colour
						// from the HTML, so only the link and colour spans added below remain.
						style.clearSpans();

						for (URLSpan url : urls) {			
						MyURLSpan myURLSpan = new MyURLSpan(act,
								url.getURL());		
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.white)),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
						holder.stepdes.setText(style);
				}
				}
				itemview.setPadding(0, 0, 0, tendp);
				view.addView(itemview);
			}

		}
	}

	/**
	 * NEW_TASK runs the target app in its own task. A component that does not exist makes
	 * startActivity throw ActivityNotFoundException, which the launch click catches.
	 */
	private void startedOutherApp(String packageName, String startClassName)
			throws ActivityNotFoundException {
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 按包名和类名启动外部应用
		ComponentName comp = new ComponentName(packageName, startClassName);
		mIntent.setComponent(comp);
		act.startActivity(mIntent);
	}

	/**
	 * Saves to <external storage>/AiQingke/<appname>.apk with resume enabled; onFailure rebuilds
	 * the same path.
	 */
	private void downLoad(String url) {
		FinalHttp fh = new FinalHttp();
		fh.download(url, Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/AiQingke/"
				+ wallJson.optString("appname") + ".apk", true,
				new AjaxCallBack<File>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Error 416 is treated as the file already being complete on disk: the bar
						// is filled, and confirming the dialog deletes that file so it can be
						// downloaded again.
						if (errorNo == 416) {
							final File file = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/AiQingke/"
									+ wallJson.optString("appname") + ".apk");
							progressBar.incrementProgressBy(100);
							sc.MessageBox("温馨提示", "您已经下载过该软件，删除后可以再次下载",
									SweetAlertDialog.SUCCESS_TYPE)
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sweetAlertDialog) {
													file.delete();
													sweetAlertDialog.dismiss();
												}
											});
						}
						// Any failure, 416 or not, clears isLoading so the row can start a new
						// download.
						isLoading = false;
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (wallJson != null) {
							showProgressNotify(wallJson.optString("appname"),
									wallJson.optString("desc"));
						}
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// setProgress(0, 0, false) removes the bar from the notification before it
						// is reposted under cronId.
						buider.setContentText("下载完成！").setProgress(0, 0, false);
						mNotificationManager.notify(cronId, buider.build());
						putInfoToPre(wallJson.optString("packagename"), "file:///" + t.getPath());
						installApk(t);
						sCommon.log("AAA>>>下载完成，路径" + Uri.fromFile(t).getPath());
						sCommon.log("AAA>>>下载完成，文件路径" + t.getPath());
						isOwnsDown = true;
						isLoading = false;
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						isLoading = true;
						// The percent is current*100/count in long arithmetic before the int cast:
						// 512 of 2048 bytes gives 25.
						buider.setProgress(100, (int) (current * 100 / count),false);
						buider.setContentTitle(wallJson.optString("appname")
								+ " [已下载:"
								+ (int) (current * 100 / count) + "%]");
						buider.setContentText(wallJson.optString("desc"));

						progressBar.setVisibility(View.VISIBLE);
						// Adding the difference from the bar's current value sets it to the
						// percent: at 10 and moving to 25, it adds 15.
						progressBar
								.incrementProgressBy((int) (current * 100 / count)
										- progressBar.getProgress());
						mNotificationManager.notify(cronId, buider.build());
					}
				});
	}

	/**
	 * Opens the system package installer on the downloaded file through a VIEW intent carrying the
	 * APK MIME type.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		Uri uri = Uri.parse("file:///" + file.getPath());
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		act.startActivity(intent);
	}

	/**
	 * Same as the File overload, but takes the stored uri string as it is.
	 */
	private void installApk(String u) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		Uri uri = Uri.parse(u);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		act.startActivity(intent);
	}

	/**
	 * Only prepares the builder and the manager; nothing appears until onLoading or onSuccess
	 * calls notify.
	 */
	private void showProgressNotify(String title, String content) {
		mNotificationManager = (NotificationManager) act
				.getSystemService(act.NOTIFICATION_SERVICE);
		buider = new NotificationCompat.Builder(act);
		buider.setContentTitle(title).setContentText(content)
				.setSmallIcon(R.drawable.icon_app);
	}

	/**
	 * Its fields are filled by ButterKnife.inject in the constructor, one holder per row.
	 */
	static class ViewHolder {
		@InjectView(R.id.stepnum)
		TextView stepnum;
		@InjectView(R.id.stepdes)
		TextView stepdes;

		@InjectView(R.id.setp_item_box)
		LinearLayout setpItemBox;
		@InjectView(R.id.lbox)
		LinearLayout lbox;
		@InjectView(R.id.pos_bar)
		ProgressBar progressBar;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Link span for plain step text. URLs ending in .jpg or .png, in any case, open savePic, and
	 * all others open webBrowers, each with the URL in the "url" extra.
	 */
	private static class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private Activity activity;

		MyURLSpan(Activity activity, String url) {
			mUrl = url;
			this.activity = activity;
		}

		@Override
		public void onClick(View widget) {
			System.out.println("Client url: " + mUrl);
			if (mUrl.toLowerCase().endsWith(".jpg")|| mUrl.toLowerCase().endsWith(".png")) {
				Intent intent = new Intent(activity, savePic.class);
				intent.putExtra("url", mUrl);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, webBrowers.class);
				intent.putExtra("url", mUrl);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * @param packageName
	 * @param info
	 *            完整路径file:///
	 */
	public void putInfoToPre(String packageName, String info) {
		// The value is masked by base64() and must be read back through getInfoFromPre.
		pre.edit().putString(packageName, base64(info)).commit();
	}

	/**
	 * Drops the 6 random characters that base64() adds on each side and decodes the rest as UTF-8.
	 * A missing entry, or one shorter than 13 characters, gives an empty string.
	 */
	public String getInfoFromPre(String info) throws Exception {
		String s="";
		String str = pre.getString(info, "");
		if (! "".equals(str) && str.length()>=13) {
			String mss = str.substring(6, str.length() - 6);
			s= new String(Base64.decode(mss), "utf-8");
		}
		return s;
	}

	/**
	 * Wraps the Base64 of info's bytes in two random 6-character strings from
	 * StartActivity.getRandomString, so the stored value differs on each save. A 4-character
	 * encoding yields 16 characters.
	 */
	private String base64(String info) {
		String str = StartActivity.getRandomString(6)
				+ Base64.encode(info.getBytes()) + StartActivity.getRandomString(6);
		return str;
	}

}
