// Stand-in for the Pinguo photo-edit SDK's PGEditSDK: initSDK has nothing to set up (the
// app calls no Pinguo editor screen).
package us.pinguo.edit.sdk.base;

import android.app.Application;

/** Entry point of the Pinguo edit SDK (stand-in). */
public class PGEditSDK {

	private static final PGEditSDK INSTANCE = new PGEditSDK();

	public static PGEditSDK instance() {
		return INSTANCE;
	}

	public void initSDK(Application application) {
	}
}
