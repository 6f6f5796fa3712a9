// Stand-in for the Youmi offers SDK's OffersManager: there is no offers wall to show, so
// showOffersWall only shows a toast saying the wall is not available; nothing is recorded.
package net.youmi.android.offers;

import android.content.Context;
import android.widget.Toast;

/** The Youmi offers wall (stand-in: not available). */
public class OffersManager {

	private static OffersManager instance;
	private static boolean usingServerCallBack = false;
	private final Context context;
	private String customUserId;

	private OffersManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager(context);
		}
		return instance;
	}

	public void onAppLaunch() {
	}

	/** The user id the wall would report points for (kept, not sent). */
	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	public static void setUsingServerCallBack(boolean use) {
		usingServerCallBack = use;
	}

	public void showOffersWall() {
		Toast.makeText(context, OffersBrowserConfig.getBrowserTitleText() + "：暂不可用",
				Toast.LENGTH_SHORT).show();
	}
}
