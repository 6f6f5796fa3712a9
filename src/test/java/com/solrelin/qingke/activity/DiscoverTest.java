package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelin.qingke.R;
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
		List<View> r = new ArrayList<>();
		if (root.getId() == id) r.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) r.addAll(all(((ViewGroup) root).getChildAt(i), id));
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The next started activity, delivered as the system does (through a Parcel), created and shown. */
	static <T extends Activity> T opened(Class<T> cls) {
		Intent i = shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + ", got " + i, i != null && cls.getName().equals(i.getComponent().getClassName()));
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent d = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return Robolectric.buildActivity(cls, d).setup().get();
	}

	static String nextStarted() {
		Intent i = shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static QingkeFinder finder(StartActivity sa) {
		QingkeFinder f = (QingkeFinder) Host.tab(sa, "Finder");
		LinearLayout box = (LinearLayout) f.findViewById(R.id.groupbox);
		Host.waitFor("the discover groups", () -> box.getChildCount() > 0);
		return f;
	}

	static View row(QingkeFinder f, String title) {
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
		assertEquals(3, ((LinearLayout) f.findViewById(R.id.groupbox)).getChildCount());
		View circle = row(f, "轻客圈"), mall = row(f, "轻客商城");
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
		assertTrue(ShadowToast.getTextOfLatestToast().contains("暂不可用"));
		assertFalse(f.isFinishing());
		assertFalse(sa.isFinishing());
	}
}
