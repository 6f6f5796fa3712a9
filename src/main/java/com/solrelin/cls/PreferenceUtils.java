/*
 * Reads and writes single typed settings in the app's default shared preferences, with static
 * getter and setter pairs for each kind of value. Every setter goes through p(c) and commit(), so
 * the write is on disk before the call returns and a getter called right after sees it. Getters
 * return the caller's default when the key is absent. These keys live in a different store from
 * the named preferences file that sCommon uses.
 */
package com.solrelin.cls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small local settings (chat send state, notice time, notification switches, map position) in the default preferences.
 */
public class PreferenceUtils {

	/**
	 * Looked up on every call rather than kept, so any Context of the app reaches the same default
	 * store.
	 */
	private static SharedPreferences p(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static boolean getPrefBoolean(Context c, String key, boolean def) {
		return p(c).getBoolean(key, def);
	}

	public static void setPrefBoolean(Context c, String key, boolean value) {
		// commit() writes synchronously on the calling thread and returns whether it succeeded;
		// that result is dropped here.
		p(c).edit().putBoolean(key, value).commit();
	}

	public static boolean getISend(Context c, String key, boolean def) {
		return p(c).getBoolean(key, def);
	}

	public static void setISend(Context c, String key, boolean value) {
		p(c).edit().putBoolean(key, value).commit();
	}

	public static boolean getISend2(Context c, String key, boolean def) {
		return p(c).getBoolean(key, def);
	}

	public static void setISend2(Context c, String key, boolean value) {
		p(c).edit().putBoolean(key, value).commit();
	}

	public static void setSendMsgP(Context c, String key, boolean value) {
		p(c).edit().putBoolean(key, value).commit();
	}

	/**
	 * An absent key yields def; a key stored earlier with another type makes getLong throw
	 * ClassCastException.
	 */
	public static long getSendTime(Context c, String key, long def) {
		return p(c).getLong(key, def);
	}

	public static void setSendTime(Context c, String key, long value) {
		p(c).edit().putLong(key, value).commit();
	}

	public static long getPrefUid(Context c, String key, long def) {
		return p(c).getLong(key, def);
	}

	public static void setPrefUid(Context c, String key, long value) {
		p(c).edit().putLong(key, value).commit();
	}

	public static long getNoticeTime(Context c, String key, long def) {
		return p(c).getLong(key, def);
	}

	public static void setNoticeTime(Context c, String key, long value) {
		p(c).edit().putLong(key, value).commit();
	}

	public static String getPayMessage(Context c, String key, String def) {
		return p(c).getString(key, def);
	}

	public static void setPayMessage(Context c, String key, String value) {
		p(c).edit().putString(key, value).commit();
	}

	public static String getMsgId(Context c, String key, String def) {
		return p(c).getString(key, def);
	}

	public static void setMsgId(Context c, String key, String value) {
		p(c).edit().putString(key, value).commit();
	}

	public static void setPrefMsgCount(Context c, String key, int value) {
		p(c).edit().putInt(key, value).commit();
	}

	/**
	 * Kept as a float, so a coordinate holds about seven significant digits: 116.404 survives, but
	 * finer decimals are rounded.
	 */
	public static float getbaidumapJd(Context c, String key, float def) {
		return p(c).getFloat(key, def);
	}

	public static void setbaidumapJd(Context c, String key, float value) {
		p(c).edit().putFloat(key, value).commit();
	}
}
