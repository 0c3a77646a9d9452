package cn.rallatra.android.framework.utils;

import android.content.Context;

import cn.rallatra.android.framework.util.IntentUtil;

/**
 * Phone helper under the name some screens use; see IntentUtil.dial.
 */
public final class PhoneUtils {

	private PhoneUtils() {
	}

	public static boolean dial(Context context, String number) {
		return IntentUtil.dial(context, number);
	}
}
