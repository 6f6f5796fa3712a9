// Stand-in for the Youmi ad SDK's AdManager: there is no ad service; settings are kept in
// memory only, and online parameters are never available (asyncGetOnlineConfig answers
// onGetOnlineConfigFailed on the main thread).
package net.youmi.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.youmi.android.onlineconfig.OnlineConfigCallBack;

/** Youmi ad set-up (stand-in: no ad service). */
public class AdManager {

	private static AdManager instance;
	private static boolean downloadTipsOnNotification = true;
	private static boolean installationSuccessTipsOnNotification = true;

	private AdManager() {
	}

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}

	public void setEnableDebugLog(boolean enable) {
	}

	public static void setIsDownloadTipsDisplayOnNotification(boolean display) {
		downloadTipsOnNotification = display;
	}

	public static boolean isDownloadTipsDisplayOnNotification() {
		return downloadTipsOnNotification;
	}

	public static void setIsInstallationSuccessTipsDisplayOnNotification(boolean display) {
		installationSuccessTipsOnNotification = display;
	}

	public static boolean isInstallationSuccessTipsDisplayOnNotification() {
		return installationSuccessTipsOnNotification;
	}

	/** No online parameter can be fetched: the callback gets onGetOnlineConfigFailed(key). */
	public void asyncGetOnlineConfig(final String key, final OnlineConfigCallBack callBack) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onGetOnlineConfigFailed(key);
			}
		});
	}
}
