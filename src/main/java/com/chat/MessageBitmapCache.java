package com.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Memory cache of thumbnails of local picture files shown in chat rows, keyed by file path.
 */
public class MessageBitmapCache {

	/** Longest side of a cached thumbnail, in pixels. */
	private static final int MAX_SIDE = 300;

	private static MessageBitmapCache instance = null;

	private final LruCache<String, Bitmap> cache;

	private MessageBitmapCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public synchronized static MessageBitmapCache getInstance() {
		if (instance == null) {
			instance = new MessageBitmapCache();
		}
		return instance;
	}

	/**
	 * Thumbnail of the file at path, decoded on the first call; null when the file is missing or
	 * is no picture.
	 */
	public Bitmap get(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = cache.get(path);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		while (opt.outWidth / (scale * 2) >= MAX_SIDE || opt.outHeight / (scale * 2) >= MAX_SIDE) {
			scale *= 2;
		}
		opt = new BitmapFactory.Options();
		opt.inSampleSize = scale;
		try {
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		if (bitmap != null) {
			cache.put(path, bitmap);
		}
		return bitmap;
	}
}
