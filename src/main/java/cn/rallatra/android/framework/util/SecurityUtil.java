/*
 * Computes the MD5 digest of a byte array as a 32-character lowercase hex string, or returns null
 * after logging if hashing fails.
 */
package cn.rallatra.android.framework.util;

import java.security.MessageDigest;

public final class SecurityUtil {
	
	private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

	public static String md5(byte[] source) {
		String ret = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(source);
			byte[] digest = digester.digest();
			StringBuilder hexString = new StringBuilder(digest.length * 2);
			int v;
			for (byte d : digest) {
				v = d & 0xFF;
				// Pads single-digit bytes, so 0x0A gives "0a" rather than "a".
				if (v < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(v));
			}
			ret = hexString.toString();
		} catch (Exception e) {
			LogUtil.error("SecurityUtil", "getMD5 error", e);
		}
		return ret;
	}
	
}
