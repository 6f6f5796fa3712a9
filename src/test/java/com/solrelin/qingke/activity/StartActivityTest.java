/*
 * Robolectric tests of a launch of StartActivity: the guest sign-in kept in the qingke_public
 * preferences, a new sign-in after a version change, the binding screen started for a result, the
 * five-tab host with its unread count and the tab a link asks for, the push token and chat login,
 * and the retry dialog when the server cannot be reached or fails. The stub server is started once
 * for the class and not reset between tests. The helpers read the stored user info and access key,
 * and launch runs the activity through its setup; tests then wait on the preferences or on views.
 */
package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.SessionList;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start from the launcher: guest sign-in, binding, the tab host, the chat connection, no network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class StartActivityTest {

	@BeforeClass
	public static void server() {
		// Started once before all tests of the class, with no reset between them, so a test's
		// users and codes stay on the server for the tests after it.
		StubServer.start();
	}

	@Before
	public void graphics() {
		Host.nativeGraphics();
	}

	private static SharedPreferences pre() {
		return Host.app().getSharedPreferences("qingke_public", 0);
	}

	private static JSONObject uinfo() {
		try {
			// Missing user info reads as an empty object, and JSON that cannot be parsed fails the
			// test as an AssertionError.
			return new JSONObject(pre().getString("uinfo", "{}"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean signedIn() {
		// An access key that is not empty is what counts as signed in.
		return !pre().getString("accesskey", "").isEmpty();
	}

	private static StartActivity launch(Intent intent) {
		// A null intent stands for a start from the launcher; setup runs the activity through
		// create, start and resume.
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	private static void waitForTabs(StartActivity sa) {
		// The tab host has been built once its first radio button exists.
		Host.waitFor("the tab host", () -> sa.findViewById(R.id.radio_button0) != null);
	}

	@Test
	public void firstStartSignsInAGuestAndAsksForBinding() {
		StartActivity sa = launch(null);
		Host.waitFor("the guest sign-in", StartActivityTest::signedIn);
		assertTrue(uinfo().optLong("uid") > 0);
		assertEquals("", uinfo().optString("bindtype"));
		// A guest has no binding, so the start opens NoLoginActivity for a result.
		assertEquals(NoLoginActivity.class.getName(),
				shadowOf((Activity) sa).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void theSameDeviceGetsItsUserBackAndANewVersionSignsInAgain() throws JSONException {
		launch(null);
		Host.waitFor("the guest sign-in", StartActivityTest::signedIn);
		long uid = uinfo().optLong("uid");
		// Storing an older client_ver makes the next start sign in again, which writes 1.5.2 back
		// into the user info.
		pre().edit().putString("uinfo", uinfo().put("client_ver", "1.4.0").toString()).commit();
		launch(null);
		Host.waitFor("a new sign-in", () -> "1.5.2".equals(uinfo().optString("client_ver")));
		// The same device gets the same uid; clearing the preferences acts as a new device and
		// must yield another uid.
		assertEquals(uid, uinfo().optLong("uid"));

		pre().edit().clear().commit(); // another device
		launch(null);
		Host.waitFor("the other device's sign-in", StartActivityTest::signedIn);
		assertNotEquals(uid, uinfo().optLong("uid"));
	}

	@Test
	public void bindingReturnsToTheTabsAndCancellingAsksAgain() {
		StartActivity sa = launch(null);
		ShadowActivity shadow = shadowOf((Activity) sa);
		Host.waitFor("the binding screen", () -> shadow.peekNextStartedActivityForResult() != null);
		Intent first = shadow.getNextStartedActivityForResult().intent;
		// A cancelled binding makes the start open the binding screen again.
		shadow.receiveResult(first, Activity.RESULT_CANCELED, null);
		Intent again = shadow.getNextStartedActivityForResult().intent;
		assertEquals(NoLoginActivity.class.getName(), again.getComponent().getClassName());

		NoLoginActivity bind = Robolectric.buildActivity(NoLoginActivity.class, again).setup().get();
		((EditText) bind.findViewById(R.id.nologin_mobile)).setText("13900000009");
		bind.findViewById(R.id.nologin_sendcode).performClick();
		Host.waitFor("the code", () -> StubServer.start().smsCode("13900000009") != null);
		((EditText) bind.findViewById(R.id.nologin_code)).setText(StubServer.start().smsCode("13900000009"));
		bind.findViewById(R.id.nologin_bind).performClick();
		Host.waitFor("the binding", bind::isFinishing);
		// A binding that succeeds returns RESULT_OK and stores bindtype as mobile.
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("mobile", uinfo().optString("bindtype"));

		// Passing the OK result back to the start builds the tabs.
		shadow.receiveResult(again, Activity.RESULT_OK, null);
		waitForTabs(sa);
		assertEquals(5, sa.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void aBoundUserGetsFiveTabsTheUnreadCountAndTheTabTheLinkAsksFor() throws JSONException {
		// drid selects the seeded device for 10001, so the start signs in as that user without a
		// guest sign-in.
		pre().edit().putString("drid", "seed-dev-10001").commit();
		BaseApplication.db = null;
		SessionList s = new SessionList();
		s.setChannel("c1");
		s.setUpdatetime(1L);
		s.setHeadimg("defaulted");
		s.setNickname("n");
		// The session row with 4 new messages is what the message tab's bubble must show.
		s.setNewc(4);
		BaseApplication.getDB(10001, Host.app()).insertSessionList(Host.app(), s);

		// A link whose goto_url is roate opens the host on tab 1 and not on the first tab.
		Intent link = new Intent(Host.app(), StartActivity.class).putExtra("frome_url", "weburl").putExtra("goto_url", "roate");
		StartActivity sa = launch(link);
		waitForTabs(sa);
		TabHost tabs = sa.getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(sa.getString(R.string.btn_message), ((TextView) sa.findViewById(R.id.radio_button2)).getText().toString());
		TextView bubble = (TextView) sa.findViewById(R.id.msg_count);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("4", bubble.getText().toString());
		// the task icons preload: round and blurred copies, under the keys the task screens read
		sCommon so = new sCommon(sa);
		String[] icon = new String[1];
		Host.waitFor("a blurred task icon", () -> {
			// Polls the four task icons until one has a blurred copy stored under the url with bg
			// appended, and keeps that url.
			for (int i = 1; i <= 4 && icon[0] == null; i++) {
				String url = "https://qingke.example/img/cron" + i + ".png";
				icon[0] = so.getCacheFile(url + "bg") != null ? url : null;
			}
			return icon[0] != null;
		});
		assertTrue(so.getCacheFile(icon[0]) != null);

		Host.waitFor("the push token", () -> !uinfo().optString("tokenid").isEmpty());
		// Lets the start's own updates of the user info finish, so none of them overwrites the
		// unbinding below.
		Host.runFor(1500); // the start's own user updates end
		pre().edit().putString("uinfo", uinfo().put("bindtype", "").toString()).commit();
		// The update.me broadcast makes the host read the changed user info; idling the main
		// looper delivers it.
		so.sendBroadCast("type", "update.me");
		ShadowLooper.idleMainLooper();
		sa.findViewById(R.id.radio_button2).performClick();
		assertEquals("请先进行账号绑定", Host.dialogText());
		// Without a binding the message tab refuses, and the current tab stays at 1.
		assertEquals(1, tabs.getCurrentTab());
	}

	@Test
	public void theTaskTabRegistersPushAndTheChatLogsIn() {
		pre().edit().putString("drid", "seed-dev-10002").commit();
		waitForTabs(launch(null));
		Host.waitFor("the push token", () -> !uinfo().optString("tokenid").isEmpty());
		// The first start stores the push token; the second finds it and starts the chat service,
		// which is then run so it logs in.
		waitForTabs(launch(null)); // the next start finds the token and starts the chat
		Host.runStartedService(MessageService.class);
		Host.waitFor("the chat login", () -> StubServer.start().online(10002));
	}

	@Test
	public void withoutTheServerTheStartOffersARetry() {
		// With the server stopped, the start must offer a retry dialog in place of signing in.
		StubServer.stop();
		try {
			launch(null);
			Host.waitFor("the no-network dialog", () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
			Dialog d = ShadowDialog.getLatestDialog();
			TextView retry = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
			assertEquals(Host.app().getString(R.string.re_try), retry.getText().toString());
			// Restarting the server before retrying lets the retry sign in.
			StubServer.start();
			retry.performClick();
			Host.waitFor("the guest sign-in", StartActivityTest::signedIn);

			pre().edit().clear().commit(); // a server error gives no JSON: the same retry
			// failWith 500 makes the server answer with an error; the start treats that like no
			// network and offers a new dialog, told apart from d.
			StubServer.start().failWith = 500;
			launch(null);
			Host.waitFor("the retry after a server error", () -> ShadowDialog.getLatestDialog() != d
					&& ShadowDialog.getLatestDialog().isShowing());
			StubServer.start().failWith = 0;
			ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
			Host.waitFor("the guest sign-in after the error", StartActivityTest::signedIn);
		} finally {
			// Resetting failWith in finally keeps the error from reaching later tests even when an
			// assert fails.
			StubServer.start().failWith = 0;
		}
	}
}
