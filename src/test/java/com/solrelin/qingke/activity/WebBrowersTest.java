/*
 * Exercises the webBrowers activity: what it loads, its title bar, menu and back handling, and the
 * JavaScript bridge registered as "qingkeApi". Pages are not really run. open builds the activity,
 * then replays onPageStarted by hand, because the WebView shadow records loads without calling the
 * client. Bridge methods are called directly, as page script would. Each answer to the page is
 * read back as the last loaded "javascript:window.qingkeApi.callback(name, value);" URL.
 */
package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser: what it loads, its title bar, menu and back, and the page bridge qingkeApi as a page calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class WebBrowersTest {

	@Before
	public void fresh() {
		Host.freshServer(); // the app's start signs in at the server
	}

	// setClass lets a bare intent or one captured from another screen open webBrowers. The
	// replayed onPageStarted passes the URL the activity loaded in setup.
	private static webBrowers open(Intent intent) {
		webBrowers b = Robolectric.buildActivity(webBrowers.class, intent.setClass(Host.app(), webBrowers.class)).setup().get();
		web(b).getWebViewClient().onPageStarted((WebView) b.findViewById(R.id.webview), web(b).getLastLoadedUrl(), null);
		return b;
	}

	private static ShadowWebView web(Activity b) {
		return shadowOf((WebView) b.findViewById(R.id.webview));
	}

	// Fetches the object the activity registered under "qingkeApi" on its WebView.
	private static webBrowers.JsBridge api(Activity b) {
		return (webBrowers.JsBridge) web(b).getJavascriptInterface("qingkeApi");
	}

	@Test
	public void theTaskTabOpensThePublishPageWithTitleMenuAndBack() {
		StartActivity sa = Host.startAs("seed-dev-10001");
		Activity home = Host.tab(sa, "HomeCron");
		// The tab's button starts the browser; the start is recorded on the StartActivity that
		// hosts the tabs, so the intent is taken from there.
		home.findViewById(R.id.btn_gotowebview).performClick();
		Intent sent = shadowOf((Activity) sa).getNextStartedActivity();
		webBrowers b = open(sent);
		assertEquals("http://taskapp.example/m/cron/publish.html", web(b).getLastLoadedUrl());
		// The right button stays hidden until a page sets one through the bridge.
		assertEquals(View.GONE, b.findViewById(R.id.right_button).getVisibility());

		WebView wv = (WebView) b.findViewById(R.id.webview);
		// The title bar follows the chrome client's onReceivedTitle, called here by hand.
		web(b).getWebChromeClient().onReceivedTitle(wv, "发布任务");
		assertEquals("发布任务", ((TextView) b.findViewById(R.id.web_title)).getText().toString());

		View menu = b.findViewById(R.id.web_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(4, pm.getMenu().size());
		// Item id 3 copies the current URL, which is then read back from the clipboard.
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(3)); // 复制链接
		ClipboardManager cm = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://taskapp.example/m/cron/publish.html", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// Back goes back in the WebView's history while it can; otherwise it finishes the
		// activity. A browser opened from inside the app starts nothing on the way out.
		web(b).setCanGoBack(true);
		b.findViewById(R.id.web_back).performClick();
		assertEquals(1, web(b).getGoBackInvocations());
		assertFalse(b.isFinishing());
		web(b).setCanGoBack(false);
		b.findViewById(R.id.web_back).performClick();
		assertTrue(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void aPageOpenedByALinkHasNoMenuWhenAskedAndGoesBackToTheStart() {
		// frome_url "weburl" marks a page reached from an outside link, and isShowMenu false hides
		// the menu.
		webBrowers b = open(new Intent().putExtra("url", "http://app.example/m/cron/openweixin.html")
				.putExtra("isShowMenu", false).putExtra("frome_url", "weburl"));
		assertEquals("http://app.example/m/cron/openweixin.html", web(b).getLastLoadedUrl());
		assertEquals(View.GONE, b.findViewById(R.id.web_menu).getVisibility());
		b.onBackPressed();
		assertTrue(b.isFinishing());
		// Leaving such a page starts StartActivity, so the user lands in the app instead of
		// wherever the link came from.
		assertEquals(StartActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePageSetsTheRightButtonAsAButtonALinkOrADropDown() throws Exception {
		webBrowers b = open(new Intent().putExtra("url", "http://app.example/m/cron/mange.html"));
		Button right = (Button) b.findViewById(R.id.right_button);

		// "button" type: the text and click callback carry itemid 7. iconAlign "right" puts the
		// icon in compound drawable slot 2, which loads asynchronously and is therefore awaited.
		api(b).setRightButton("{\"buttonType\":\"button\",\"text\":\"分享\",\"itemid\":7,"
				+ "\"icon\":\"http://app.example/img/share.png\",\"iconAlign\":\"right\"}");
		assertEquals(View.VISIBLE, right.getVisibility());
		// Showing the right button hides the page menu.
		assertEquals(View.GONE, b.findViewById(R.id.web_menu).getVisibility());
		assertEquals("分享", right.getText().toString());
		right.performClick();
		assertEquals("javascript:window.qingkeApi.callback('setRightButton',7);", web(b).getLastLoadedUrl());
		Host.waitFor("the button's icon", () -> right.getCompoundDrawables()[2] != null);

		// "clickurl" type without text falls back to the default label and clears the earlier
		// icon. Clicking loads the URL in the same WebView.
		api(b).setRightButton("{\"buttonType\":\"clickurl\",\"clickurl\":\"http://app.example/m/cron/list.html\"}");
		assertEquals("确定", right.getText().toString());
		assertNull(right.getCompoundDrawables()[2]);
		right.performClick();
		assertEquals("http://app.example/m/cron/list.html", web(b).getLastLoadedUrl());

		// "subbutton" type opens a popup with one TextView per item. Clicking the second item
		// sends its itemid 2 and dismisses the popup.
		api(b).setRightButton("{\"buttonType\":\"subbutton\",\"text\":\"更多\","
				+ "\"item\":[{\"text\":\"收藏\",\"itemid\":1},{\"text\":\"举报\",\"itemid\":2}]}");
		right.performClick();
		PopupWindow pop = shadowOf(b.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ViewGroup items = (ViewGroup) pop.getContentView();
		assertEquals(2, items.getChildCount());
		assertEquals("举报", ((TextView) items.getChildAt(1)).getText().toString());
		items.getChildAt(1).performClick();
		assertEquals("javascript:window.qingkeApi.callback('setRightButton',2);", web(b).getLastLoadedUrl());
		assertFalse(pop.isShowing());
	}

	@Test
	public void thePageOpensTheRechargeAndTheTicketPayment() {
		// A page from another host calls all three payment methods. None of them starts an
		// activity or shows a dialog.
		webBrowers other = open(new Intent().putExtra("url", "https://elsewhere.example/pay.html"));
		api(other).recharge();
		api(other).webPay("10", "t100", "cron");
		api(other).payTour("{\"fee\":\"2\",\"body\":\"b\",\"uid\":\"1\",\"to\":\"t\"}");
		assertNull("another site's page pays nothing", shadowOf(other).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		webBrowers b = open(new Intent().putExtra("url", "http://app.example/m/cron/mange.html"));
		// Recharge opens the wallet with from/goTo extras. The wallet, built with them, goes
		// straight on to PayActivity for a result.
		api(b).recharge();
		Intent wallet = shadowOf(b).getNextStartedActivity();
		assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("webBrowers", wallet.getStringExtra("from"));
		assertEquals("pay", wallet.getStringExtra("goTo"));
		MyWalletActivity w = Robolectric.buildActivity(MyWalletActivity.class, wallet).setup().get();
		assertEquals(PayActivity.class.getName(),
				shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// webPay starts WebPayActivity for a result, passing the ticket id and pay type. The
		// amount "10" appears in its confirm button.
		api(b).webPay("10", "t100", "cron");
		Intent pay = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("t100", pay.getStringExtra("ticketid"));
		assertEquals("cron", pay.getStringExtra("paytype"));
		WebPayActivity p = Robolectric.buildActivity(WebPayActivity.class, pay).setup().get();
		assertEquals("确定支付10元", ((TextView) p.findViewById(R.id.confirm)).getText().toString());
		// On RESULT_OK, the getorderinfo string is passed unchanged as the second argument of the
		// webPay callback.
		shadowOf(b).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("getorderinfo", "{\"error\":0}"));
		assertEquals("javascript:window.qingkeApi.callback('webPay',{\"error\":0});", web(b).getLastLoadedUrl());
	}

	@Test
	public void thePayBoxHandsTheChoiceBackToThePage() throws Exception {
		webBrowers b = open(new Intent().putExtra("url", "http://app.example/m/cron/mange.html"));
		api(b).payTour("{\"fee\":\"0.1\",\"body\":\"打赏作者\",\"uid\":\"10002\",\"to\":\"小明\"}");
		Dialog box = ShadowDialog.getLatestDialog();
		// The fee "0.1" is shown with two decimals, and the id line joins uid and the "to" name.
		assertEquals("￥0.10", ((TextView) box.findViewById(R.id.may_tv)).getText().toString());
		assertEquals("ID：10002 小明", ((TextView) box.findViewById(R.id.may_id)).getText().toString());
		box.findViewById(R.id.btn_commit).performClick();
		assertFalse(box.isShowing());
		String js = web(b).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:window.qingkeApi.callback('payTour',"));
		// The JSON answer is cut from the callback between the first comma (after the method name)
		// and the closing ");". For "callback('payTour',{...});" this leaves just the object.
		assertEquals("ok", new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 2)).getString("status"));

		api(b).payTour("{\"fee\":\"2\",\"body\":\"b\",\"uid\":\"1\",\"to\":\"t\"}");
		// Closing the box instead of committing answers with status "cancel".
		ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
		js = web(b).getLastLoadedUrl();
		assertEquals("cancel", new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 2)).getString("status"));
	}
}
