/*
 * Checks the rules behind the circle's posting and tipping against a fresh server in each test.
 * These cover text length and a required picture in the editor, a fee shown even when none was
 * passed in, and a short balance sending the user to the wallet. They also cover an unbound guest
 * being refused follow and messages, and the pull spinner stopping when a request is refused.
 * editor puts one ImageItem straight into the static picture list, so no picker is needed; @After
 * clears it.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static com.solrelin.qingke.activity.DiscoverTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.ImageItem;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the circle's jobs rest on: text length, the fee against the balance, follow gating, errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class DiscoverRulesTest {

	@Before
	public void server() {
		Host.freshServer();
	}

	@After
	public void noPictures() {
		// The picture list is static, so it would survive into the next test if not cleared here.
		EditPhotoActivity.mDataList.clear();
	}

	/** The post screen as the circle opens it, with one picture picked, once its categories arrived. */
	static EditPhotoActivity editor(String postneedmoney) {
		EditPhotoActivity ep = Robolectric.buildActivity(EditPhotoActivity.class,
				new Intent(Host.app(), EditPhotoActivity.class).putExtra("postneedmoney", postneedmoney)).setup().get();
		// The list is filled only after the categories have arrived and the editor is fully up.
		Host.waitFor("the categories", () -> ep.findViewById(R.id.tag_ll).getVisibility() == View.VISIBLE);
		EditPhotoActivity.mDataList.clear();
		ImageItem it = new ImageItem();
		it.setThumbnailPath("/sdcard/DCIM/a.jpg");
		EditPhotoActivity.mDataList.add(it);
		return ep;
	}

	static String commit(EditPhotoActivity ep, String text) {
		// Clears earlier toasts so a message left by a previous commit is not read as this one's.
		ShadowToast.reset();
		((EditText) ep.findViewById(R.id.message_et)).setText(text);
		ep.findViewById(R.id.btn_commit).performClick();
		Host.runFor(100);
		// A toast carries a refusal. With no toast, the commit went on to the fee dialog, whose
		// may_tx text is returned instead.
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: text(dialog().findViewById(android.R.id.content), R.id.may_tx);
	}

	static String chars(int n) {
		return "轻".repeat(n);
	}

	@Test
	public void aPostNeedsTenToOneHundredTwentyCharactersAndAPicture() {
		Host.startAs("seed-dev-10001");
		EditPhotoActivity ep = editor("1");
		// Boundaries: 9 characters are refused, 10 and 120 reach the fee dialog, and 121 are
		// refused.
		assertEquals("至少发表10个字啦！", commit(ep, chars(9)));
		assertEquals("发布需要支付1.00元", commit(ep, chars(10)));
		assertEquals("发布需要支付1.00元", commit(ep, chars(120)));
		assertEquals("最多不能超过120字！", commit(ep, chars(121)));
		EditPhotoActivity.mDataList.clear();
		// With an empty picture list the commit is refused even though 20 characters are valid.
		assertEquals("请添加图片！", commit(ep, chars(20)));
	}

	@Test
	public void thePostingFeeIsKnownEvenWhenTheCircleHadNotReadItYet() {
		Host.startAs("seed-dev-10001");
		// An empty postneedmoney still shows the fee of 1.00.
		assertEquals("发布需要支付1.00元", commit(editor(""), chars(12)));
	}

	@Test
	public void aShortBalanceOpensTheWalletForTipsAndPosts() {
		// This seeded device's balance is too short for a tip or a post fee.
		PageText pt = circle("seed-dev-10003");
		post(page(pt, 0), 1).findViewById(R.id.love_ll).performClick();
		View tip = dialog().findViewById(android.R.id.content);
		// With too little money, the tip dialog's button reads 充值 and opens the wallet.
		assertEquals("充值", text(tip, R.id.btn_commit));
		tip.findViewById(R.id.btn_commit).performClick();
		Intent wallet = nextIntent();
		assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("QingKeCircleActivity", wallet.getStringExtra("from"));
		// No tip was paid, so the row's count stays at zero.
		assertEquals("打赏(0)", text(post(page(pt, 0), 1), R.id.dashangcount));

		EditPhotoActivity ep = editor("1");
		assertEquals("发布需要支付1.00元", commit(ep, chars(12)));
		// Paying the post fee sends the user to the wallet with goTo=pay, and the editor stays
		// open.
		dialog().findViewById(R.id.btn_commit).performClick();
		Intent recharge = nextIntent();
		assertEquals(MyWalletActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("pay", recharge.getStringExtra("goTo"));
		assertFalse(ep.isFinishing());
	}

	@Test
	public void onlyABoundUserFollowsOrSendsMessagesAndAHomepageNeedsAUid() throws Exception {
		// Clears all preferences and sets a guest device id, so the start signs in anew as an
		// unbound device.
		Host.app().getSharedPreferences("qingke_public", 0).edit().clear().putString("drid", "guest-dev-1").commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		// The start stores an access key once the sign-in answers.
		Host.waitFor("the guest sign-in", () -> !Host.app().getSharedPreferences("qingke_public", 0).getString("accesskey", "").isEmpty());
		while (nextIntent() != null) ; // the binding screen the start asks for
		UserHomepage h = Robolectric.buildActivity(UserHomepage.class, new Intent(Host.app(), UserHomepage.class).putExtra("uid", 10002L))
				.setup().get();
		Host.waitFor("the profile", () -> text(h.findViewById(android.R.id.content), R.id.user_name).equals("小红"));
		assertEquals("关注", text(h.findViewById(android.R.id.content), R.id.following));
		// A profile that is not followed hides its posts behind this tip.
		assertEquals("关注后才能查看TA的动态", text(h.findViewById(android.R.id.content), R.id.nolistshow_tips));
		h.findViewById(R.id.follwing_box).performClick();
		assertEquals("请先绑定微信或者手机，绑定后可关注其他用户", Host.dialogText());
		dialog().dismiss();
		h.findViewById(R.id.send_msg).performClick();
		assertEquals("请先进行账号绑定", Host.dialogText());
		Host.runFor(300);
		// After 300 ms the fan count still reads 2 and no screen was started, so neither refused
		// tap went further.
		assertEquals("2\n粉丝", text(h.findViewById(android.R.id.content), R.id.fan_count));
		assertEquals(null, nextIntent());

		// Without a uid extra the homepage finishes at once with a toast.
		UserHomepage none = Robolectric.buildActivity(UserHomepage.class, new Intent(Host.app(), UserHomepage.class)).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("参数错误～", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCirclesPullSpinnerStopsWhenTheServerAnswersAnError() {
		PageText pt = circle("seed-dev-10001");
		View p0 = page(pt, 0);
		Host.freshServer(); // the app's sign-in is gone: every request is refused
		pullDown(p0);
		Host.waitFor("the refusal", () -> "登录已失效，请重新启动应用".equals(ShadowToast.getTextOfLatestToast()));
		// The spinner has stopped, and the list keeps the 10 posts it already showed.
		assertFalse(((PullToRefreshListView) p0.findViewById(R.id.mlist_view)).isRefreshing());
		assertEquals(10, posts(p0).getCount());
		// The position taken when the circle opened is kept.
		assertTrue(BaseApplication.myLatitude > 0);
	}
}
