// Stand-in for the Pinguo photo-edit SDK's PGEditImageLoader: the SDK's image loader needs no
// set-up here (the app calls no Pinguo editor screen).
package us.pinguo.edit.sdk;

import android.content.Context;

/** Image loader set-up of the Pinguo edit SDK (stand-in). */
public class PGEditImageLoader {

	public static void initImageLoader(Context context) {
	}
}
