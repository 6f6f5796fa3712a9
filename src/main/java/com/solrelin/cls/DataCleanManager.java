/*
 * Empties four app folders by recursive deletion and leaves the folders themselves in place. A
 * null folder, or one whose listing returns null, is skipped.
 */
package com.solrelin.cls;

import android.content.Context;

import java.io.File;

/**
 * Deletes the contents of the app's databases, cache, external cache and files folders.
 */
public class DataCleanManager {

	public static void cleanDatabases(Context context) {
		// The parent of any database path is the databases folder; the file name serves only to
		// get that path.
		deleteContents(context.getDatabasePath("x").getParentFile());
	}

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		File[] fs = dir == null ? null : dir.listFiles();
		if (fs != null) {
			for (File f : fs) {
				// A folder's contents are deleted first, because File.delete fails on a folder
				// that is not empty.
				deleteContents(f);
				f.delete();
			}
		}
	}
}
