package com.solrelin.cls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solrelin.qingke.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a map app is installed, and its label and icon.
 */
public class MapisAvilible {

	public static boolean isMapAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Label and icon of the installed package (an empty list when it is not installed). */
	public static List<AppInfo> getAppInfo(Context context, String packageName) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			list.add(new AppInfo(pm.getApplicationLabel(ai).toString(), pm.getApplicationIcon(ai)));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return list;
	}
}
