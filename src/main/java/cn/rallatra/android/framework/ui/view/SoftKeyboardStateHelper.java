/*
 * Infers whether the soft keyboard is shown from successive layout bottoms and tells its listener
 * about each change.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;

/**
 * SoftKeyboardDetector
 *
 */
public final class SoftKeyboardStateHelper {

    private Context context;
    private SoftKeyboardListener listener;
    private int lastHeight;

    public SoftKeyboardStateHelper(Context context) {
        this.context = context;
    }

    public final void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    // 布局底边变小视为键盘弹出，变大视为键盘收起
    public final void onLayoutChanged(boolean changed, int height) {
        // Passes with no layout change, or made while no listener is set, are ignored and do not
        // move the baseline.
        if (this.listener != null && changed) {
            if (lastHeight != height) {
                // The first recorded value only sets the baseline and fires nothing; after that,
                // e.g. a bottom falling from 1200 to 700 reports shown, and rising back reports
                // hidden.
                if (lastHeight > 0) {
                    if (lastHeight > height) {
                        listener.onSoftKeyboardStateChanged(true);
                    } else {
                        listener.onSoftKeyboardStateChanged(false);
                    }
                }
                lastHeight = height;
            }
        }
    }

}
