// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, here a drawable resource
// decoded when the map first draws it.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image for a marker. */
public class BitmapDescriptor {

	final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The decoded image, or null if the resource is not a bitmap. */
	Bitmap bitmap(Resources res) {
		if (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeResource(res, resId);
			} catch (Exception e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
}
