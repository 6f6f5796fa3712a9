// Stand-in for the Youmi SDK's OnlineConfigCallBack.
package net.youmi.android.onlineconfig;

/** Gets the answer to AdManager.asyncGetOnlineConfig. */
public interface OnlineConfigCallBack {

	void onGetOnlineConfigSuccessful(String key, String value);

	void onGetOnlineConfigFailed(String key);
}
