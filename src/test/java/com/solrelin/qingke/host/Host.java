package com.solrelin.qingke.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The host's part in the tests: run the app's main looper until something holds, read what a dialog says. */
public final class Host {
	private Host() {
	}

	/** Runs the main looper (its clock too) until the condition holds; the network answers on other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper for a while, e.g. so that pictures arrive. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app starts the service, then runs it as the system would (Robolectric only records the start). */
	public static <T extends Service> T runStartedService(Class<T> service) {
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		waitFor(service.getSimpleName() + " to start", () -> {
			Intent i;
			while (started[0] == null && (i = shadow.getNextStartedService()) != null) {
				if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		return Robolectric.buildService(service, started[0]).create().startCommand(0, 1).get();
	}

	/**
	 * Native graphics set up their JNI class references on first use, and that fails at random when the first
	 * use is on one of the app's background threads (image loading); a first use here, on the main thread, avoids it.
	 */
	public static void nativeGraphics() {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.copyPixelsToBuffer(java.nio.ShortBuffer.allocate(8));
		b.recycle();
	}

	/** Starts the stand-in server again from its seed, so that a test sees no other test's changes. */
	public static void freshServer() {
		com.solrelin.stub.StubServer.stop();
		com.solrelin.stub.StubServer.start();
		// the picture library keeps in statics its cache folders (an earlier test's are gone) and the loads in flight,
		// which new loads of the same address would wait on for ever once that test's looper stopped
		org.robolectric.util.ReflectionHelpers.setStaticField(com.androidquery.util.AQUtility.class, "cacheDir", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.androidquery.util.AQUtility.class, "pcacheDir", null);
		com.androidquery.callback.BitmapAjaxCallback.clearCache();
		org.robolectric.util.ReflectionHelpers.callStaticMethod(com.androidquery.callback.BitmapAjaxCallback.class, "clearTasks");
		nativeGraphics();
	}

	/** Starts the app from the launcher on a seeded device (e.g. "seed-dev-10001") and waits for its tabs. */
	public static com.solrelin.qingke.activity.StartActivity startAs(String device) {
		app().getSharedPreferences("qingke_public", 0).edit().putString("drid", device).commit();
		com.solrelin.global.BaseApplication.db = null;
		com.solrelin.qingke.activity.StartActivity sa = Robolectric.buildActivity(com.solrelin.qingke.activity.StartActivity.class).setup().get();
		waitFor("the tab host", () -> sa.findViewById(com.solrelin.qingke.R.id.radio_button0) != null);
		return sa;
	}

	/** The content activity of the tab with this tag ("HomeCron", "RoatePage", "UserCenter", "Finder", ...), after showing that tab. */
	public static Activity tab(android.app.TabActivity sa, String tag) {
		sa.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return sa.getLocalActivityManager().getActivity(tag);
	}

	/** The activity that from started last, which must be of class cls, created and shown as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + " to start", i != null && i.getComponent() != null
				&& cls.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The text of the TextView with that id under root, or null when there is none. */
	public static String text(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The text of the latest dialog's SweetAlert content, or "" when none is showing. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return "";
		}
		TextView t = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
		return t == null ? "" : t.getText().toString();
	}
}
