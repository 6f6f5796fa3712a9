/*
 * Reports the active network as a code: 0 when not connected, 1 for wifi, 2 for any other
 * connected type.
 */
package com.solrelin.cls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: 0 none, 1 wifi, 2 mobile (or other).
 */
public class NetUtil {

	@SuppressWarnings("deprecation")
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service, or no active network, also counts as 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
