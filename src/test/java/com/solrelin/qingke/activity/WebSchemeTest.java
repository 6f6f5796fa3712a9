package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Deep links qingke://… (webScheme), from the browser or another app, to their screens and tabs (showyoumi: RoatePageTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class WebSchemeTest {

	@Before
	public void fresh() {
		Host.freshServer(); // the app's start signs in at the server
	}

	/** Opens the link as another app would and returns what webScheme starts (null: nothing). */
	private static Intent follow(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolving first checks that the manifest's intent filter routes the link to webScheme;
		// any other target fails the test here.
		ResolveInfo ri = Host.app().getPackageManager().resolveActivity(view, 0);
		assertEquals(webScheme.class.getName(), ri.activityInfo.name);
		Activity ws = Robolectric.buildActivity(webScheme.class, view.setClassName(Host.app(), ri.activityInfo.name)).setup().get();
		// Null when webScheme starts nothing, as for an unknown link.
		return shadowOf(ws).getNextStartedActivity();
	}

	/** StartActivity started from the link's intent on a seeded bound device, once its tabs are up. */
	private static StartActivity start(Intent intent) {
		// The same seeding as Host.startAs, including clearing BaseApplication.db, but launched
		// with the link's intent instead of a launcher intent.
		Host.app().getSharedPreferences("qingke_public", 0).edit().putString("drid", "seed-dev-10001").commit();
		BaseApplication.db = null;
		StartActivity sa = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		Host.waitFor("the tab host", () -> sa.findViewById(R.id.radio_button0) != null);
		return sa;
	}

	@Test
	public void linksToTheStartOpenTheirTabs() {
		// Each link is paired with the tab index it should select; tab 3 has no link here.
		String[][] links = {{"qingke://apphome", "0"}, {"qingke://roate", "1"}, {"qingke://message", "2"}, {"qingke://usercenter", "4"}};
		for (String[] l : links) {
			Intent it = follow(l[0]);
			assertEquals(StartActivity.class.getName(), it.getComponent().getClassName());
			assertEquals("weburl", it.getStringExtra("frome_url"));
			// Each link gets a fresh StartActivity, and the link itself is the failure message.
			assertEquals(l[0], Integer.parseInt(l[1]), start(it).getTabHost().getCurrentTab());
		}
	}

	@Test
	public void aTaskLinkOpensTheTaskAndTheBrowsersLinksGoThroughTheScheme() {
		Host.startAs("seed-dev-10001");
		Intent task = follow("qingke://croninfo/2");
		assertEquals("home", task.getStringExtra("return_url"));
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, task).setup().get();
		Host.waitFor("the task", () -> "晒出身边的绿色植物".equals(((TextView) si.findViewById(R.id.cron_title)).getText().toString()));
		// A non-numeric id still yields a ShowInfo intent; ShowInfo then shows a toast and
		// finishes itself.
		ShowInfo bad = Robolectric.buildActivity(ShowInfo.class, follow("qingke://croninfo/abc")).setup().get(); // not a number
		assertEquals("参数错误～", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		// The page URL is encoded so its own "?" and "&" stay inside the url parameter, and the
		// browser loads it decoded in full.
		Intent page = follow("qingke://openurl?url=" + Uri.encode("http://app.example/m/cron/list.html?a=1&b=2"));
		assertEquals(webBrowers.class.getName(), page.getComponent().getClassName());
		assertEquals("weburl", page.getStringExtra("frome_url"));
		webBrowers b = Robolectric.buildActivity(webBrowers.class, page).setup().get();
		WebView wv = (WebView) b.findViewById(R.id.webview);
		assertEquals("http://app.example/m/cron/list.html?a=1&b=2", shadowOf(wv).getLastLoadedUrl());
		// a page's qingke:// link leaves the WebView for the scheme
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "qingke://qingkewallet"));
		Intent sent = shadowOf(b).getNextStartedActivity();
		assertEquals(MyWalletActivity.class.getName(), follow(sent.getDataString()).getComponent().getClassName());
	}

	@Test
	public void theGroupLinkAndUnknownLinks() {
		// The group link opens PageText; a path the scheme does not know starts nothing.
		assertEquals(PageText.class.getName(), follow("qingke://qingkegroup").getComponent().getClassName());
		assertNull(follow("qingke://nothing/here"));
	}
}
