/*
 * Checks the launcher shortcut in two ways. With the createShortCut preference removed, a start
 * broadcasts INSTALL_SHORTCUT once, and a second start does not broadcast it again. CreateShortCut
 * answers ACTION_CREATE_SHORTCUT with the app name, the launcher icon and an intent for
 * StartActivity. installs counts the recorded broadcasts since the test began, so the checks
 * compare against a count taken first rather than a fixed number.
 */
package com.solrelin.qingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home-screen shortcut: installed once by the start, and served to the launcher's CREATE_SHORTCUT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class CreateShortCutTest {

	@Before
	public void fresh() {
		Host.freshServer(); // the app's start signs in at the server
	}

	private static long installs() {
		// Counts only broadcasts whose action is INSTALL_SHORTCUT among all the app has sent.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	private static void assertShortcut(Intent s) {
		// The name, icon resource and start component must match what the app itself declares.
		assertEquals(Host.app().getString(R.string.app_name), s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = s.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(Host.app().getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent start = s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void theStartInstallsTheShortcutOnce() {
		// Removing the flag makes the next start treat the shortcut as not yet installed.
		Host.app().getSharedPreferences("qingke_public", 0).edit().remove("createShortCut").commit();
		long before = installs();
		Host.startAs("seed-dev-10001").finish();
		assertEquals(before + 1, installs());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).reduce((a, b) -> b).get();
		assertShortcut(sent);
		// The second start finds the flag set again, so the count stays at before + 1.
		Host.startAs("seed-dev-10001").finish();
		assertEquals(before + 1, installs());
	}

	@Test
	public void theLaunchersShortcutRequestGetsNameIconAndStart() {
		Intent ask = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// The package manager must route CREATE_SHORTCUT to CreateShortCut.
		ResolveInfo ri = Host.app().getPackageManager().resolveActivity(ask, 0);
		assertEquals(CreateShortCut.class.getName(), ri.activityInfo.name);
		Activity cs = Robolectric.buildActivity(CreateShortCut.class, ask.setClassName(Host.app(), ri.activityInfo.name)).setup().get();
		// The screen finishes as soon as it is set up, with its result already set.
		assertTrue(cs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cs).getResultCode());
		assertShortcut(shadowOf(cs).getResultIntent());

		// Any other action, here MAIN, gets RESULT_CANCELED.
		Activity other = Robolectric.buildActivity(CreateShortCut.class,
				new Intent(Intent.ACTION_MAIN).setClass(Host.app(), CreateShortCut.class)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}
}
