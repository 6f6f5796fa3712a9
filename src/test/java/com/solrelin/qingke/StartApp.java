/*
 * Starts the stub server and builds the launcher activity on a 360 by 640 dp xhdpi screen. It
 * waits until the activity shows its tab bar, starts another activity, or creates a dialog. A
 * started activity is then built from the same intent. After three more seconds of app time, the
 * test collects the text of every visible TextView in the showing dialog or in the activity's
 * window, prints it, and draws that view tree into a PNG under target.
 */
package com.solrelin.qingke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelin.qingke.activity.StartActivity;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the stand-in server, then the launcher activity under Robolectric (the host), as a
 * device would open it; prints what the first screen shows and saves a picture of it in target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.nativeGraphics();
		StubServer.start();
		StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf((Activity) sa);
		// Any of three outcomes counts as the first screen: the tab radio button is inflated,
		// another activity was started, or a dialog exists.
		Host.waitFor("the first screen", () -> sa.findViewById(R.id.radio_button0) != null
				|| shadow.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
		Activity shownActivity = sa;
		// peek in the wait above leaves the intent queued; getNextStartedActivity takes it here.
		Intent next = shadow.getNextStartedActivity();
		if (next != null) { // the app went on to another screen (e.g. binding): open it as the system would
			shownActivity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		Host.runFor(3000);
		// A dialog that still shows is drawn instead of the activity. A dialog that was created
		// but is no longer showing falls back to the activity's window.
		View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().getWindow().getDecorView() : shownActivity.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder();
		texts(root, shown);
		System.out.println("First screen shows:" + shown);
		// The root must already be laid out, because Bitmap.createBitmap throws for a width or
		// height of zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		File out = new File("target/start.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Picture: " + out.getAbsolutePath());
	}

	private static void texts(View v, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree, so hidden text
		// never reaches the printout.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
