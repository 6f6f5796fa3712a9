package com.solrelin.cls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: scale, round corners, encode to bytes / base64, and JPEG compression to a size limit.
 */
public class photoImage {

	/** Scales to w x h, then rotates by degree (0 = none). */
	public static Bitmap zoomBitmap(Bitmap bm, int w, int h, int degree) {
		Matrix m = new Matrix();
		m.postScale((float) w / bm.getWidth(), (float) h / bm.getHeight());
		if (degree != 0) {
			m.postRotate(degree);
		}
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	public static Bitmap toRoundCorner(Bitmap bm, int radius) {
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		c.drawRoundRect(new RectF(r), radius, radius, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bm, r, r, p);
		return out;
	}

	/** PNG bytes (keeps transparent corners). */
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** null in, null out. */
	public static BitmapDrawable bitmapToDrawable(Bitmap bm) {
		return bm == null ? null : new BitmapDrawable(Resources.getSystem(), bm);
	}

	/** Base64 of the bitmap as JPEG, without a data: prefix. */
	public static String bitmaptoString(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Writes the bitmap as a JPEG of at most about maxKB (lowering the quality) to out and closes it. */
	public static Bitmap compressImage(Bitmap bm, OutputStream out, int maxKB) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int quality = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, buf);
		while (buf.size() / 1024 > maxKB && quality > 10) {
			quality -= 10;
			buf.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, quality, buf);
		}
		try {
			buf.writeTo(out);
			out.flush();
		} catch (IOException e) {
			sCommon.log("compressImage " + e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				sCommon.log("compressImage " + e);
			}
		}
		return bm;
	}

	/** Like compressImage, after scaling the bitmap down to at most 1280 px on its longer side. */
	public static Bitmap compressImage2(Bitmap bm, OutputStream out, int maxKB) {
		int max = Math.max(bm.getWidth(), bm.getHeight());
		if (max > 1280) {
			float s = 1280f / max;
			bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * s), Math.round(bm.getHeight() * s), true);
		}
		return compressImage(bm, out, maxKB);
	}
}
