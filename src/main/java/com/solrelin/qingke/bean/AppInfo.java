/*
 * Immutable pair of an app's label and icon, set once in the constructor and only read through the
 * two getters.
 */
package com.solrelin.qingke.bean;

import android.graphics.drawable.Drawable;

/**
 * Label and icon of an installed app.
 */
public class AppInfo {

	private String appName;
	private Drawable appIcon;

	public AppInfo(String appName, Drawable appIcon) {
		this.appName = appName;
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}
}
