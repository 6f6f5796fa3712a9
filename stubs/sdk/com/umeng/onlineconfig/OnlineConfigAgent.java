// Stand-in for the Umeng online-config SDK's OnlineConfigAgent: nothing is fetched and no
// parameter is configured (getConfigParams answers "").
package com.umeng.onlineconfig;

import android.content.Context;

/** Online parameters (stand-in: none configured). */
public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	public void updateOnlineConfig(Context context) {
	}

	/** The online parameter named key: "" as none is configured. */
	public String getConfigParams(Context context, String key) {
		return "";
	}

	public void setDebugMode(boolean debug) {
	}
}
