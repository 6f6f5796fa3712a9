package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The lottery tab: the day's draw, the spin, the prize claim, the winners, a prize record, the ads, the offers wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class RoatePageTest {

	@Before
	public void server() {
		Host.freshServer();
	}

	/** The lottery tab of a seeded user, once the day's draw and its winners have arrived. */
	private static RoatePage lottery(String device) {
		RoatePage rp = (RoatePage) Host.tab(Host.startAs(device), "RoatePage");
		Host.waitFor("the day's draw", () -> text(rp, R.id.des_1).length() > 0);
		Host.waitFor("the wheel", () -> rp.findViewById(R.id.begin_btn).hasOnClickListeners());
		return rp;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, Object> serverUser(long uid) {
		return StubServer.start().user(uid);
	}

	/** Seeds the server so that its next draw rolls below 10: the first prize, while it is still to be won. */
	private static void nextDrawWins() {
		long seed = 0;
		while (new Random(seed).nextInt(100) >= 10) {
			seed++;
		}
		StubServer.start().seedRandom(seed);
	}

	/** Spins the wheel and waits for the animation to end (the result dialog or the prize claim opens). */
	private static Animation spin(RoatePage rp) {
		Button go = (Button) rp.findViewById(R.id.begin_btn);
		Dialog before = ShadowDialog.getLatestDialog();
		go.performClick();
		Host.waitFor("the spin", () -> go.getAnimation() != null);
		Animation a = go.getAnimation();
		Host.waitFor("the result", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& go.isEnabled());
		return a;
	}

	/** The day n days before today, as the date button labels it: the day of the month and the week day. */
	private static String dayLabel(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c.get(Calendar.DAY_OF_MONTH) + "\n" + (n == 0 ? "今天" : new SimpleDateFormat("EEE", Locale.CHINA).format(c.getTime()));
	}

	/** Waits until the tab shows that day: its label, its paid total or my chances, and its winners. */
	private static void waitForDay(RoatePage rp, int n, String chanceOrPaid, int winners) {
		Host.waitFor("the day " + n + " days ago", () -> dayLabel(n).equals(text(rp, R.id.btn_show_date))
				&& chanceOrPaid.equals(text(rp, R.id.mychance)) && rp.usercodeListAdp.getCount() == winners);
	}

	@Test
	public void theDayShowsItsLevelsPoolAndChancesAndTheDateChanges() {
		RoatePage rp = lottery("seed-dev-10001");
		waitForDay(rp, 0, "3", 0);
		assertEquals("一等奖：10元 × 1名", text(rp, R.id.des_1));
		assertEquals("二等奖：2元 × 5名", text(rp, R.id.des_2));
		assertEquals("三等奖：0.5元 × 20名", text(rp, R.id.des_3));
		assertEquals("30", text(rp, R.id.day_price));
		assertEquals("抽奖机会", text(rp, R.id.aa));
		assertEquals(View.GONE, rp.findViewById(R.id.btn_next_date).getVisibility());

		rp.findViewById(R.id.btn_prev_date).performClick(); // yesterday: 2 + 0.5 paid of the 30 pool
		waitForDay(rp, 1, "2.5", 2);
		assertEquals("30", text(rp, R.id.day_price));
		assertEquals("实中奖金", text(rp, R.id.aa));
		assertEquals("元", text(rp, R.id.a6));
		assertEquals(View.VISIBLE, rp.findViewById(R.id.btn_next_date).getVisibility());
		assertEquals(View.VISIBLE, rp.findViewById(R.id.btn_goto_today).getVisibility());

		rp.findViewById(R.id.btn_show_date).performClick(); // the picker: two days ago, 11 winners, 10 shown
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDay(rp, 2, "18", 10);

		rp.findViewById(R.id.btn_next_date).performClick();
		waitForDay(rp, 1, "2.5", 2);
		rp.findViewById(R.id.btn_goto_today).performClick();
		waitForDay(rp, 0, "3", 0);
		assertEquals("抽奖机会", text(rp, R.id.aa));
		assertEquals(View.GONE, rp.findViewById(R.id.btn_goto_today).getVisibility());
	}

	@Test
	public void aSpinTurnsToTheServersLevelAndTakesAChance() throws Exception {
		RoatePage rp = lottery("seed-dev-10001");
		nextDrawWins();
		Animation a = spin(rp);
		Map<String, Object> code = StubServer.start().codes().get(StubServer.start().codes().size() - 1);
		assertEquals(10001L, ((Number) code.get("uid")).longValue());
		java.lang.reflect.Field f = android.view.animation.RotateAnimation.class.getDeclaredField("mToDegrees");
		f.setAccessible(true);
		float to = ((Float) f.get(a)) % 360;
		assertTrue("stops at " + to, to >= 15 && to <= 55);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您中奖！", ((TextView) d.findViewById(R.id.messagetitle)).getText().toString());
		assertEquals("恭喜您获得一等奖，10.00元奖金", ((TextView) d.findViewById(R.id.message)).getText().toString());
		assertEquals(2L, ((Number) serverUser(10001).get("socre")).longValue());
		assertEquals("2", text(rp, R.id.mychance));
	}
}
