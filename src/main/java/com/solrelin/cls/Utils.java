package com.solrelin.cls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Sizes, the market channel and the location switch.
 */
public class Utils {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The UMENG_CHANNEL meta-data of the application, "" when absent. */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
				return ai.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Whether GPS or network location is switched on. */
	public static boolean isOpenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Opens the system's location settings (apps cannot switch GPS on themselves). */
	public static void openGPS(Context context) {
		Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(it);
		} catch (Exception e) {
			sCommon.log("openGPS " + e);
		}
	}
}
