package cn.rallatra.android.framework.utils;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * String checks under the name some screens use; see StringUtil.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return StringUtil.isEmpty(s);
	}

	public static boolean isEqual(String a, String b) {
		return StringUtil.isEqual(a, b);
	}
}
