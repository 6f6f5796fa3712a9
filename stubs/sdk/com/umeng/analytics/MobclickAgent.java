// Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is recorded or sent, and no
// online parameter is configured (getConfigParams answers "").
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Usage statistics and online parameters (stand-in: records nothing). */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, int count) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** The online parameter named key: "" as none is configured. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
