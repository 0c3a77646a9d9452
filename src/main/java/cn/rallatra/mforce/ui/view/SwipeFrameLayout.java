/*
 * Frame layout that calls SwipeListener.onSwipeBack on a left-to-right fling while still passing
 * touches to its children. dispatchTouchEvent tracks whether the children take over the gesture
 * and offers the final up event to the gesture detector first. onInterceptTouchEvent and
 * onTouchEvent feed the same GestureDetectorCompat, whose onFling applies the distance and speed
 * limits. A gesture that starts inside a view added with addExemptView never triggers the swipe.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.UiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SwipeFrameLayout extends FrameLayout implements
        GestureDetector.OnGestureListener {

    private SwipeListener listener;
    private GestureDetectorCompat gestureDetector;
    /**
     * Minimum rightward travel in pixels, as UiUtil.dipToPx gives for 116 dp.
     */
    private int minDistance;
    /**
     * Minimum horizontal fling speed; GestureDetector reports velocity in pixels per second.
     */
    private int minVelocity;
    private List<View> exemptViews = new ArrayList<View>();
    /**
     * Set when the children take over the gesture, through a cancel or by starting to handle
     * moves; the up event is then not offered to the fling check first.
     */
    private boolean intercepting;
    /**
     * Whether the children handled the first move, stored as 1 or 0; -1 until then.
     */
    private int activePointer;

    public SwipeFrameLayout(Context context, SwipeListener swipeListener) {
        super(context);
        this.listener = swipeListener;
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.minDistance = UiUtil.dipToPx(context, 116.0F);
        this.minVelocity = 600;
    }

    private boolean isTouchInExemptView(MotionEvent motionEvent) {
        Iterator iterator = this.exemptViews.iterator();
        boolean flag;
        while (true) {
            if (!iterator.hasNext()) {
                flag = false;
                break;
            }
            View v = (View) iterator.next();
            Rect r = new Rect();
            v.getHitRect(r);
            // getHitRect uses the parent's coordinates, which match this layout's event
            // coordinates for direct children.
            if (!r.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                continue;
            }
            flag = true;
            break;
        }
        return flag;
    }

    public final void addExemptView(View v) {
        if (!this.exemptViews.contains(v)) {
            this.exemptViews.add(v);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {

        int action = motionEvent.getAction();
        // Each new gesture starts with no interception and no recorded move.
        if (action == MotionEvent.ACTION_DOWN) {
            intercepting = false;
            activePointer = -1;
        } else if (action == MotionEvent.ACTION_UP) {
            // A fling detected on the up event consumes it before the children see it.
            if (!intercepting && this.gestureDetector.onTouchEvent(motionEvent)) {
                return true;
            }
        }

        boolean ret = super.dispatchTouchEvent(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            intercepting = true;
        } else if (action == MotionEvent.ACTION_MOVE && !intercepting) {
            // 1 if the children handled this move, else 0. For example, an unhandled first move
            // (0) followed by a handled one (1 > 0) marks interception.
            int pointerCount = ret ? 1 : 0;
            if (activePointer == -1) {
                activePointer = pointerCount;
            } else if (pointerCount > activePointer) {
                intercepting = true;
            }
        }

        return ret;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent motionEvent1, float velocityX, float velocityY) {
        boolean beQuit = false;
        // e1 is the down event, so the gesture must start outside exempt views and travel right at
        // least minDistance. For example, a down at x 20 and an up at x 300 travel 280 px.
        if (!isTouchInExemptView(e1) && motionEvent1.getX() - e1.getX() >= this.minDistance
                && Math.abs(velocityX) >= this.minVelocity) {
            this.listener.onSwipeBack();
            beQuit = true;
        }
        return beQuit;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // For an up event after interception, the default is used. Otherwise the detector sees the
        // event, and a detected fling makes this layout intercept.
        return motionEvent.getAction() == MotionEvent.ACTION_UP && intercepting ? super.onInterceptTouchEvent(motionEvent) : this.gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean beQuit;
        // Touches in exempt areas are returned unhandled.
        if (isTouchInExemptView(motionEvent)) {
            beQuit = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.gestureDetector.onTouchEvent(motionEvent);
            beQuit = true;
        } else {
            beQuit = this.gestureDetector.onTouchEvent(motionEvent);
        }

        return beQuit;
    }
}
