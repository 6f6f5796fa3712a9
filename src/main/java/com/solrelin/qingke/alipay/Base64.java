package com.solrelin.qingke.alipay;

/**
 * Base64 without line breaks (as the Alipay order signing and the guest sign-in use it), handing on to android.util.Base64.
 */
public final class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException on bad input. */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
