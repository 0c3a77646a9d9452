/*
 * A ScrollView whose touch handling is gated by a flag. While the flag is false, it neither
 * intercepts nor consumes touches, so scrolling stops and events reach its children or its parent.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ExtendScrollView extends ScrollView {

    /**
     * Starts true and nothing in this class changes it, so both overrides currently behave like
     * ScrollView's own.
     */
    private boolean touchEnabled = true;

    public ExtendScrollView(Context context) {
        super(context);
    }

    public ExtendScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEnabled && super.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled && super.onTouchEvent(ev)) {
            return true;
        }
        return false;
    }
}
