package com.solrelin.cls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding of local image files at a size fit to send or show.
 */
public class ImageTool {

	/** Decodes a local file (despite the name), at most about 1280 px on its longer side. */
	public static Bitmap getUrlImage(String path) {
		return decode(path, 1280);
	}

	/** Decodes a local file at about the screen's width. */
	public static Bitmap getBigBitmapForDisplay(String path, Context context) {
		return decode(path, context.getResources().getDisplayMetrics().widthPixels);
	}

	private static Bitmap decode(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, o);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
