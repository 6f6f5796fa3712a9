/*
 * Broadcasts an unread count for the app's launcher activity. Nothing is sent when the package has
 * no launch intent or that intent has no component.
 */
package com.solrelin.cls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, for launchers that take the BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName cn = launch == null ? null : launch.getComponent();
		if (cn == null) {
			return;
		}
		Intent it = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// A negative count is sent as 0.
		it.putExtra("badge_count", Math.max(0, count));
		it.putExtra("badge_count_package_name", cn.getPackageName());
		// Receivers find the icon by the package and class of the launch activity.
		it.putExtra("badge_count_class_name", cn.getClassName());
		context.sendBroadcast(it);
	}
}
