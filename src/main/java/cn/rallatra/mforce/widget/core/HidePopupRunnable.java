/*
 * Deferred task that hides the active section of the listener's window when it runs.
 */
package cn.rallatra.mforce.widget.core;

final class HidePopupRunnable implements Runnable {

    HidePopupRunnable(WindowVisibilityListener listener) {
        this.listener = listener;
    }

    final WindowVisibilityListener listener;

    @Override
    public final void run() {
        listener.window.hideActiveSection();
    }

}
