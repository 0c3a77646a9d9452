package cn.rallatra.android.framework.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as used in request headers.
 */
public final class Base64Util {

	private Base64Util() {
	}

	/**
	 * The result is ASCII bytes; build a String from them to put in a header.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		// Throws IllegalArgumentException when the text is not valid Base64.
		return Base64.decode(text, Base64.DEFAULT);
	}
}
