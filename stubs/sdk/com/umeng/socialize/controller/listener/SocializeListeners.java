// Stand-in for the Umeng social SDK's SocializeListeners (the share listener only).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** Listener types of the Umeng social SDK. */
public class SocializeListeners {

	/** Gets the start and the outcome of a share; eCode 200 = shared, 40000 = cancelled. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
