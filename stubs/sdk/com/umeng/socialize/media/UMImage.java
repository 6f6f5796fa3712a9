// Stand-in for the Umeng social SDK's UMImage: the picture of a share, from a bitmap, a URL or
// a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share. */
public class UMImage {

	final Bitmap bitmap;
	final String url;
	final int resId;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.url = null;
		this.resId = 0;
	}

	public UMImage(Context context, String url) {
		this.bitmap = null;
		this.url = url;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.bitmap = null;
		this.url = null;
		this.resId = resId;
	}

	/** A short description for the share sheet. */
	@Override
	public String toString() {
		if (url != null) {
			return url;
		}
		return bitmap != null ? "[图片 " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]" : "[图片]";
	}
}
