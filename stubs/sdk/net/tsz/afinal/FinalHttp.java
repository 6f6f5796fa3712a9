// Stand-in for the afinal library's FinalHttp (download only): a real download through
// HttpURLConnection on a background thread, with onStart / onLoading / onSuccess / onFailure
// delivered on the main thread. With resume on, an existing partial file is continued with a
// Range request (a server answering 416 means the file is already whole: onFailure with 416).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP downloads to a file. */
public class FinalHttp {

	private static final long PROGRESS_INTERVAL_MS = 200;

	private final Handler main = new Handler(Looper.getMainLooper());

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Each download runs on its own new thread and cannot be stopped, unlike afinal, which
		// queues requests on a shared executor and returns a handler whose stop() ends the
		// download.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(url, new File(target), isResume, callBack);
			}
		}, "FinalHttp-download").start();
	}

	private void fetch(String url, final File file, boolean isResume, final AjaxCallBack<File> callBack) {
		HttpURLConnection conn = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long have = isResume && file.isFile() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			final int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = conn.getResponseMessage();
				fail(callBack, new IOException("HTTP " + code + " " + msg), code, msg);
				return;
			}
			boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				have = 0;
			}
			long length = conn.getContentLength();
			final long total = length >= 0 ? have + length : -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				long current = have;
				long last = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (total > 0 && now - last >= PROGRESS_INTERVAL_MS) {
						last = now;
						loading(callBack, total, current);
					}
				}
				if (total > 0) {
					loading(callBack, total, current);
				}
			} finally {
				out.close();
				in.close();
			}
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(file);
				}
			});
		} catch (final IOException e) {
			fail(callBack, e, 0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final AjaxCallBack<File> callBack, final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	private void fail(final AjaxCallBack<File> callBack, final Throwable t, final int code, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, code, msg);
			}
		});
	}
}
