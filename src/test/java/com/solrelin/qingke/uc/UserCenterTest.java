/*
 * Exercises the user-centre tab reached from StartActivity. It covers the summary read from the
 * server and its redraw after updateUserInfo, the update check, the rating and published-task
 * links, and cache clearing. It also covers the withdrawal dialogs. Each test resets the server,
 * signs in as one device and waits out the start-up's own updates before acting. Withdrawals pass
 * through a choice dialog, where cancel picks Alipay and confirm picks WeChat, and then a payee
 * dialog; outcomes are checked in the dialogs, in the server's record and in its money log.
 * Devices 10001, 10002 and 10003 differ in balance, Alipay id and WeChat follow, which decides the
 * path each test takes.
 */
package com.solrelin.qingke.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.UcEditMyInfo;
import com.solrelin.qingke.activity.StartActivity;
import com.solrelin.qingke.activity.webBrowers;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The user-centre tab from the launcher: the account summary and the withdrawal from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class UserCenterTest {

	@Before
	public void fresh() {
		Host.freshServer();
	}

	private static Activity userCenter(String device) {
		StartActivity sa = Host.startAs(device);
		Activity uc = Host.tab(sa, "UserCenter");
		Host.runFor(1500); // the start's own user updates end
		return uc;
	}

	@Test
	public void theSummaryShowsTheServersRecordAndRedrawsOnUpdateMe() {
		Activity uc = userCenter("seed-dev-10001");
		// Each summary field wraps the server's value in a label or a unit, so these asserts fix
		// both the value and its format.
		assertEquals("50.00", Host.text(uc, R.id.my_bonus));
		assertEquals("累计80.50元", Host.text(uc, R.id.my_sorce));
		assertEquals("120分", Host.text(uc, R.id.jfcount));
		assertEquals("3次", Host.text(uc, R.id.score_count));
		assertEquals("昵称：小明", Host.text(uc, R.id.realname));
		assertEquals("支付宝：xiaoming@example.com", Host.text(uc, R.id.alipayid));
		assertEquals("当前版本：1.5.2", Host.text(uc, R.id.current_version));
		Host.waitFor("the avatar", () -> ((android.widget.ImageView) uc.findViewById(R.id.userface)).getDrawable() != null);

		// The donate call takes 0.10 from this user's balance on the server, so after the refresh
		// the balance reads 50.00 - 0.10 = 49.90.
		Uc.api("useraddfav", "type=donate&logid=101", null); // a tip of 0.10 moves money on the server
		Uc.api("upuserinfo", "", "alipayid=13900000001");
		// updateUserInfo fetches the record again; the Alipay field is waited for because the
		// redraw comes after the fetch.
		new sCommon(uc).updateUserInfo();
		Host.waitFor("the redraw", () -> "支付宝：13900000001".equals(Host.text(uc, R.id.alipayid)));
		assertEquals("49.90", Host.text(uc, R.id.my_bonus));
		// WeChat is not installed: its login stays hidden
		assertEquals(View.GONE, uc.findViewById(R.id.notinstallwxtips).getVisibility());
	}

	@Test
	public void theUpdateCheckTheRatingThePublishedTasksAndTheCacheClear() throws Exception {
		Activity uc = userCenter("seed-dev-10001");
		uc.findViewById(R.id.btn_check_upgrade).performClick();
		Host.waitFor("the update answer", () -> "您使用的已经是最新版本了～".equals(ShadowToast.getTextOfLatestToast()));

		// With checkActivities on, starting an activity that nothing handles fails, so the rating
		// button has to fall back to the in-app browser with the store page url.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true); // no market app here
		uc.findViewById(R.id.btn_my_add_fav).performClick();
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.solrelin.qingke",
				Host.next(uc, webBrowers.class).getIntent().getStringExtra("url"));
		uc.findViewById(R.id.btn_my_publish_cron).performClick();
		assertEquals("http://app.example/m/cron/mange.html", Host.next(uc, webBrowers.class).getIntent().getStringExtra("url"));

		// db is the databases folder, found through an arbitrary database name; sd is a file in
		// the app's .cache folder on external storage.
		File db = uc.getDatabasePath("x").getParentFile(), sd = new File(sCommon.getSDAppFileXPath(".cache"), "a.jpg");
		// One file is made in each of the four places, so each empty listing below shows that
		// place was cleared.
		assertTrue(new File(db, "old.db").createNewFile() && new File(uc.getCacheDir(), "c").createNewFile()
				&& new File(uc.getFilesDir(), "f").createNewFile() && sd.createNewFile());
		uc.findViewById(R.id.btn_clear_cache).performClick();
		assertEquals("清理缓存", Uc.dialogTitle());
		// The first dialog is only a warning; its confirm runs the clean, and a success dialog
		// follows.
		Uc.click("the warning's confirm", cn.pedant.SweetAlert.R.id.confirm_button);
		Host.waitFor("the clean", () -> "清理缓存成功～".equals(Uc.dialogTitle()));
		assertEquals(0, db.list().length);
		assertEquals(0, uc.getCacheDir().list().length);
		assertEquals(0, uc.getFilesDir().list().length);
		assertTrue(!sd.exists());
	}

	/** Alipay (the cancel button of the choice) or WeChat (confirm): the tips round, the payee, the second round. */
	private static void withdraw(Activity uc, int way, int payee) {
		uc.findViewById(R.id.btn_withdrawal).performClick();
		assertEquals("选择提现方式", Host.text(Uc.dialogWith(R.id.modal_title).getWindow().getDecorView(), R.id.modal_title));
		Uc.click("the choice", way);
		Host.waitFor("the payee", () -> Uc.dialogWith(payee) != null);
		Uc.click("the payee's confirm", R.id.modal_confirm);
	}

	@Test
	public void aWithdrawalToAlipayTakesTheBalanceAndLogsIt() {
		Activity uc = userCenter("seed-dev-10001");
		uc.findViewById(R.id.btn_withdrawal).performClick();
		// modal_cancel is the Alipay side of the choice.
		Uc.click("the choice", R.id.modal_cancel);
		Host.waitFor("the payee", () -> Uc.dialogWith(R.id.alipayid_confirm_input) != null);
		// The payee dialog is filled with the Alipay id from the user's record.
		assertEquals("xiaoming@example.com", Host.text(Uc.dialogWith(R.id.alipayid_confirm_input).getWindow().getDecorView(),
				R.id.alipayid_confirm_input));
		Uc.click("the payee's confirm", R.id.modal_confirm);
		Host.waitFor("the success", () -> Host.dialogText().startsWith("提现申请已提交"));
		// The whole balance of 50.00 is requested, which is why the balance then reads 0.00.
		assertEquals("提现申请已提交，50.00元将在审核后到账", Host.dialogText());
		Uc.click("the acknowledgement", cn.pedant.SweetAlert.R.id.confirm_button);
		Host.waitFor("the new balance", () -> "0.00".equals(Host.text(uc, R.id.my_bonus)));

		JSONObject me = Uc.me();
		// The request moves all 50 from allmoney to reviewMoney, and the newest log entry keeps
		// the balance before the withdrawal as oldmoney.
		assertEquals(0, me.optDouble("allmoney"), 0);
		assertEquals(50, me.optDouble("reviewMoney"), 0);
		JSONObject log = Uc.api("getmoneylist", "page=1", null).optJSONArray("data").optJSONObject(0);
		assertEquals(50, log.optDouble("oldmoney"), 0);
		assertEquals("alipay", log.optString("gettype"));
	}

	@Test
	public void aWithdrawalToWeChatShowsTheAccountToConfirm() {
		Activity uc = userCenter("seed-dev-10001");
		// Confirm picks WeChat, and the payee dialog shows the nickname instead of an Alipay id;
		// the log records the weixinpay type.
		withdraw(uc, R.id.modal_confirm, R.id.nickname_confirm_input);
		Host.waitFor("the success", () -> Host.dialogText().startsWith("提现申请已提交"));
		assertEquals("weixinpay", Uc.api("getmoneylist", "page=1", null).optJSONArray("data").optJSONObject(0).optString("gettype"));
	}

	@Test
	public void aZeroBalanceIsNotWithdrawn() {
		// Device 10003 has a zero balance, so the click shows a message and the choice dialog
		// never opens.
		Activity uc = userCenter("seed-dev-10003");
		uc.findViewById(R.id.btn_withdrawal).performClick();
		assertEquals("0元不可提现～", Host.dialogText());
		assertNull(Uc.dialogWith(R.id.modal_title));
	}

	@Test
	public void withoutWeChatFollowedOrAnAlipayIdTheWithdrawalSaysWhatIsMissing() {
		// Device 10002 neither follows the WeChat account nor has an Alipay id, so both sides of
		// the choice end in a message.
		Activity uc = userCenter("seed-dev-10002");
		uc.findViewById(R.id.btn_withdrawal).performClick();
		Uc.click("the choice", R.id.modal_confirm); // WeChat: not followed
		Host.waitFor("the WeChat tip", () -> Uc.dialogWith(R.id.modal_content) != null);
		assertEquals("请在微信中关注「轻客」公众号后再提现",
				Host.text(Uc.dialogWith(R.id.modal_content).getWindow().getDecorView(), R.id.modal_content));
		Uc.click("the tip's confirm", R.id.modal_confirm);

		uc.findViewById(R.id.btn_withdrawal).performClick();
		Uc.click("the choice", R.id.modal_cancel); // Alipay: no account yet
		Host.waitFor("the 6001 message", () -> "请先填写支付宝账号".equals(Host.dialogText()));
		Uc.click("the message's confirm", cn.pedant.SweetAlert.R.id.confirm_button);
		// Confirming the Alipay message opens the profile editor on its alipayid field, and it
		// must start only once.
		Intent edit = shadowOf(uc).getNextStartedActivity();
		assertEquals(UcEditMyInfo.class.getName(), edit.getComponent().getClassName());
		assertEquals("alipayid", edit.getStringExtra("action"));
		assertNull("the profile editor opens once", shadowOf(uc).getNextStartedActivity());
		// Nothing was withdrawn: the balance stays at 5 and the money log is empty.
		assertEquals(5, Uc.me().optDouble("allmoney"), 0);
		assertTrue(Uc.api("getmoneylist", "page=1", null).optJSONArray("data").length() == 0);
	}
}
