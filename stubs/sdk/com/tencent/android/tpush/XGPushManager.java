// Stand-in for the Tencent XG push SDK's XGPushManager: there is no push service, so
// registerPush answers onSuccess, on the main thread and asynchronously as the SDK does, with a
// device token made from the account: the 40 hex digits of SHA-1 of the package name and the
// account (the same account on the same app always gets the same token).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** XG push registration (stand-in: no messages ever arrive). */
public class XGPushManager {

	public static void registerPush(Context context, final String account,
			final XGIOperateCallback callback) {
		final String seed = context.getPackageName() + ":" + account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				callback.onSuccess(token(seed), 0);
			}
		});
	}

	private static String token(String seed) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
