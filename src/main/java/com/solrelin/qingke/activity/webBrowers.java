/*
 * The start url loads in a WebView whose client records each page's host in pageHost when it
 * starts loading. http and https links stay in the WebView, and any other scheme is handed to the
 * system as an ACTION_VIEW intent. JsBridge methods run on the WebView's own thread: payTour,
 * recharge and webPay first check pageHost against BRIDGE_HOSTS, and UI work is posted to the main
 * thread. A payment screen's result returns through onActivityResult and reaches the page via
 * jsCallback. finish may open StartActivity before closing.
 */
package com.solrelin.qingke.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelin.cls.PlayTourHelper;
import com.solrelin.cls.RightButton;
import com.solrelin.cls.sCommon;
import com.solrelin.cls.shareProgressDialog;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 内置浏览器: shows extra "url" in a WebView under the page's title, with a menu unless extra "isShowMenu" is false,
 * and a JS bridge ("qingkeApi") through which the page sets the right button, asks for a tip box or a payment.
 */
public class webBrowers extends BaseActivity implements View.OnClickListener {
	private static String TAG = "AAA>>webBrowers>";
	/**
	 * Request code used to recognise the payment screen's result in onActivityResult.
	 */
	private static final int REQUEST_WEBPAY = 1301;
	private sCommon so;
	private WebView webview;
	private TextView titleTv;
	private Button rightButton, menuButton;
	private ProgressBar progressBar;
	private String url = "";
	/**
	 * Only the value weburl is acted on, in finish.
	 */
	private String frome_url;
	private shareProgressDialog sharebox;
	/** Only pages of the app's own sites may ask for a payment, a recharge or a tip; pageHost is the host of the page shown. */
	private static final List<String> BRIDGE_HOSTS = Arrays.asList("qingke.example", "app.example", "taskapp.example");
	/**
	 * Volatile because onPageStarted writes it on the main thread while bridge methods read it on
	 * the WebView's JS thread. It is null until the first page starts, which makes fromOwnSite
	 * false.
	 */
	private volatile String pageHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webbrowers);
		so = new sCommon(this);
		url = getIntent().getStringExtra("url");
		frome_url = getIntent().getStringExtra("frome_url");

		titleTv = (TextView) findViewById(R.id.web_title);
		rightButton = (Button) findViewById(R.id.right_button);
		menuButton = (Button) findViewById(R.id.web_menu);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webview = (WebView) findViewById(R.id.webview);
		findViewById(R.id.web_back).setOnClickListener(this);
		menuButton.setOnClickListener(this);
		// Defaults to true, so the menu shows when the extra is missing.
		setNavMenuStatus(getIntent().getBooleanExtra("isShowMenu", true));
		// Hidden until a page calls setRightButton through the bridge.
		setRightButtonStatus(false);

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The page reaches JsBridge's annotated methods as window.qingkeApi; jsCallback calls back
		// under the same name.
		webview.addJavascriptInterface(new JsBridge(), "qingkeApi");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageurl, Bitmap favicon) {
				super.onPageStarted(view, pageurl, favicon);
				// Set at each page start, so the host follows navigation; a URL without a host
				// gives null.
				pageHost = Uri.parse(pageurl).getHost();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String loadurl) {
				if (loadurl.startsWith("http://") || loadurl.startsWith("https://")) {
					// false lets the WebView load the link itself.
					return false;
				}
				// qingke:// goes to webScheme, tel:/mailto: and the like to their apps
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loadurl)));
				} catch (ActivityNotFoundException e) {
					sCommon.log(TAG + "no app for " + loadurl);
				}
				// true stops the WebView from loading the URL, even when no app could take it and
				// it was only logged.
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles are ignored, so the previous title stays.
				if (!TextUtils.isEmpty(title)) {
					titleTv.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar hides once loading reaches 100.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});

		// Checked after setup, so the finish here goes through the overridden finish below.
		if (TextUtils.isEmpty(url)) {
			so.alert("参数错误～");
			finish();
			return;
		}
		sCommon.log(TAG + "load " + url);
		webview.loadUrl(url);
	}

	/**
	 * 显示或隐藏菜单按钮
	 */
	public void setNavMenuStatus(boolean status) {
		menuButton.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示或隐藏右上角按钮 (RightButton sets it up)
	 */
	public void setRightButtonStatus(boolean status) {
		rightButton.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			onBackPressed();
			break;
		case R.id.web_menu:
			showMenu();
			break;
		default:
			break;
		}
	}

	private void showMenu() {
		PopupMenu menu = new PopupMenu(this, menuButton);
		menu.getMenu().add(0, 1, 0, R.string.web_menu_share);
		menu.getMenu().add(0, 2, 1, R.string.web_menu_refresh);
		menu.getMenu().add(0, 3, 2, R.string.web_menu_copy);
		menu.getMenu().add(0, 4, 3, R.string.web_menu_open);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Falls back to the start url while the WebView has no URL yet.
				String current = TextUtils.isEmpty(webview.getUrl()) ? url : webview.getUrl();
				switch (item.getItemId()) {
				case 1: // 分享
					sharebox = shareProgressDialog.createDialog(webBrowers.this);
					sharebox.show();
					sharebox.setTtitle(titleTv.getText().toString());
					sharebox.setShareUrl(current);
					sharebox.setUMImage(R.drawable.ic_launcher);
					sharebox.setAutoShareParam(true);
					sharebox.shareInit();
					break;
				case 2: // 刷新
					webview.reload();
					break;
				case 3: // 复制链接
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("url", current));
					so.alert("链接已复制");
					break;
				case 4: // 在浏览器中打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current)));
					} catch (ActivityNotFoundException e) {
						so.alert("没有可用的浏览器");
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		menu.show();
	}

	/**
	 * 回调网页: window.qingkeApi.callback(name, data)
	 */
	private void jsCallback(String name, String data) {
		// name is quoted but data is spliced in as is, so callers pass JSON text that becomes a JS
		// object literal, as in callback('payTour',{"status":...}).
		webview.loadUrl("javascript:window.qingkeApi.callback('" + name + "'," + data + ");");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return carrying getorderinfo reaches the page; a cancelled payment
		// sends no callback.
		if (requestCode == REQUEST_WEBPAY && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("getorderinfo") != null) {
			jsCallback("webPay", data.getStringExtra("getorderinfo"));
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through the WebView's history before closing the screen.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// 从外部链接打开时, 关闭后回到应用首页
		if ("weburl".equals(frome_url) && isTaskRoot()) {
			// isTaskRoot holds when this is the task's first activity, so closing it would
			// otherwise leave the task with no screen of the app.
			startActivity(new Intent(this, StartActivity.class));
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webview.destroy();
		super.onDestroy();
	}

	/**
	 * 网页调用的接口 (window.qingkeApi); a page of another site gets no payment, recharge or tip
	 */
	class JsBridge {
		private boolean fromOwnSite() {
			// Exact string match: a subdomain of a listed host, or a null host, returns false.
			return BRIDGE_HOSTS.contains(pageHost);
		}

		/** 设置右上角按钮, param as RightButton reads it */
		@JavascriptInterface
		public void setRightButton(final String param) {
			// Bridge methods are called off the main thread, so view work is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Malformed JSON is only printed, and no RightButton is built.
						new RightButton(webBrowers.this, webview, new JSONObject(param));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/** 打赏确认框 {fee, body, uid, to}; the choice goes back as callback('payTour', {time, status, msg}) */
		@JavascriptInterface
		public void payTour(final String info) {
			// The host check runs on the bridge thread before anything is posted, and a refused
			// call returns silently.
			if (!fromOwnSite()) return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						PlayTourHelper.showPayTourBox(new JSONObject(info), webBrowers.this, new PlayTourHelper.PlayTourCallBack() {
							@Override
							public void webCallBack(JSONObject obj) {
								// The helper's result object is serialised and returned to the
								// page.
								jsCallback("payTour", obj.toString());
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/** 充值: the wallet opens its pay screen at once */
		@JavascriptInterface
		public void recharge() {
			if (!fromOwnSite()) return;
			Intent intent = new Intent(webBrowers.this, MyWalletActivity.class);
			intent.putExtra("from", "webBrowers");
			intent.putExtra("goTo", "pay");
			startActivity(intent);
		}

		/** 支付票据; the order info goes back as callback('webPay', getorderinfo) */
		@JavascriptInterface
		public void webPay(String money, String ticketid, String paytype) {
			if (!fromOwnSite()) return;
			Intent intent = new Intent(webBrowers.this, WebPayActivity.class);
			intent.putExtra("from", "webBrowers");
			intent.putExtra("goTo", "pay");
			intent.putExtra("money", money);
			intent.putExtra("ticketid", ticketid);
			intent.putExtra("paytype", paytype);
			// Started for a result so the order info comes back under REQUEST_WEBPAY.
			startActivityForResult(intent, REQUEST_WEBPAY);
		}
	}
}
