/*
 * Movement method that lets a TextView react to taps on ClickableSpans while leaving other touches
 * to plain scrolling. A down event on a span selects the span's text and records the time. The
 * matching up event clicks the first span under the finger only if it comes sooner than the system
 * long-press timeout. The instance is a lazily created shared singleton, so one recorded down time
 * serves every TextView that uses it.
 */
package cn.rallatra.mforce.widget.common.span;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public final class SpanClickMovementMethod extends LinkMovementMethod {

    private static SpanClickMovementMethod instance;

    private long lastDownTime = 0;

    /**
     * Created on the first call and reused afterwards.
     */
    public static SpanClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanClickMovementMethod();
        }
        return instance;
    }
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration
            .getLongPressTimeout();

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates become content coordinates by removing padding and adding scroll;
            // the layout then maps them to a line and a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only spans covering that offset count; when there are several, the first one
            // returned is used.
            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // only a short tap counts as a click
                    if (SystemClock.uptimeMillis() - lastDownTime < LONG_PRESS_TIMEOUT) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(text,
                            text.getSpanStart(link[0]),
                            text.getSpanEnd(link[0]));
                    lastDownTime = SystemClock.uptimeMillis();
                }
                return true;
            } else {
                // Clears any span selection and lets Touch handle scrolling; returning false
                // reports the event as not consumed.
                Selection.removeSelection(text);
                Touch.onTouchEvent(widget, text, event);
                return false;
            }
        }
        // Move, cancel and all other actions go straight to Touch for scrolling.
        return Touch.onTouchEvent(widget, text, event);
    }
}
