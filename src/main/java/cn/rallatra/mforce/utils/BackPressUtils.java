package cn.rallatra.mforce.utils;

import android.support.v4.app.FragmentActivity;

/**
 * Back-key helper under the name some activities use; see UiUtils.isContentBackHandled.
 */
public final class BackPressUtils {

    private BackPressUtils() {
    }

    /**
     * True when the fragment in content_frame consumed the back key.
     */
    public static boolean isContentBackHandled(FragmentActivity activity) {
        return UiUtils.isContentBackHandled(activity);
    }
}
