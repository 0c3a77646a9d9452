/*
 * Turns gestures on a HorizontalListView into list behaviour: down and fling events are handed to
 * the view, scrolling adds to its scrollOffset and requests layout, and taps and long presses are
 * matched to a child by its on-screen bounds. A touched child at index i is reported to the item
 * listeners with adapter position firstPosition + 1 + i, and its id is taken from the adapter at
 * that same position.
 */
package cn.rallatra.mforce.ui.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    HorizontalListViewGestureListener(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    /**
     * Compares the event's raw screen coordinates with the view's screen rectangle; Rect.contains
     * counts the left and top edges but not the right and bottom ones.
     */
    private static boolean isTouchInside(MotionEvent e, View view) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        rect.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return rect.contains((int) e.getRawX(), (int) e.getRawY());
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        return this.listView.onDown();
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return this.listView.onFling(velocityX);
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
        int childCount = this.listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = this.listView.getChildAt(i);
            if (isTouchInside(e, v)) {
                if (this.listView.itemLongClickListener != null) {
                    // With firstPosition 4, the third child (i = 2) is reported as position 7.
                    this.listView.itemLongClickListener.onItemLongClick(this.listView, v, this.listView.firstPosition + 1 + i, this.listView.adapter.getItemId(this.listView.firstPosition + 1 + i));
                    return;
                }
                // The first hit child ends the search even when no long-click listener is set.
                return;
            }
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (this.listView) {
            // The cast binds before the multiply, so a distanceX of 7.6 becomes 7 and adds 14 to
            // the offset; the update holds the view's lock, as the data observer does for
            // dataChanged.
            this.listView.scrollOffset = ((int) distanceX * 2) + this.listView.scrollOffset;
        }
        this.listView.requestLayout();
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            View v = this.listView.getChildAt(i);
            if (isTouchInside(e, v)) {
                if (this.listView.itemClickListener != null) {
                    // The click and then the selection listener both fire for the same child, each
                    // only if set.
                    this.listView.itemClickListener.onItemClick(this.listView, v, this.listView.firstPosition + 1 + i, this.listView.adapter.getItemId(this.listView.firstPosition + 1 + i));
                }
                if (this.listView.itemSelectedListener != null) {
                    this.listView.itemSelectedListener.onItemSelected(this.listView, v, this.listView.firstPosition + 1 + i, this.listView.adapter.getItemId(this.listView.firstPosition + 1 + i));
                }
                return true;
            }
        }
        // The tap is reported as handled whether or not it landed on a child.
        return true;
    }
}
