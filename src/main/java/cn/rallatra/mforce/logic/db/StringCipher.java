/*
 * Turns a string into another of the same length by adding to each character a key character that
 * cycles through keyString, and reverses this by subtraction. Null and empty strings come back
 * unchanged.
 */
package cn.rallatra.mforce.logic.db;

import android.os.SystemClock;

public final class StringCipher {
	private static final String keyString = "KEY_PLACEHOLDER17";
	private static final int KEY_LENGTH = keyString.length();
	private static final int CHAR_NUM = 65535;

	// Shifts each character by the key character at the same position, wrapping above CHAR_NUM.
	public static String encode(String sz) {
		if (sz != null && sz.length() > 0) {
			SystemClock.uptimeMillis();
			int szLen =  sz.length();
			char[] ret = new char[szLen];
			int key = 0;
			for (int i=0; i<szLen; i++, key++) {
				// Wraps the key index, so position i uses key character i modulo KEY_LENGTH.
				if (key > KEY_LENGTH - 1) {
					key %= KEY_LENGTH;
				}
				int szc = sz.codePointAt(i);
				int o = keyString.codePointAt(key);
				int n = szc + o;
				// Example: character 65530 plus key code 10 gives 65540, which is above 65535, so
				// 65540 % 65535 stores 5.
				if (n > CHAR_NUM) {
					n %= CHAR_NUM;
				}
				ret[i] = (char) n;
			}
			sz = String.valueOf(ret);
		}
		return sz;
	}

	public static String decode(String sz) {
		if (sz != null && sz.length() > 0) {
			SystemClock.uptimeMillis();
			int szLen =  sz.length();
			char[] ret = new char[szLen];
			int key = 0;
			for (int i=0; i<szLen; i++, key++) {
				if (key > KEY_LENGTH - 1) {
					key %= KEY_LENGTH;
				}
				int szc = sz.codePointAt(i);
				int o = keyString.codePointAt(key);
				// Adding CHAR_NUM keeps n non-negative before the wrap. Continuing the example, 5
				// + 65535 - 10 = 65530 stays as is. A character 100 encoded as 110 decodes to
				// 65635, and 65635 % 65535 = 100.
				int n = szc + CHAR_NUM - o;
				if (n > CHAR_NUM) {
					n %= CHAR_NUM;
				}
				ret[i] = (char) n;
			}
			sz = String.valueOf(ret);
		}
		return sz;
	}
}
