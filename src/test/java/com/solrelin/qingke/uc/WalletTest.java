package com.solrelin.qingke.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duiba.credits.CreditActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.UcEditMyInfo;
import com.solrelin.qingke.activity.MyWalletActivity;
import com.solrelin.qingke.activity.PayActivity;
import com.solrelin.qingke.activity.WebPayActivity;
import com.solrelin.qingke.activity.WithdrawalActivity;
import com.solrelin.qingke.activity.webBrowers;
import com.solrelin.qingke.activity.webScheme;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The wallet, the withdrawal from it, the recharge and the ticket payment, as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class WalletTest {

	// JUnit runs this before every test, and the assertions below expect the seeded figures, for
	// example allmoney 50 for seed-dev-10001.
	@Before
	public void fresh() {
		Host.freshServer();
	}

	/** The wallet as the app's link qingke://qingkewallet opens it, for a seeded user. */
	private static MyWalletActivity wallet(String device) {
		// The 1500 ms run after starting comes before the link is opened, so the link meets a
		// started session.
		Host.startAs(device);
		Host.runFor(1500);
		webScheme link = Robolectric.buildActivity(webScheme.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("qingke://qingkewallet"))).setup().get();
		// Host.next gives the MyWalletActivity that the link activity started.
		return Host.next(link, MyWalletActivity.class);
	}

	// Opens the withdrawal screen from a wallet and returns it only once its list shows four ways.
	// The tests use row 0 as Alipay, row 2 as the credit mall and row 3 as the browser way.
	private static WithdrawalActivity withdrawal(MyWalletActivity w) {
		w.findViewById(R.id.btn_withdrawal).performClick();
		WithdrawalActivity wd = Host.next(w, WithdrawalActivity.class);
		ListView list = (ListView) wd.findViewById(R.id.tp_list);
		// pick reads rows with getChildAt, so the rows must be laid out before any click.
		Host.waitFor("the ways", () -> list.getChildCount() == 4);
		return wd;
	}

	// Selects a row and then presses the withdrawal screen's own btn_withdrawal, which shares its
	// id with the wallet's button.
	private static void pick(WithdrawalActivity wd, int row) {
		ListView list = (ListView) wd.findViewById(R.id.tp_list);
		list.getChildAt(row).findViewById(R.id.item_layout).performClick();
		// The 100 ms run applies the selection before the confirm press reads it.
		Host.runFor(100);
		wd.findViewById(R.id.btn_withdrawal).performClick();
	}

	@Test
	public void theWalletShowsTheServersAmountsAndOpensWithdrawalAndRecharge() {
		Host.startAs("seed-dev-10001");
		Host.runFor(1500);
		Uc.api("addmoneylist", "gettype=alipay&reqtype=ok", null); // the stored record is now behind the server
		webScheme link = Robolectric.buildActivity(webScheme.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("qingke://qingkewallet"))).setup().get();
		MyWalletActivity w = Host.next(link, MyWalletActivity.class);
		// The total is read only after the pending amount reaches the server's 50.00, so 80.50 is
		// checked against the refreshed figures.
		Host.waitFor("the refreshed amounts", () -> "50.00".equals(Host.text(w, R.id.wait_check_gold)));
		assertEquals("80.50", Host.text(w, R.id.my_sorce));
		Host.waitFor("the available amount", () -> "0.00".equals(Host.text(w, R.id.my_bonus)));

		// Recharge and withdrawal are both opened from the same wallet instance.
		w.findViewById(R.id.btn_pay).performClick();
		Host.next(w, PayActivity.class);
		withdrawal(w);
	}

	@Test
	public void aLargeTotalOpensItsBoxAlsoWhereTheLocaleWritesADecimalComma() {
		Locale was = Locale.getDefault();
		// Under Locale.GERMANY a total of 1234.5 is written "1234,50" rather than "1234.50".
		// startsWith("1234") accepts both forms.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The total is raised above the seed before the wallet opens, so it is large enough to
			// open its congratulation box.
			StubServer.start().setUser(10001, "alllongmoney", 1234.5);
			MyWalletActivity w = wallet("seed-dev-10001");
			Host.waitFor("the total", () -> Host.text(w, R.id.my_sorce).startsWith("1234"));
			w.findViewById(R.id.all_monney).performClick();
			assertEquals("这真是一笔不小的财富呀", Host.text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text));
		} finally {
			// Restores the default locale even when an assertion fails, so later tests format
			// numbers as before.
			Locale.setDefault(was);
		}
	}

	@Test
	public void aNotEnoughBalancePromptOpensTheRechargeAtOnce() {
		Host.startAs("seed-dev-10002");
		// Every caller passes goTo=pay, so the wallet starts PayActivity for a result during
		// setup, with no click.
		for (String from : new String[] {"QingKeCircleActivity", "webBrowers", "EditPhotoActivity"}) {
			MyWalletActivity w = Robolectric.buildActivity(MyWalletActivity.class,
					new Intent(Host.app(), MyWalletActivity.class).putExtra("from", from).putExtra("goTo", "pay")).setup().get();
			Intent pay = shadowOf(w).getNextStartedActivityForResult().intent;
			// The caller's name is the assertion message, so a failure shows which case broke.
			assertEquals(from, PayActivity.class.getName(), pay.getComponent().getClassName());
			assertEquals(from, pay.getStringExtra("from"));
			if (from.equals("QingKeCircleActivity")) { // back from the recharge, the caller gets the wallet's answer
				PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
				// In the recharge screen, re_bt sets the result extra payDate to "ok".
				p.findViewById(R.id.re_bt).performClick();
				assertEquals("ok", shadowOf(p).getResultIntent().getStringExtra("payDate"));
				// Hands the recharge's result back to the wallet by hand, as Robolectric does not
				// deliver it.
				shadowOf(w).receiveResult(pay, Activity.RESULT_OK, shadowOf(p).getResultIntent());
				// The wallet's own result code is asserted exactly as the code sets it.
				assertEquals(2443332, shadowOf(w).getResultCode());
			}
		}
	}

	@Test
	public void aWithdrawalFromTheWalletTakesBothRoundsToTheAlipayIdSetOnTheWay() {
		WithdrawalActivity wd = withdrawal(wallet("seed-dev-10002"));
		// seed-dev-10002 is used because it has no Alipay account yet.
		pick(wd, 0); // Alipay: no account yet
		Host.waitFor("the 6001 message", () -> "请先填写支付宝账号".equals(Host.dialogText()));
		Uc.click("the message's confirm", cn.pedant.SweetAlert.R.id.confirm_button);
		// Confirming the message opens UcEditMyInfo, and Uc.type then fills its box.
		Host.next(wd, UcEditMyInfo.class); // it opens its Alipay box at once
		Uc.type("xiaohong@example.com");
		Host.waitFor("the stored id", () -> "xiaohong@example.com".equals(Uc.stored("alipayid")));

		// On the second round the same row finds the stored id and opens the payee box instead of
		// the message.
		pick(wd, 0);
		Host.waitFor("the payee's box", () -> Uc.dialogWith(R.id.alipayid_confirm_input) != null);
		assertEquals("xiaohong@example.com", Host.text(Uc.dialogWith(R.id.alipayid_confirm_input), R.id.alipayid_confirm_input));
		Uc.click("the payee's confirm", R.id.modal_confirm);
		Host.waitFor("the success", () -> Host.dialogText().startsWith("提现申请已提交"));
		JSONObject me = Uc.me();
		// The whole balance of 5 moves into review: allmoney goes from 5 to 0, reviewMoney becomes
		// 5, and the newest withdrawal record shows oldmoney 5.
		assertEquals(0, me.optDouble("allmoney"), 0);
		assertEquals(5, me.optDouble("reviewMoney"), 0);
		assertEquals(5, Uc.api("getmoneylist", "page=1", null).optJSONArray("data").optJSONObject(0).optDouble("oldmoney"), 0);
	}

	@Test
	public void theWebWaysOpenTheBrowserOrTheCreditMall() {
		WithdrawalActivity wd = withdrawal(wallet("seed-dev-10001"));
		pick(wd, 2);
		// The mall intent is only read from the shadow and never started, so the withdrawal screen
		// stays usable for the next pick.
		Intent mall = shadowOf(wd).getNextStartedActivity();
		assertEquals(CreditActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals("http://app.example/m/mall.html", mall.getStringExtra("url"));
		assertEquals("#ffffff", mall.getStringExtra("navColor"));
		assertEquals("#999999", mall.getStringExtra("titleColor"));
		assertEquals(R.drawable.icon_left_return, mall.getIntExtra("finishback", 0));
		pick(wd, 3);
		webBrowers web = Host.next(wd, webBrowers.class);
		assertEquals("http://app.example/m/phonebill.html", web.getIntent().getStringExtra("url"));
		// The default passed here is true, so false proves the extra was set.
		assertEquals(false, web.getIntent().getBooleanExtra("isShowMenu", true));
		// Neither web way takes money, so the balance stays 50.
		assertEquals(50, Uc.me().optDouble("allmoney"), 0);
	}

	@Test
	public void aRechargeMakesAnOrderAndTheCancelledPaymentCreditsNothing() {
		MyWalletActivity w = wallet("seed-dev-10001");
		w.findViewById(R.id.btn_pay).performClick();
		PayActivity pay = Host.next(w, PayActivity.class);
		// No WeChat client exists under Robolectric, so the WeChat choice is hidden.
		assertEquals("WeChat is not installed", View.GONE, pay.findViewById(R.id.wxpay_box).getVisibility());
		((EditText) pay.findViewById(R.id.money)).setText("10");
		pay.findViewById(R.id.confirm).performClick();
		// Pressing confirm with no payment way chosen only shows this dialog.
		assertEquals("请选择一种支付方式", Uc.dialogTitle());
		pay.findViewById(R.id.alipay_box).performClick();
		pay.findViewById(R.id.confirm).performClick();
		// The PayTask stub always answers resultStatus 6001, which the screen shows as a cancelled
		// payment.
		Host.waitFor("the payment's answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// The order number is read from the static PayActivity.outTrade after the payment. The
		// order must exist but stay unpaid, and the balance stays 50.
		JSONObject order = Uc.api("userext", "type=getorderinfo&order_sn=" + PayActivity.outTrade, null).optJSONObject("data");
		assertEquals("recharge", order.optString("ordertype"));
		assertEquals(10, order.optDouble("money"), 0);
		assertEquals("unpaid", order.optString("status"));
		assertEquals(50, Uc.me().optDouble("allmoney"), 0);
	}

	@Test
	public void aTicketPaymentFromTheBrowserMakesAPaymentOrderAndReturnsNothingUnpaid() {
		Host.startAs("seed-dev-10001");
		Intent i = new Intent(Host.app(), WebPayActivity.class).putExtra("from", "webBrowers").putExtra("goTo", "pay")
				.putExtra("money", "2").putExtra("ticketid", "t77").putExtra("paytype", "cron");
		WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, i).setup().get();
		// The confirm label is built from the money extra "2".
		assertEquals("确定支付2元", Host.text(pay, R.id.confirm));
		pay.findViewById(R.id.alipay_box).performClick();
		pay.findViewById(R.id.confirm).performClick();
		Host.waitFor("the payment's answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = Uc.api("userext", "type=getorderinfo&order_sn=" + WebPayActivity.outTrade, null).optJSONObject("data");
		assertEquals("payment", order.optString("ordertype"));
		assertEquals("t77", order.optString("ticketid"));
		assertEquals("unpaid", order.optString("status"));
		// After a cancelled payment, no result is set and the screen stays open for another try.
		assertNull(shadowOf(pay).getResultIntent());
		assertTrue(!pay.isFinishing());
	}
}
