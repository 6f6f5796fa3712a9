/*
 * Starts DownloadService with the url, name and description extras, against the local server
 * started once for the class. The test polls until the service either launches an activity or
 * stops itself. It then checks the finished notification and the installer intent. Last, it checks
 * that the saved file matches, byte for byte, what the server returns for the same url.
 */
package com.solrelin.qingke.software;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.solrelin.qingke.host.Host;
import com.solrelin.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

/** The download service, started as its caller would: the file the server serves, a progress notification, the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void downloadsTheFileWithProgressAndOpensTheInstaller() throws Exception {
		String url = "http://app.example/download/qingbrowser.apk";
		Intent start = new Intent(Host.app(), DownloadService.class).putExtra("url", url)
				.putExtra("appname", "轻浏览器").putExtra("desc", "试玩任务的应用");
		// startCommand passes no flags and start id 1; the download is not complete when this
		// returns, which is why every result below is waited for.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		ShadowService shadow = shadowOf(service);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] installer = new Intent[1];
		// Each poll reads the stop flag before taking the next started activity, so a stop that
		// came with no installer fails at once instead of running out the wait; a stop after the
		// installer was launched is allowed.
		Host.waitFor("the installer", () -> {
			boolean stopped = shadow.isStoppedBySelf();
			installer[0] = app.getNextStartedActivity();
			assertFalse("stopped before the download ended", stopped && installer[0] == null);
			return installer[0] != null;
		});
		// 133 is the notification id this test expects the service to post under; its title
		// carries the appname extra and the 100% mark.
		Notification n = shadowOf(nm).getNotification(133);
		assertEquals("轻浏览器 [已下载:100%]", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下载完成！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertTrue((installer[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The file is expected under the external storage folder, named from the appname extra
		// with an .apk suffix.
		File apk = new File(Environment.getExternalStorageDirectory(), "AiQingke/轻浏览器.apk");
		// Canonical paths are compared so that different spellings of the same location still
		// match.
		assertEquals(apk.getCanonicalPath(), new File(installer[0].getData().getPath()).getCanonicalPath());
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// The service must also stop itself after launching the installer; this is waited for,
		// since the stop may come a little later.
		Host.waitFor("the service to stop", shadow::isStoppedBySelf);
	}
}
