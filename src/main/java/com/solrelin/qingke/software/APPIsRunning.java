/*
 * Callback for repeated foreground checks of a package, plus a notice when the watching service is
 * unbound.
 */
package com.solrelin.qingke.software;

import android.content.Intent;

public interface APPIsRunning {

	/**
	 * @param activityName 有些软件没有界面，activity名称可能为空
	 */
	void excute(boolean isRun, String packageName, String activityName, long keepTime);

	void onUnbind(Intent intent);

}
