/*
 * Told by SwipeFrameLayout when the user flings right to go back.
 */
package cn.rallatra.mforce.ui.view;

public interface SwipeListener {
    void onSwipeBack();
}
