/*
 * Waits for the soft keyboard to appear, then posts a HidePopupRunnable on the window's footer so
 * the active section is hidden on a later pass.
 */
package cn.rallatra.mforce.widget.core;

import cn.rallatra.android.framework.ui.view.SoftKeyboardListener;

final class WindowVisibilityListener implements SoftKeyboardListener {

    WindowVisibilityListener(WidgetWindow window) {
        this.window = window;
    }

    final WidgetWindow window;

    @Override
    public final void onSoftKeyboardStateChanged(boolean visible) {
        // Only the keyboard appearing triggers a hide; a keyboard closing leaves the section as it
        // is.
        if (visible) {
            window.footerLayout.post(new HidePopupRunnable(this));
        }
    }

}
