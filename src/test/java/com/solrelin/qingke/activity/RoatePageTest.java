/*
 * Robolectric tests of the lottery tab and the screens it opens: moving between days, the wheel's
 * spin and its results, the claim form for a win, a day's winners and their paged list, a single
 * prize record, the wheel's ad and the offers wall. The last tests check the rules directly: the
 * stop angle for each level, the refusals to spin, and the date limit. Each test starts from a
 * reset server; lottery brings the tab up for a seeded device, waitForDay and spin wait for the
 * tab to settle, and results are read both from the views and from the server's users and codes.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lottery tab: the day's draw, the spin, the prize claim, the winners, a prize record, the ads, the offers wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class RoatePageTest {

	@Before
	public void server() {
		// A reset before each test keeps the codes, the chances and the seeded random state of one
		// test from reaching the next.
		Host.freshServer();
	}

	/** The lottery tab of a seeded user, once the day's draw and its winners have arrived. */
	private static RoatePage lottery(String device) {
		// The host is started as the seeded device, and the lottery tab's activity is taken from
		// it by its tag.
		RoatePage rp = (RoatePage) Host.tab(Host.startAs(device), "RoatePage");
		Host.waitFor("the day's draw", () -> text(rp, R.id.des_1).length() > 0);
		// The button's listener is set only once loading is done, and a click before that would do
		// nothing, so a spin waits for it.
		Host.waitFor("the wheel", () -> rp.findViewById(R.id.begin_btn).hasOnClickListeners());
		return rp;
	}



	/** The intent of the screen started last, which must be of class cls. */
	private static Intent started(Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue, so successive calls read
		// successive starts, and a missing start or a wrong class fails the test.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName(), i != null && cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** Where a spin's animation leaves the pointer, in degrees within one turn. */
	private static float stopAngle(Animation spin) throws Exception {
		// RotateAnimation keeps its end angle in the private mToDegrees field, read by reflection.
		Field f = RotateAnimation.class.getDeclaredField("mToDegrees");
		f.setAccessible(true);
		// The modulo drops whole turns: an end angle of 1835 becomes 35, inside the first prize's
		// sector of 15 to 55.
		return ((Float) f.get(spin)) % 360;
	}

	// The user's record as the server holds it, so a change can be checked at its source and not
	// only on screen.
	private static Map<String, Object> serverUser(long uid) {
		return StubServer.start().user(uid);
	}

	/** Seeds the server so that its next draw rolls below 10: the first prize, while it is still to be won. */
	private static void nextDrawWins() {
		// Tries seeds 0, 1, 2 and so on and keeps the first whose first nextInt(100) is below 10;
		// a Random built from the same seed makes the same roll.
		long seed = 0;
		while (new Random(seed).nextInt(100) >= 10) {
			seed++;
		}
		StubServer.start().seedRandom(seed);
	}

	/** Spins the wheel and waits for the animation to end (the result dialog or the prize claim opens). */
	private static Animation spin(RoatePage rp) {
		Button go = (Button) rp.findViewById(R.id.begin_btn);
		// The dialog showing before the click is kept so that the wait below can tell the result
		// dialog apart from it.
		Dialog before = ShadowDialog.getLatestDialog();
		go.performClick();
		Host.waitFor("the spin", () -> go.getAnimation() != null);
		// The animation is taken as soon as it is attached, so its end angle can be read after the
		// spin.
		Animation a = go.getAnimation();
		Host.waitFor("the result", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& go.isEnabled());
		return a;
	}

	/** The day n days before today, as the date button labels it: the day of the month and the week day. */
	private static String dayLabel(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		// Today reads as the day of the month over the today word; any other day as the day over
		// the short weekday in the Chinese locale, so one day back from the 15th gives 14 over
		// that day's weekday.
		return c.get(Calendar.DAY_OF_MONTH) + "\n" + (n == 0 ? "今天" : new SimpleDateFormat("EEE", Locale.CHINA).format(c.getTime()));
	}

	/**
	 * Waits until the tab shows that day (its label, its paid total or my chances, and its winners) and its requests have
	 * ended (each shows a progress box until then): the tab loads today twice (at its start and as it gets the focus) and
	 * one winners list at a time, so a step back while today's list still loads would be lost.
	 */
	private static void waitForDay(RoatePage rp, int n, String chanceOrPaid, int winners) {
		Host.waitFor("the day " + n + " days ago", () -> dayLabel(n).equals(text(rp, R.id.btn_show_date))
				&& chanceOrPaid.equals(text(rp, R.id.mychance)) && rp.usercodeListAdp.getCount() == winners && !loading());
	}

	private static boolean loading() {
		// Only a SweetAlertDialog that is showing and of the progress type counts as loading;
		// other dialogs, such as a result, do not hold up waitForDay.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof cn.pedant.SweetAlert.SweetAlertDialog
					&& ((cn.pedant.SweetAlert.SweetAlertDialog) d).getAlerType() == cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE) return true;
		return false;
	}

	@Test
	public void theDayShowsItsLevelsPoolAndChancesAndTheDateChanges() {
		RoatePage rp = lottery("seed-dev-10001");
		// Today shows this user's 3 chances and no winners yet.
		waitForDay(rp, 0, "3", 0);
		assertEquals("一等奖：10元 × 1名", text(rp, R.id.des_1));
		assertEquals("二等奖：2元 × 5名", text(rp, R.id.des_2));
		assertEquals("三等奖：0.5元 × 20名", text(rp, R.id.des_3));
		// 30 is the day's pool: 10 for the first prize, 5 of 2 and 20 of 0.5.
		assertEquals("30", text(rp, R.id.day_price));
		assertEquals("抽奖机会", text(rp, R.id.aa));
		// No day lies after today, so the next-day button is hidden.
		assertEquals(View.GONE, rp.findViewById(R.id.btn_next_date).getVisibility());

		rp.findViewById(R.id.btn_prev_date).performClick(); // yesterday: 2 + 0.5 paid of the 30 pool
		waitForDay(rp, 1, "2.5", 2);
		assertEquals("30", text(rp, R.id.day_price));
		// A past day's label switches from chances to the money paid out, in yuan.
		assertEquals("实中奖金", text(rp, R.id.aa));
		assertEquals("元", text(rp, R.id.a6));
		assertEquals(View.VISIBLE, rp.findViewById(R.id.btn_next_date).getVisibility());
		assertEquals(View.VISIBLE, rp.findViewById(R.id.btn_goto_today).getVisibility());

		rp.findViewById(R.id.btn_show_date).performClick(); // the picker: two days ago, 11 winners, 10 shown
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The picker takes the date only when its positive button is pressed.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDay(rp, 2, "18", 10);

		// Next from two days back lands on yesterday, and going to today brings back the chances
		// label and hides that button.
		rp.findViewById(R.id.btn_next_date).performClick();
		waitForDay(rp, 1, "2.5", 2);
		rp.findViewById(R.id.btn_goto_today).performClick();
		waitForDay(rp, 0, "3", 0);
		assertEquals("抽奖机会", text(rp, R.id.aa));
		assertEquals(View.GONE, rp.findViewById(R.id.btn_goto_today).getVisibility());
	}

	@Test
	public void aSpinShowsTheDialogAdTurnsToTheServersLevelAndTakesAChance() throws Exception {
		RoatePage rp = lottery("seed-dev-10001");
		// The seed must be set before the click, since the server rolls the draw as it answers the
		// spin.
		nextDrawWins();
		float to = stopAngle(spin(rp));
		List<Map<String, Object>> codes = StubServer.start().codes();
		// The newest code on the server is the one this spin made: this user at level 1.
		Map<String, Object> code = codes.get(codes.size() - 1);
		assertEquals(10001L, ((Number) code.get("uid")).longValue());
		assertEquals(1L, ((Number) code.get("level")).longValue());
		// The first prize's sector is the same one eachLevelStopsInItsOwnSector checks for level
		// 1.
		assertTrue("the first prize's sector, not " + to, to >= 15 && to <= 55);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您中奖！", text(d, R.id.messagetitle));
		assertEquals("恭喜您获得一等奖，10.00元奖金", text(d, R.id.message));
		// The spin uses one of the 3 chances, in the server's socre field and on the tab alike.
		assertEquals(2L, ((Number) serverUser(10001).get("socre")).longValue());
		assertEquals("2", text(rp, R.id.mychance));
		assertEquals("去轻客商城逛逛", text(d, R.id.ad_text));
		// The footer of the result dialog is its ad, and tapping it opens the ad page in
		// webBrowers.
		d.findViewById(R.id.footer).performClick();
		assertEquals("http://app.example/ad/mall.html", started(webBrowers.class).getStringExtra("url"));
	}

	@Test
	public void aWinWithoutAlipayAsksForItAndTheServerKeepsIt() {
		// Device 10002 has no alipay account on file, so a win opens the claim form before any
		// result.
		RoatePage rp = lottery("seed-dev-10002");
		nextDrawWins();
		spin(rp);
		Dialog claim = ShadowDialog.getLatestDialog();
		assertTrue(claim instanceof com.solrelin.cls.SweetAlertDialog);
		assertEquals(View.GONE, claim.findViewById(R.id.realname_box).getVisibility()); // the nickname is on file
		EditText alipay = (EditText) claim.findViewById(R.id.alipayid);
		claim.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// An empty account keeps the form open and sets an error on the field.
		assertEquals("支付宝不可为空～", String.valueOf(alipay.getError()));
		assertTrue(claim.isShowing());
		alipay.setText("xiaohong@example.com");
		claim.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// The result dialog follows only once the server has the account.
		Host.waitFor("the win", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.messagetitle) != null);
		assertEquals("恭喜您中奖！", text(ShadowDialog.getLatestDialog(), R.id.messagetitle));
		assertEquals("xiaohong@example.com", serverUser(10002).get("alipayid"));
		// The account is kept both by the server and in the user info stored on the device.
		assertEquals("xiaohong@example.com", new com.solrelin.cls.sCommon(rp).getUserInfo().optString("alipayid"));
		// This user's chances drop to 0 after the single spin.
		assertEquals(0L, ((Number) serverUser(10002).get("socre")).longValue());
		assertEquals("0", text(rp, R.id.mychance));
	}

	@Test
	public void theWinnersOfADayOpenTheirRecordsAndMorePagesByScrolling() {
		RoatePage rp = lottery("seed-dev-10001");
		waitForDay(rp, 0, "3", 0);
		rp.findViewById(R.id.btn_prev_date).performClick();
		waitForDay(rp, 1, "2.5", 2);
		rp.findViewById(R.id.btn_prev_date).performClick();
		// Two steps back lands on the day with 11 winners, of which the tab shows 10.
		waitForDay(rp, 2, "18", 10); // 11 winners, the first page
		ListView day = (ListView) rp.findViewById(R.id.usercodelistview);
		assertEquals("幸运用户1", rp.usercodeListAdp.getItem(0).optJSONObject("uinfo").optString("nickname"));
		// Position 0 is the list header, so position 1 is the first winner, whose prize has a page
		// of its own.
		day.performItemClick(null, 1, day.getAdapter().getItemId(1)); // row 1 (after the header): a prize with a page
		assertEquals("http://app.example/m/prize/311.html", started(webBrowers.class).getStringExtra("url"));
		day.performItemClick(null, 2, day.getAdapter().getItemId(2));
		assertEquals(313L, started(ShowCodeInfo.class).getLongExtra("id", 0)); // the second prizes, newest first

		rp.findViewById(R.id.click_view_more).performClick();
		// More starts the full list for the day being shown, with that date passed as
		// selecteddate.
		Intent more = started(userCodeList.class);
		String date = more.getStringExtra("selecteddate");
		userCodeList all = Robolectric.buildActivity(userCodeList.class, more).setup().get();
		ListView list = (ListView) all.findViewById(R.id.usercodelistview);
		// 11 rows are ten winners and a footer that asks for the next page.
		Host.waitFor("the first page", () -> list.getAdapter().getCount() == 11); // 10 and the footer
		assertEquals(date + "中奖名单", text(all, R.id.title));
		// Scrolling to the footer loads the next page; it then counts 11 winners and no footer,
		// which means no page is left.
		list.setSelection(10);
		Host.waitFor("the second page", () -> list.getAdapter().getCount() == 11 && list.getFooterViewsCount() == 0);
		// The eleventh winner is the oldest third prize.
		assertEquals(314L, list.getAdapter().getItemId(10)); // the oldest third prize
		list.performItemClick(null, 10, list.getAdapter().getItemId(10));
		assertEquals(314L, started(ShowCodeInfo.class).getLongExtra("id", 0));
	}

	@Test
	public void aPrizeRecordShowsTheWinTheTaskAndTheVoucher() {
		Host.startAs("seed-dev-10001");
		// The user centre opens a record by id with flag set, which this intent copies.
		Intent i = new Intent(Host.app(), ShowCodeInfo.class).putExtra("id", 301L).putExtra("flag", true); // as the user centre's list sends it
		ShowCodeInfo info = Robolectric.buildActivity(ShowCodeInfo.class, i).setup().get();
		Host.waitFor("the record", () -> text(info, R.id.username).length() > 0);
		assertEquals("小红", text(info, R.id.username));
		assertEquals("2", text(info, R.id.level_moeny));
		assertEquals("已通过", text(info, R.id.send_text));
		assertEquals(View.VISIBLE, info.findViewById(R.id.send_text).getVisibility());
		assertTrue(text(info, R.id.date_text).startsWith("中奖时间：20"));
		assertEquals("完成任务「拍一张今天的早餐」获得抽奖机会", text(info, R.id.audit_text));
		// The step list shows the task's three steps.
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.steplist)).getChildCount());
		assertEquals("今天的早餐是豆浆油条", text(info, R.id.cronok_text));
		assertEquals(View.VISIBLE, info.findViewById(R.id.img_box).getVisibility());

		info.findViewById(R.id.sendfjurl).performClick();
		Intent pager = started(ImagePagerActivity.class);
		assertEquals(Arrays.asList("https://qingke.example/img/cron1end.png", "https://qingke.example/img/log101.png",
				"https://qingke.example/img/zj2.png"), pager.getExtras().get("image_urls")); // a list (a parcel makes it an ArrayList)
		assertEquals(2, pager.getIntExtra("image_index", -1));
		info.findViewById(R.id.cronokphoto).performClick();
		// The task photo opens the same set at index 1.
		assertEquals(1, started(ImagePagerActivity.class).getIntExtra("image_index", -1));
		info.findViewById(R.id.userface).performClick();
		// The face opens the homepage of uid 10002, and complaining reports this record's user as
		// actioncodeinfo.
		assertEquals(10002L, started(UserHomepage.class).getLongExtra("uid", 0));
		info.findViewById(R.id.complain_btn).performClick();
		Intent complain = started(ComplainActivity.class);
		assertEquals("actioncodeinfo", complain.getStringExtra("reporttype"));
		assertEquals("10002", complain.getStringExtra("dataid"));
	}

	@Test
	public void theWheelShowsTheServersAdAndItsTapOpensTheAdPage() {
		RoatePage rp = lottery("seed-dev-10001");
		ImageView wheel = (ImageView) rp.findViewById(R.id.roto_bg);
		// The ad picture replaces the wheel's background once it loads, which shows as a
		// BitmapDrawable.
		Host.waitFor("the ad picture", () -> wheel.getDrawable() instanceof BitmapDrawable);
		rp.findViewById(R.id.ad_sponsor).performClick();
		assertEquals("http://app.example/ad/roate.html", started(webBrowers.class).getStringExtra("url"));
	}

	/** The row of the discover tab whose entry opens url, or null. */
	private static View discoverRow(View v, String url) {
		// A view matches when its tag is a JSONObject whose url equals the one asked for and it
		// has a click listener.
		if (v.getTag() instanceof JSONObject && url.equals(((JSONObject) v.getTag()).optString("url")) && v.hasOnClickListeners()) {
			return v;
		}
		// Children are searched depth first in order, and the first match is returned; a view that
		// is not a ViewGroup ends the search along that path.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			View r = discoverRow(((ViewGroup) v).getChildAt(k), url);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void theLinkAndTheDiscoverRowOpenTheOffersWallForMoreChances() {
		StartActivity sa = Host.startAs("seed-dev-10001");
		// A link with the showyoumi path must show the toast and finish at once, with no screen of
		// its own.
		webScheme link = Robolectric.buildActivity(webScheme.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qingke://showyoumi"))).setup().get();
		assertEquals("获取更多抽奖机会：暂不可用", ShadowToast.getTextOfLatestToast()); // the stand-in wall, titled as the app sets it
		assertTrue(link.isFinishing());

		// Clearing toasts makes sure the next check sees the toast from the row and not the one
		// from the link.
		ShadowToast.reset();
		android.app.Activity finder = Host.tab(sa, "Finder");
		View[] row = new View[1];
		// The one-element array lets the lambda hand back the row it found, since a lambda may not
		// assign a local variable.
		Host.waitFor("the offers wall row", () -> (row[0] = discoverRow(finder.getWindow().getDecorView(), "showyoumi")) != null);
		row[0].performClick();
		assertEquals("获取更多抽奖机会：暂不可用", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ the rules the jobs rest on

	@Test
	public void eachLevelStopsInItsOwnSector() throws Exception {
		RoatePage rp = lottery("seed-dev-10001");
		// getRoateRouter maps a level to a stop angle, and addintegral decides whether a
		// non-winning spin earns points.
		Method router = RoatePage.class.getDeclaredMethod("getRoateRouter", int.class);
		router.setAccessible(true);
		Field integral = RoatePage.class.getDeclaredField("addintegral");
		integral.setAccessible(true);
		// Each row is the range of degrees for one level, by index: level 0, no prize, lies
		// between 190 and 230.
		int[][] sectors = {{190, 230}, {15, 55}, {245, 290}, {135, 165}, {65, 100}};
		// Twenty rounds check each level many times, so an angle that varies within its sector is
		// tested over several values.
		for (int round = 0; round < 20; round++) {
			for (int level = 0; level < sectors.length; level++) {
				float to = (Float) router.invoke(rp, level);
				assertTrue("level " + level + " at " + to, to >= sectors[level][0] && to <= sectors[level][1]);
			}
			// Level 0 with points must stop between 315 and 355; resetting to 0 leaves the next
			// round's level 0 check without points.
			integral.set(rp, 3L); // no prize, but points: its own sector
			float to = (Float) router.invoke(rp, 0);
			assertTrue("points at " + to, to >= 315 && to <= 355);
			integral.set(rp, 0L);
		}
	}

	@Test
	public void noSpinOnAPastDayUnboundOrWithoutChances() {
		// Device 10003 has no chances today, and the count of codes lets the end of the test check
		// that no draw was made.
		RoatePage rp = lottery("seed-dev-10003");
		int codes = StubServer.start().codes().size();
		waitForDay(rp, 0, "0", 0);
		rp.findViewById(R.id.btn_prev_date).performClick();
		waitForDay(rp, 1, "2.5", 2);
		rp.findViewById(R.id.begin_btn).performClick();
		// A past day refuses the spin in place, with no request to the server.
		assertEquals("呀，Go不了啊，要去今天页面才能抽奖哦", Host.dialogText());

		rp.findViewById(R.id.btn_goto_today).performClick();
		waitForDay(rp, 0, "0", 0);
		com.solrelin.cls.sCommon sc = new com.solrelin.cls.sCommon(rp);
		SharedPreferences pre = Host.app().getSharedPreferences("qingke_public", 0);
		String bound = pre.getString("uinfo", "{}");
		// Unbinding rewrites the stored user info as text, which works only if bindtype is stored
		// without spaces; the next assert makes sure the rewrite took effect.
		pre.edit().putString("uinfo", bound.replace("\"bindtype\":\"mobile\"", "\"bindtype\":\"\"")).commit();
		assertEquals("", sc.getUserInfo().optString("bindtype"));
		rp.findViewById(R.id.begin_btn).performClick();
		assertEquals("请先进行绑定", Host.dialogText());

		// With the binding restored, the refusal now comes from the server, because no chances
		// remain.
		pre.edit().putString("uinfo", bound).commit();
		rp.findViewById(R.id.begin_btn).performClick();
		Host.waitFor("the server's answer", () -> Host.dialogText().equals("您的抽奖机会已用完，完成任务可获得抽奖机会"));
		// After a refusal the button is enabled again, no chance is taken, and no code is added.
		assertTrue(rp.findViewById(R.id.begin_btn).isEnabled());
		assertEquals(0L, ((Number) serverUser(10003).get("socre")).longValue());
		assertEquals(codes, StubServer.start().codes().size());
	}

	@Test
	public void theDateGoesNoFurtherThanToday() {
		RoatePage rp = lottery("seed-dev-10001");
		waitForDay(rp, 0, "3", 0);
		// On today the next-day button is disabled.
		assertFalse(rp.findViewById(R.id.btn_next_date).isEnabled());
		rp.findViewById(R.id.btn_show_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The picker cannot go past now, allowing one second for the time taken to run the test.
		assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis() + 1000);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives a change of date time to start before the check that the tab is still on today.
		Host.runFor(300);
		waitForDay(rp, 0, "3", 0);
		assertFalse(rp.findViewById(R.id.btn_next_date).isEnabled());
	}
}
