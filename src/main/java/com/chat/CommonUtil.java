package com.chat;

import android.content.Context;

/**
 * Size limits, in pixels of the given screen, for picture bubbles in the chat rows.
 */
public class CommonUtil {

	private static int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Smallest bubble width; a smaller picture gets a bubble of this size. */
	public static int getImageMessageItemMinWidth(Context context) {
		return dp(context, 80);
	}

	/** Smallest bubble height; a smaller picture gets a bubble of this size. */
	public static int getImageMessageItemMinHeight(Context context) {
		return dp(context, 80);
	}

	/** Width a wide picture is scaled to when its bubble cannot be made. */
	public static int getImageMessageItemMinWidth1(Context context) {
		return dp(context, 150);
	}

	/** Height a wide picture is scaled to when its bubble cannot be made. */
	public static int getImageMessageItemMinHeight1(Context context) {
		return dp(context, 110);
	}

	/** Width an upright picture is scaled to when its bubble cannot be made. */
	public static int getImageMessageItemMinWidth2(Context context) {
		return dp(context, 110);
	}

	/** Height an upright picture is scaled to when its bubble cannot be made. */
	public static int getImageMessageItemMinHeight2(Context context) {
		return dp(context, 150);
	}
}
