/*
 * Records which row and which text field the user last touched, so the adapter can restore that
 * focus when rows are rebound.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
    final MemberListAdapter adapter;

    FocusTouchListener(MemberListAdapter memberListAdapter) {
        adapter = memberListAdapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                adapter.focusedPosition = position;
                adapter.focusedViewId = v.getId();
            }
        }
        // Returning false leaves the touch unconsumed, so the field still handles it as usual.
        return false;
    }
}
