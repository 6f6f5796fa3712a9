// Stand-in for the Youmi offers SDK's OffersBrowserConfig: the offers-wall look, kept in memory
// (the stand-in wall shows only a toast, titled with the title text).
package net.youmi.android.offers;

import android.graphics.Color;

/** Offers-wall title and points-bar settings. */
public class OffersBrowserConfig {

	private static String titleText = "积分墙";
	private static int titleBackgroundColor = Color.rgb(0x33, 0x33, 0x33);
	private static boolean pointsLayoutVisible = true;

	public static void setBrowserTitleText(String text) {
		titleText = text;
	}

	public static String getBrowserTitleText() {
		return titleText;
	}

	public static void setBrowserTitleBackgroundColor(int color) {
		titleBackgroundColor = color;
	}

	public static int getBrowserTitleBackgroundColor() {
		return titleBackgroundColor;
	}

	public static void setPointsLayoutVisibility(boolean visible) {
		pointsLayoutVisible = visible;
	}

	/** (sic) the SDK's own spelling. */
	public static boolean isPointsLayoutVisbility() {
		return pointsLayoutVisible;
	}
}
