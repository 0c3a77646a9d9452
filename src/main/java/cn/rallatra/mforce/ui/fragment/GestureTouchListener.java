/*
 * Hands every touch on a view of the SettingsFragment to a gesture detector, for example one
 * driving DoubleTapListener.
 */
package cn.rallatra.mforce.ui.fragment;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    final SettingsFragment owner;
    final GestureDetectorCompat gestureDetector;

    GestureTouchListener(SettingsFragment owner, GestureDetectorCompat gestureDetector) {
        this.owner = owner;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        // The detector's result is returned, so the view receives the rest of a gesture only while
        // the detector is consuming it.
        return gestureDetector.onTouchEvent(ev);
    }
}
