// Stand-in for the Duiba credit-mall activity: a title bar (extras "navColor", "titleColor" as
// #rrggbb, "finishback" a drawable id for the back button) over a WebView that shows the extra
// "url" and keeps links inside; back steps back in the page history, then closes.
package com.duiba.credits;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The Duiba credit mall, shown as a web page. */
public class CreditActivity extends Activity {

	private WebView webView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			finish();
			return;
		}
		int navColor = color(getIntent().getStringExtra("navColor"), Color.WHITE);
		int titleColor = color(getIntent().getStringExtra("titleColor"), Color.DKGRAY);
		int back = getIntent().getIntExtra("finishback", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(navColor);
		int barHeight = dp(48);
		ImageView backView = new ImageView(this);
		backView.setScaleType(ImageView.ScaleType.CENTER);
		if (back != 0) {
			backView.setImageResource(back);
		} else {
			backView.setImageResource(android.R.drawable.ic_menu_revert);
		}
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bar.addView(backView, new LinearLayout.LayoutParams(barHeight, barHeight));
		title = new TextView(this);
		title.setTextColor(titleColor);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, barHeight, 1f));
		bar.addView(new View(this), new LinearLayout.LayoutParams(barHeight, barHeight));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				view.loadUrl(link);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	private int dp(int v) {
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	private static int color(String value, int def) {
		try {
			return value != null ? Color.parseColor(value) : def;
		} catch (IllegalArgumentException e) {
			return def;
		}
	}
}
