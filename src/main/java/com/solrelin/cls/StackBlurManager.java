package com.solrelin.cls;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (three box-blur passes per direction, close to a Gaussian blur of the radius).
 */
public class StackBlurManager {

	private final Bitmap image;
	private Bitmap result;

	public StackBlurManager(Bitmap image) {
		this.image = image;
	}

	public Bitmap process(int radius) {
		int w = image.getWidth(), h = image.getHeight();
		int[] px = new int[w * h];
		image.getPixels(px, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 3);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			blur(px, tmp, w, h, r, 1, w);
			blur(tmp, px, h, w, r, w, 1);
		}
		result = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		return result;
	}

	/** One box-blur pass along lines of length len (step between pixels) for count lines (stride between lines). */
	private static void blur(int[] in, int[] out, int len, int count, int r, int step, int stride) {
		int div = 2 * r + 1;
		for (int line = 0; line < count; line++) {
			int base = line * stride;
			long a = 0, rr = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[base + clamp(i, len) * step];
				a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (a / div) << 24 | (int) (rr / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
				int c1 = in[base + clamp(i + r + 1, len) * step];
				int c0 = in[base + clamp(i - r, len) * step];
				a += (c1 >>> 24) - (c0 >>> 24);
				rr += ((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff);
				g += ((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff);
				b += (c1 & 0xff) - (c0 & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}

	/** The result of the last process, or the original when none ran. */
	public Bitmap returnBlurredImage() {
		return result != null ? result : image;
	}
}
