/*
 * Layout that detects vertical drags and shifts its content by a damped offset. Subclasses decide
 * through canPullFromStart and canPullFromEnd whether a pull may begin. onInterceptTouchEvent
 * takes over the gesture once movement passes the touch slop, setting mode and isBeingDragged.
 * onTouchEvent then scrolls by the drag distance and, on release, posts a PullScroller for any
 * remaining offset. Each state change is reported to the listener along with the mode.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

public class PullView extends RelativeLayout {
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END;
    }

    public enum State {
        RESET, PULL;
    }

    /**
     * System touch slop in pixels; shorter movements are not treated as a drag.
     */
    private int touchSlop;
    private float downX;
    private float lastY, downY;
    private boolean isBeingDragged = false;

    private PullRefreshListener listener;

    /**
     * Set when a drag is captured and read by onTouchEvent to choose the scroll direction.
     */
    private Mode mode;
    private State state = State.RESET;
    private PullScroller scrollAnimation;
    Interpolator interpolator;

    public PullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * The listener is told of every state change, together with the current mode.
     */
    private void setState(State state) {
        this.state = state;

        if (listener != null) {
            listener.onPullStateChanged(this.state, mode);
        }
    }

    protected void setScrollOffset(int offset) {
        scrollTo(0, offset);
    }

    /**
     * 设置下拉刷新事件监听器
     */
    public final void setOnPullListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    protected boolean canPullFromStart() {
        return true;
    }

    protected boolean canPullFromEnd() {
        return true;
    }

    /**
     * Up or cancel ends the gesture without interception. Once a drag is captured, later events
     * are intercepted, so children stop receiving them.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        final int action = event.getAction();

        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
            isBeingDragged = false;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                final float dy = y - lastY;
                final float absDiff = Math.abs(dy);

                // Horizontal distance is measured from the down point, while vertical distance is
                // measured from lastY.
                final float ddx = event.getX() - downX;
                final float absDiffX = Math.abs(ddx);

                // Only a mostly vertical move beyond the slop can start a drag. Downward movement
                // tries the start edge, and upward movement tries the end edge.
                if (absDiff > touchSlop && absDiff > absDiffX) {
                    if (dy >= 1f && canPullFromStart()) {
                        lastY = y;
                        isBeingDragged = true;
                        mode = Mode.PULL_FROM_START;
                    } else if (dy <= -1f && canPullFromEnd()) {
                        lastY = y;
                        isBeingDragged = true;
                        mode = Mode.PULL_FROM_END;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                downX = event.getX();
                isBeingDragged = false;
                break;
        }

        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A down event flagged as touching a screen edge is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                lastY = downY = event.getY();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                if (isBeingDragged) {
                    lastY = event.getY();
                    int scrollValue;
                    final float initialMotionValue;
                    final float lastMotionValue;
                    lastMotionValue = lastY;
                    initialMotionValue = downY;

                    // The drag distance is divided by 3.5 and clamped to one direction. For a
                    // start pull, dragging 70 px down gives min(-70, 0) / 3.5 = -20, so
                    // scrollTo(0, -20) moves the content down. For an end pull, dragging 35 px up
                    // gives 10.
                    switch (mode) {
                        case PULL_FROM_END:
                            scrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / 3.5f);
                            break;
                        case PULL_FROM_START:
                        default:
                            scrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / 3.5f);
                            break;
                    }

                    setScrollOffset(scrollValue);
                    // Switches to PULL only on the first non-zero offset, so the listener is not
                    // notified on every move.
                    if (scrollValue != 0 && state != State.PULL) {
                        setState(State.PULL);
                    }

                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    isBeingDragged = false;

                    // Any running return animation is cancelled before a new one starts from the
                    // current offset.
                    if (scrollAnimation != null) {
                        scrollAnimation.cancel();
                    }

                    final int scrollY = getScrollY();
                    if (scrollY != 0) {
                        if (interpolator == null) {
                            interpolator = new AccelerateInterpolator();
                        }

                        scrollAnimation = new PullScroller(this, scrollY);
                        post(scrollAnimation);
                    }

                    // RESET is reported on every release of a captured drag, whether or not an
                    // offset remains.
                    setState(State.RESET);

                    return true;
                }
                break;
            }
        }

        return false;
    }

}
