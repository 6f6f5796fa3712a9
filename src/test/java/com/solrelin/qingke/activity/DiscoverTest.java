/*
 * Drives the discover tab and the circle screen as a seeded bound user, and provides the static
 * helpers the other circle tests import. circle signs in, waits for a position, taps the circle
 * row, and waits until the categories and the first page arrive. page, posts, post and header then
 * reach into the circle's ViewPager and each page's pull-to-refresh list. opened and delivered
 * pass started intents through a Parcel as the system would, and field reads private members by
 * reflection. The tests cover the discover rows, paging and reload, the nearby and followed tabs,
 * the tag popup, and a post row's homepage, pictures, copy, report and tip.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.MyQKCircleAdapter;
import com.solrelin.qingke.tagview.TagView;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover tab from the launcher, as a seeded bound user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class DiscoverTest {

	@Before
	public void server() {
		Host.freshServer();
	}

	/** Every view under root with this id, in layout order. */
	static List<View> all(View root, int id) {
		// Depth-first with the root before its children gives layout order. Passing View.NO_ID
		// collects every view that has no id.
		List<View> r = new ArrayList<>();
		if (root.getId() == id) r.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) r.addAll(all(((ViewGroup) root).getChildAt(i), id));
		return r;
	}


	/** The next started activity, delivered as the system does (through a Parcel), created and shown. */
	static <T extends Activity> T opened(Class<T> cls) {
		Intent i = shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
		// Fails with the intent actually found, or null, when the next start is missing or opens
		// another class.
		assertTrue("expected " + cls.getSimpleName() + ", got " + i, i != null && cls.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, delivered(i)).setup().get();
	}

	/** An intent as the system hands it over, through a Parcel (a List extra arrives as an ArrayList, a copy). */
	static Intent delivered(Intent i) {
		// Null passes through, so callers can hand over a result that was never set.
		if (i == null) return null;
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds to the start so the Intent is read from the bytes just written.
		p.setDataPosition(0);
		Intent d = Intent.CREATOR.createFromParcel(p);
		// The new Intent holds no reference to the parcel, so recycling it is fine.
		p.recycle();
		return d;
	}

	/** A private field of the app's object, read as the screen holds it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's exact class, not its superclasses. A
			// missing field becomes an AssertionError that fails the test.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The page of the circle's category i. */
	static View page(PageText pt, int i) {
		// Reads the pager adapter's private viewList; index i is the same as the pager position.
		List<View> pages = field(((ViewPager) pt.findViewById(R.id.pager)).getAdapter(), "viewList");
		return pages.get(i);
	}

	static ListView list(View page) {
		// getRefreshableView is the inner ListView that holds the headers and rows.
		return ((PullToRefreshListView) page.findViewById(R.id.mlist_view)).getRefreshableView();
	}

	/** The posts adapter of a circle page. */
	static MyQKCircleAdapter posts(View page) {
		// Adding headers wraps the list's adapter in a HeaderViewListAdapter, so the posts adapter
		// is unwrapped from it.
		return (MyQKCircleAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
	}

	/** Post row i of a page, bound as the list binds it. */
	static View post(View page, int i) {
		// A null convertView makes the adapter bind a new row each call. The row is not attached
		// to the list, but its click listeners are the adapter's own.
		return posts(page).getView(i, null, list(page));
	}

	/** The header of a circle page holding id. */
	static View header(View page, int id) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list(page).getAdapter();
		for (int i = 0; i < a.getHeadersCount(); i++) {
			// Returns the first header that contains the id, and throws when none does.
			View h = a.getView(i, null, list(page));
			if (h.findViewById(id) != null) return h;
		}
		throw new AssertionError("no header");
	}

	/** Opens the circle from the discover tab as the given seeded device, with the first category loaded. */
	static PageText circle(String device) {
		StartActivity sa = Host.startAs(device);
		// Waits for a latitude above zero before the circle is opened.
		Host.waitFor("a position", () -> BaseApplication.myLatitude > 0);
		row(finder(sa), "轻客圈").performClick();
		PageText pt = opened(PageText.class);
		ViewPager pager = (ViewPager) pt.findViewById(R.id.pager);
		Host.waitFor("the categories", () -> pager.getAdapter() != null);
		// The first category's page must show at least one post before the circle counts as
		// loaded.
		Host.waitFor("the first page", () -> posts(page(pt, 0)).getCount() > 0);
		return pt;
	}

	/** The user's pull-down gesture on a circle page, from the top of its list. */
	static void pullDown(View page) {
		// Scrolls to the top first, since a pull-down refreshes only from there. runFor(200) lets
		// the scroll settle.
		list(page).setSelection(0);
		Host.runFor(200);
		View v = page.findViewById(R.id.mlist_view);
		long t = 0;
		// Down at y=10, then twenty moves 30 px apart up to y=600, each 10 ms later, then up at
		// 600: a 590 px drag over about 210 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	static void tap(View v) {
		// Down and up 10 ms apart at the same point count as a click, not a long press or a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static Intent nextIntent() {
		// Each call takes one started activity off the recorded queue and returns null once it is
		// empty.
		return shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
	}

	/** The signed-in user's record as the server now holds it. */
	static org.json.JSONObject me(Activity a) {
		org.json.JSONObject[] r = {null};
		// Asks for getuserinfo with me=yes, and the callback stores the response's data object. If
		// data is absent, optJSONObject gives null and the wait keeps polling until it times out.
		new com.solrelin.cls.sCommon(a).apiRequest("getuserinfo", "me=yes", null, (u, json, st) -> r[0] = json.optJSONObject("data"), null);
		Host.waitFor("the user record", () -> r[0] != null);
		return r[0];
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String nextStarted() {
		Intent i = shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static QingkeFinder finder(StartActivity sa) {
		QingkeFinder f = (QingkeFinder) Host.tab(sa, "Finder");
		LinearLayout box = (LinearLayout) f.findViewById(R.id.groupbox);
		// The groups are added after the tab loads, so the box starts empty.
		Host.waitFor("the discover groups", () -> box.getChildCount() > 0);
		return f;
	}

	static View row(QingkeFinder f, String title) {
		// Rows are matched by their btn_item text. The first match in layout order is returned,
		// and a missing title fails the test.
		for (View r : all(f.findViewById(R.id.groupbox), R.id.top_ll2))
			if (text(r, R.id.btn_item).equals(title)) return r;
		throw new AssertionError("no row " + title);
	}

	@Test
	public void discoverShowsTheRowsForAndroidAndEachOpensItsScreen() {
		StartActivity sa = Host.startAs("seed-dev-10001");
		QingkeFinder f = finder(sa);
		List<String> titles = new ArrayList<>();
		for (View r : all(f.findViewById(R.id.groupbox), R.id.top_ll2)) titles.add(text(r, R.id.btn_item));
		assertEquals("[轻客圈, 积分墙, 消息, 轻客商城]", titles.toString());
		// Four rows sit in three groups.
		assertEquals(3, ((LinearLayout) f.findViewById(R.id.groupbox)).getChildCount());
		View circle = row(f, "轻客圈"), mall = row(f, "轻客商城");
		// Only the circle row shows the red dot and the 新动态 end text.
		assertEquals(View.VISIBLE, circle.findViewById(R.id.reddot_tip).getVisibility());
		assertEquals(View.GONE, mall.findViewById(R.id.reddot_tip).getVisibility());
		assertEquals("新动态", text(circle, R.id.item_end_text));
		assertEquals(View.GONE, row(f, "消息").findViewById(R.id.item_end_text).getVisibility());

		mall.performClick();
		webBrowers web = opened(webBrowers.class);
		assertEquals("http://app.example/m/mall.html", web.getIntent().getStringExtra("url"));
		circle.performClick();
		assertEquals(PageText.class.getName(), nextStarted());
		row(f, "消息").performClick();
		assertEquals(ChatListActivity.class.getName(), nextStarted());
		row(f, "积分墙").performClick();
		// The points wall opens no screen; it only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("暂不可用"));
		assertFalse(f.isFinishing());
		assertFalse(sa.isFinishing());
	}

	@Test
	public void theCircleShowsCategoriesAdsPagesNearbyFollowedAndTags() {
		PageText pt = circle("seed-dev-10001");
		ViewPager pager = (ViewPager) pt.findViewById(R.id.pager);
		// Five categories make five pages, and tab 1 is the nearby one.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("附近", pager.getAdapter().getPageTitle(1));
		View p0 = page(pt, 0);
		assertEquals(10, posts(p0).getCount());
		assertEquals("深圳的早茶", text(post(p0, 0), R.id.item_textcontent));
		assertEquals("玩法：轻客圈：晒出你的生活，打赏喜欢的人", text(header(p0, R.id.intr_tv), R.id.intr_tv));
		View ad = header(p0, R.id.top_rl);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.top_rl).getVisibility());
		// A tap on the ad pager opens the banner's page in the web screen.
		tap(ad.findViewById(R.id.pager));
		assertEquals("http://app.example/m/banner1.html", opened(webBrowers.class).getIntent().getStringExtra("url"));

		// pull-up: the next page; pull-down: page 1 again, with what changed on the server
		list(p0).setSelection(list(p0).getCount() - 1);
		Host.waitFor("the second page", () -> posts(p0).getCount() == 12);
		java.util.Map<String, Object> form = new java.util.HashMap<>();
		form.put("text", "刚发的一条");
		form.put("categoryid", "4");
		boolean[] posted = {false};
		// Posts through the API directly into category 4, so the pull-down has something new to
		// show.
		new com.solrelin.cls.sCommon(pt).apiRequest("qingkegroup", "type=post", form, (u, json, st) -> posted[0] = true, null);
		Host.waitFor("a post by another way", () -> posted[0]);
		pullDown(p0);
		// The pull-down reloads page 1: the list goes back to 10 posts, with the new one first.
		Host.waitFor("the reload", () -> posts(p0).getCount() == 10 && text(post(p0, 0), R.id.item_textcontent).equals("刚发的一条"));
		assertFalse(((PullToRefreshListView) p0.findViewById(R.id.mlist_view)).isRefreshing());

		// near: sent the position, nearest first, with distances
		pager.setCurrentItem(1);
		View p1 = page(pt, 1);
		Host.waitFor("the posts near", () -> posts(p1).getCount() == 10);
		// Nearby posts come nearest first, each with its distance and city.
		assertEquals("111米以内-北京", text(post(p1, 0), R.id.item_location_info));
		assertEquals("3公里以内-北京", text(post(p1, 9), R.id.item_location_info));
		// The nearby page's header shows no ads.
		assertEquals(View.GONE, header(p1, R.id.top_rl).findViewById(R.id.top_rl).getVisibility());
		// follow: the followed user's posts only
		pager.setCurrentItem(2);
		View p2 = page(pt, 2);
		// The follow tab shows only the posts of users the signed-in user follows, here one.
		Host.waitFor("the followed posts", () -> posts(p2).getCount() == 1);
		assertEquals("小红", text(post(p2, 0), R.id.item_nickname));
		assertEquals("杭州", text(post(p2, 0), R.id.item_location_info));
		// back to the first tab: each header keeps its own ads
		pager.setCurrentItem(0);
		Host.runFor(300);
		// Going back to tab 0 does not put the first page's ads into the nearby header.
		assertEquals(View.GONE, header(p1, R.id.top_rl).findViewById(R.id.top_rl).getVisibility());

		// five categories: the tag popup, and a tag jumps to its tab
		View more = pt.findViewById(R.id.right_btn);
		// With five categories, the more button is shown.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		PopupWindow pop = shadowOf((android.app.Application) Host.app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		for (View t : all(pop.getContentView(), View.NO_ID))
			if (t instanceof TagView && ((TagView) t).getText().toString().equals("美食")) t.performClick();
		// The 美食 tag jumps to tab 3 and closes the popup.
		assertEquals(3, pager.getCurrentItem());
		assertFalse(pop.isShowing());
	}

	@Test
	public void aPostRowOpensTheHomepageAndPicturesCopiesReportsAndTips() throws Exception {
		PageText pt = circle("seed-dev-10001");
		View p0 = page(pt, 0);
		View mine = post(p0, 0), hers = post(p0, 1);
		post(p0, 2); // another row with two pictures, bound after the first
		hers.findViewById(R.id.head_background).performClick();
		// Tapping the avatar opens the homepage with the poster's uid.
		assertEquals(10002L, nextIntent().getLongExtra("uid", 0));

		hers.findViewById(R.id.iv_background).performClick();
		Intent photos = nextIntent();
		// A row with one picture sends a list of one and index 0.
		assertEquals("[https://qingke.example/img/post401.png]", photos.getSerializableExtra("image_urls").toString());
		assertEquals(0, photos.getIntExtra("image_index", -1));
		GridView grid = (GridView) mine.findViewById(R.id.scroll_img);
		// The first row's picture grid holds two pictures, and item 1 is the second.
		assertEquals("https://qingke.example/img/post402b.png", ((org.json.JSONObject) grid.getAdapter().getItem(1)).getString("url"));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.backgroud_iv).performClick();
		photos = nextIntent();
		assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("[https://qingke.example/img/post402a.png, https://qingke.example/img/post402b.png]",
				photos.getSerializableExtra("image_urls").toString());
		// The index sent is the position of the tapped picture.
		assertEquals(1, photos.getIntExtra("image_index", -1));

		// long press: copy, then report
		hers.findViewById(R.id.item_textcontent).performLongClick();
		dialog().findViewById(R.id.copy_tv).performClick();
		// Copy puts the post's full text on the clipboard.
		assertEquals("周末去西湖走了走[微笑]", ((ClipboardManager) pt.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		hers.findViewById(R.id.item_textcontent).performLongClick();
		dialog().findViewById(R.id.jubao_tv).performClick();
		Intent report = nextIntent();
		assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
		// A report is sent as a groupinfo report with the post's data id and text.
		assertEquals("groupinfo", report.getStringExtra("reporttype"));
		assertEquals("10002", report.getStringExtra("dataid"));
		assertEquals("周末去西湖走了走[微笑]", report.getStringExtra("datatext"));

		// a tip: the fee from the balance and the new count
		double before = me(pt).getDouble("noReviewMoney");
		hers.findViewById(R.id.love_ll).performClick();
		Dialog tip = dialog();
		assertEquals("打赏对方0.50元", text(tip.findViewById(android.R.id.content), R.id.may_tx));
		Button pay = (Button) tip.findViewById(R.id.btn_commit);
		assertEquals("确认支付", pay.getText().toString());
		pay.performClick();
		// The row's own count updates once the tip goes through.
		Host.waitFor("the tip", () -> text(hers, R.id.dashangcount).equals("打赏(1)"));
		assertEquals(before - 0.5, me(pt).getDouble("noReviewMoney"), 0.001);
	}
}
