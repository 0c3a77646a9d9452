package cn.rallatra.android.framework.util;

import android.content.Context;
import android.view.View;

/**
 * Keyboard helper under the name some screens use; see UiUtil.hideSoftInput.
 */
public final class AppUtil {

	private AppUtil() {
	}

	public static void hideSoftInput(Context context, View view) {
		UiUtil.hideSoftInput(context, view);
	}
}
