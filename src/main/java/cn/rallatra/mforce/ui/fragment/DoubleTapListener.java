/*
 * Listens for gestures on the SettingsFragment. A run of double taps, counted on the owner's
 * doubleTapCount, eventually starts a forced local-data sync.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final SettingsFragment owner;

    DoubleTapListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent ev) {
        // Returning true claims the gesture from its first touch, so the detector goes on to
        // report the taps that follow.
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent ev) {
        boolean consumed = false;
        // If the count starts at 0, the first three double taps raise it to 3 and the fourth calls
        // syncLocalData. The count is not reset here, so each later double tap syncs again.
        if (owner.doubleTapCount > 2) {
            owner.syncLocalData(true);
            consumed = true;
        } else {
            ++owner.doubleTapCount;
            consumed = super.onDoubleTap(ev);
        }
        return consumed;
    }
}
