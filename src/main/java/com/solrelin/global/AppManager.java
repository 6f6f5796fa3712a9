/*
 * One lazily built, process-wide instance holds the list of live activities that BaseActivity adds
 * in onCreate and removes in onDestroy. finishActivity walks that list, and isServiceRunning asks
 * the system for its running services.
 */
package com.solrelin.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities, so that one kind can be finished from elsewhere, and tells whether MessageService runs.
 */
public class AppManager {

	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// An activity already in the list is not added twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity of that class. */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy, since removing from the list being iterated would throw
		// ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(activities)) {
			// Exact class match: instances of a subclass are left open.
			if (a.getClass().equals(cls)) {
				activities.remove(a);
				a.finish();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on how many services are returned.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (MessageService.class.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
