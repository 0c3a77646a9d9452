package cn.rallatra.android.framework.util;

/**
 * Decodes the Base64 fields of server answers (such as camera account names and passwords).
 */
public final class CodecUtil {

	private CodecUtil() {
	}

	/**
	 * Returns raw bytes; the caller picks the charset that turns them into text.
	 */
	public static byte[] decode(String text) {
		return Base64Util.decode(text);
	}
}
