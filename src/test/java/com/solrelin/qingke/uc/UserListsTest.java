/*
 * Opens the user centre's prize, withdrawal, chance and integral logs, the fans and follows lists,
 * and the notices the way the app opens them. It checks their rows against the server's data and
 * against what a tap on a row starts. rows waits until a list's adapter holds the expected number
 * of data rows, leaving out headers and footers, with at least one row laid out. scrollDown
 * selects the last item so the list asks for its next page, and row maps a data index to the child
 * view on screen. Several tests first change the server through Uc.api so the lists have known
 * contents, and @Before resets the server each time.
 */
package com.solrelin.qingke.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrelin.cls.PreferenceUtils;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.*;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The user centre's logs, the fans and follows lists and the notices, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class UserListsTest {

	@Before
	public void fresh() {
		Host.freshServer();
	}

	private static Activity userCenter(String device) {
		Activity uc = Host.tab(Host.startAs(device), "UserCenter");
		Host.runFor(1500);
		return uc;
	}

	private static <T extends Activity> T open(Activity uc, int button, Class<T> cls) {
		uc.findViewById(button).performClick();
		return Host.next(uc, cls);
	}

	// On timeout the message adds the count seen and how many rows are laid out, so an unset
	// adapter (-1) can be told apart from a short page.
	private static ListView rows(Activity a, int list, int count) {
		ListView l = (ListView) a.findViewById(list);
		try {
			Host.waitFor(count + " rows", () -> count(l) == count && l.getChildCount() > 0);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", got " + count(l) + " (" + l.getChildCount() + " shown)");
		}
		return l;
	}

	private static int count(ListView l) {
		// Gives -1 while no adapter is set, so even an expected count of zero is not met before
		// the list has loaded.
		return l.getAdapter() == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Scrolls to the end of the list, which loads the next page. */
	private static void scrollDown(ListView l, int count) {
		// Selecting the last position, footers included, brings the end of the list on screen,
		// which is where the next page is asked for.
		l.setSelection(l.getCount() - 1);
		Host.waitFor(count + " rows after scrolling", () -> count(l) == count);
	}

	private static View row(ListView l, int i) {
		// getChildAt counts from the first visible position and includes headers; with one header
		// and first visible position 3, data row 5 is child 5 + 1 - 3 = 3, and a row off screen
		// gives null.
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	@Test
	public void thePrizeLogByMonthOpensItsRecord() {
		// Device 10001 has one prize; its row carries a month header, checked only by pattern
		// since it depends on the record's time.
		UcUserCodeListAll log = open(userCenter("seed-dev-10001"), R.id.btn_nav_redpacket, UcUserCodeListAll.class);
		ListView l = rows(log, R.id.user_code_log_listview, 1);
		View r = row(l, 0);
		assertEquals("0.50(三等奖)", Host.text(r, R.id.zjinfo_level));
		assertEquals(View.VISIBLE, r.findViewById(R.id.list_data).getVisibility());
		assertTrue(Host.text(r, R.id.list_data).matches("\\d{4}年\\d{1,2}月"));
		r.performClick();
		// Tapping the prize row opens its record by the id 302.
		assertEquals(302L, Host.next(log, ShowCodeInfo.class).getIntent().getLongExtra("id", 0));
	}

	@Test
	public void theWithdrawalLogShowsTheProofAndTheChildRows() {
		UcUserMoneyListAll log = open(userCenter("seed-dev-10001"), R.id.btn_nav_money, UcUserMoneyListAll.class);
		View r = row(rows(log, R.id.user_withdrawal_log_listview, 1), 0);
		assertEquals("申请提现30.00元", Host.text(r, R.id.txstatus_msg));
		assertEquals("已打款", Host.text(r, R.id.item_money));
		r.findViewById(R.id.item_btn).performClick();
		ImagePagerActivity proof = Host.next(log, ImagePagerActivity.class);
		// The proof button passes a one-image list to the pager, which shows position 1 of 1.
		assertEquals("[https://qingke.example/img/proof701.png]", proof.getIntent().getStringArrayListExtra("image_urls").toString());
		assertEquals("1/1", Host.text(proof, R.id.indicator));

		ViewGroup box = (ViewGroup) r.findViewById(R.id.moneylist_itembox);
		View first = null, second = null;
		for (int i = 0; i < box.getChildCount(); i++) {
			// Child rows are told apart by their content description, which holds the record id;
			// 302 is a prize and opens its record, while 702 opens a web page.
			if ("302".contentEquals(String.valueOf(box.getChildAt(i).getContentDescription()))) first = box.getChildAt(i);
			if ("702".contentEquals(String.valueOf(box.getChildAt(i).getContentDescription()))) second = box.getChildAt(i);
		}
		assertEquals("三等奖", Host.text(first, R.id.zjinfo_level));
		assertEquals("已到账", Host.text(first, R.id.item_btn));
		first.performClick();
		assertEquals(302L, Host.next(log, ShowCodeInfo.class).getIntent().getLongExtra("id", 0));
		second.performClick();
		assertEquals("http://app.example/m/flow/702.html", Host.next(log, webBrowers.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void eachWithdrawalRowShowsItsOwnChildRowsWhenTheLogScrolls() {
		Activity uc = userCenter("seed-dev-10002");
		// An Alipay id is set first, so that device 10002 can withdraw.
		Uc.api("upuserinfo", "", "alipayid=xiaohong@example.com");
		// The tips below are made with user 10001's token, so the money lands with the signed-in
		// user 10002.
		String fan = com.solrelin.stub.StubServer.start().token(10001);
		for (int i = 0; i < 11; i++) { // two 0.50 tips of 小明, then a withdrawal: the first also takes the balance and the prize 301
			for (int t = 0; t < 2; t++) Uc.api(fan, "qingkegroup", "type=addfav&id=401", null);
			Uc.api("addmoneylist", "gettype=alipay&reqtype=ok", null);
		}
		// The list shows ten rows per page here, so page 1 holds the ten newest withdrawals and
		// page 2 the eleventh; joining them lines server index i up with list row i.
		JSONArray server = Uc.api("getmoneylist", "page=1", null).optJSONArray("data");
		server.put(Uc.api("getmoneylist", "page=2", null).optJSONArray("data").opt(0));
		UcUserMoneyListAll log = open(uc, R.id.btn_nav_money, UcUserMoneyListAll.class);
		ListView l = rows(log, R.id.user_withdrawal_log_listview, 10);
		scrollDown(l, 11);
		for (int i = 0; i < 11; i++) {
			// Each row is brought on screen and given time to bind, so a reused row view must show
			// the child rows of the record it now holds, not those of an earlier one.
			l.setSelection(i + l.getHeaderViewsCount());
			Host.runFor(100);
			ViewGroup box = (ViewGroup) row(l, i).findViewById(R.id.moneylist_itembox);
			// The shown ids, in order, must equal the record's codelog ids; views without a
			// content description are not child rows.
			StringBuilder shown = new StringBuilder(), own = new StringBuilder();
			for (int c = 0; c < box.getChildCount(); c++)
				if (box.getChildAt(c).getContentDescription() != null) shown.append(box.getChildAt(c).getContentDescription()).append(' ');
			JSONArray codelog = server.optJSONObject(i).optJSONArray("codelog");
			for (int c = 0; c < codelog.length(); c++) own.append(codelog.optJSONObject(c).optString("_id")).append(' ');
			assertEquals("row " + i, own.toString(), shown.toString());
		}
		// The oldest withdrawal asks for 6.00: user 10002's starting balance of 5 plus two 0.50
		// tips.
		assertEquals("申请提现6.00元", Host.text(row(l, 10), R.id.txstatus_msg));
		assertTrue(server.optJSONObject(10).toString().contains("\"_id\":301"));
		ViewGroup oldest = (ViewGroup) row(l, 10).findViewById(R.id.moneylist_itembox);
		JSONArray codelog = server.optJSONObject(10).optJSONArray("codelog");
		// k advances only on views that have a description, which keeps it in step with the
		// codelog entries.
		for (int c = 0, k = 0; c < oldest.getChildCount(); c++) // each child row shows its own record's time, the prize's a day before the rest
			if (oldest.getChildAt(c).getContentDescription() != null)
				assertEquals(com.solrelin.cls.sCommon.dateTime(codelog.optJSONObject(k++).optLong("addtime"), "yyyy-MM-dd HH:mm:ss"),
						Host.text(oldest.getChildAt(c), R.id.item_date));
	}

	@Test
	public void theChanceAndIntegralLogsPageByScrolling() {
		Activity uc = userCenter("seed-dev-10003");
		UcUserScoreLog chances = open(uc, R.id.btn_nav_codelog, UcUserScoreLog.class);
		// Device 10003's chance log fills 15 rows on its first page and gains one more after
		// scrolling; its integral log holds 2.
		scrollDown(rows(chances, R.id.user_code_log_listview, 15), 16);
		UcUserShouYiListAll integral = open(uc, R.id.btn_nav_favour, UcUserShouYiListAll.class);
		rows(integral, R.id.user_code_log_listview, 2);
	}

	@Test
	public void theFansOfAHomepageFollowAndOpenTheirHomepages() {
		Host.startAs("seed-dev-10001");
		// The homepage is built directly for uid 10002 while signed in as 10001, so the fans list
		// it opens is 10002's.
		UserHomepage home = Robolectric.buildActivity(UserHomepage.class,
				new Intent(Host.app(), UserHomepage.class).putExtra("uid", 10002L)).setup().get();
		Host.runFor(1000);
		home.findViewById(R.id.fan_count).performClick();
		FansListActivity fans = Host.next(home, FansListActivity.class);
		assertEquals("粉丝列表", Host.text(fans, R.id.nav_title));
		ListView l = rows(fans, R.id.listview, 2);
		View ajie = row(l, 0);
		assertEquals("阿杰", Host.text(ajie, R.id.item_usernickname));
		// The follow button toggles, and each state is checked on the server's list of users that
		// 10001 follows.
		ajie.findViewById(R.id.follow_state).performClick();
		Host.waitFor("the follow", () -> follows(10001, 10003));
		row(l, 0).findViewById(R.id.follow_state).performClick();
		Host.waitFor("the unfollow", () -> !follows(10001, 10003));
		// Tapping the nickname opens that fan's homepage, here 10003.
		row(l, 0).findViewById(R.id.item_usernickname).performClick();
		assertEquals(10003L, Host.next(fans, UserHomepage.class).getIntent().getLongExtra("uid", 0));

		// The follows count opens the same activity, told apart only by its title.
		home.findViewById(R.id.attention_count).performClick();
		FansListActivity follows = Host.next(home, FansListActivity.class);
		assertEquals("关注列表", Host.text(follows, R.id.nav_title));
	}

	// Only the first page of who's follows is read, so a followee listed beyond it counts as not
	// followed.
	private static boolean follows(long who, long whom) {
		JSONArray l = Uc.api("userfollowerlist", "followtype=mefollow&uid=" + who + "&page=1", null).optJSONArray("data");
		for (int i = 0; i < l.length(); i++) if (l.optJSONObject(i).optLong("uid") == whom) return true;
		return false;
	}

	@Test
	public void aFansListWithoutAUidIsRefusedAndAnUnboundUserCannotFollow() {
		Host.startAs("seed-dev-10001");
		// Without a uid extra the list shows a toast and finishes itself.
		FansListActivity none = Robolectric.buildActivity(FansListActivity.class,
				new Intent(Host.app(), FansListActivity.class).putExtra("ftype", "followme")).setup().get();
		assertEquals("参数错误～", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		FansListActivity fans = Robolectric.buildActivity(FansListActivity.class,
				new Intent(Host.app(), FansListActivity.class).putExtra("ftype", "followme").putExtra("uid", 10002L)).setup().get();
		ListView l = rows(fans, R.id.listview, 2);
		com.solrelin.cls.sCommon so = new com.solrelin.cls.sCommon(fans);
		try {
			// Only the local user info loses its bindtype; the refusal is then checked both in the
			// dialog and on the server.
			so.modifyLocalUserInfo(so.getUserInfo().put("bindtype", ""));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		row(l, 0).findViewById(R.id.follow_state).performClick();
		Host.runFor(500);
		assertEquals("请先绑定微信或者手机，绑定后可关注其他用户", Host.dialogText());
		assertTrue(!follows(10001, 10003));
	}

	@Test
	public void theNoticesSinceTheLastVisitPageAndOpenWhatTheySay() {
		Host.startAs("seed-dev-10001");
		for (int i = 0; i < 30; i++) Uc.api("addfollow", "uid=10002", null); // 15 notices of a new fan for 10002
		Host.app().getSharedPreferences("qingke_public", 0).edit().clear().commit(); // another device
		Host.startAs("seed-dev-10002");
		Host.runFor(1500);
		// The start-up leaves unread notices; opening the notices stores the visit time and brings
		// the server's count to zero.
		assertTrue(Uc.me().optJSONObject("UserCount").optInt("ApiUserNotice") > 0);
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, new Intent(Host.app(), NoticeActivity.class)).setup().get();
		ListView l = rows(n, R.id.notice_list, 15);
		assertTrue(PreferenceUtils.getNoticeTime(n, "niticemsg", 0) > 0);
		assertEquals(0, Uc.me().optJSONObject("UserCount").optInt("ApiUserNotice"));
		assertEquals("小明关注了你", Host.text(row(l, 0), R.id.notice_name));
		// The row's own click and the list's item click are both sent; the next started activity
		// must be the list of 10002's followers.
		row(l, 0).performClick();
		l.performItemClick(row(l, 0), 0, 0);
		Intent fans = shadowOf(n).getNextStartedActivity();
		assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(10002L, fans.getLongExtra("uid", 0));
		assertEquals("followme", fans.getStringExtra("ftype"));

		// Scrolling loads a 16th notice, and tapping it opens the help page in the browser.
		scrollDown(l, 16);
		l.performItemClick(row(l, 15), 15, 0);
		assertEquals("http://app.example/m/help.html", Host.next(n, webBrowers.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void aLikeNoticeOpensTheCommentPage() {
		Host.startAs("seed-dev-10001");
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, new Intent(Host.app(), NoticeActivity.class)).setup().get();
		// Device 10001 has two notices; the first is a like, which opens the comment page for
		// comment id 103.
		ListView l = rows(n, R.id.notice_list, 2);
		l.performItemClick(row(l, 0), 0, 0);
		assertEquals(103L, Host.next(n, CommentActivity.class).getIntent().getLongExtra("_id", 0));
	}
}
