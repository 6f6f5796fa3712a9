// Stand-in for the Umeng update SDK's UmengUpdateListener.
package com.umeng.update;

/** Gets the status of an update check: 0 update, 1 no update, 2 no wifi, 3 time-out. */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
