/*
 * RelativeLayout that reports soft keyboard visibility. After each layout pass it passes its
 * bottom edge to a SoftKeyboardStateHelper, which compares it with the previous one. The helper is
 * created on the first setSoftKeyboardListener call, and until then layout passes are not tracked.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * SoftKeyboardDetectRelativeLayout
 *
 */
public class SoftKeyboardDetectRelativeLayout extends RelativeLayout implements SoftKeyboardDetectable {

    private SoftKeyboardStateHelper keyboardHelper;

    public SoftKeyboardDetectRelativeLayout(Context context) {
        super(context);
    }

    public SoftKeyboardDetectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardDetectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setSoftKeyboardListener(SoftKeyboardListener listener) {
        if (keyboardHelper == null) {
            // The application context is passed, so the helper keeps no reference to this view's
            // own context.
            keyboardHelper = new SoftKeyboardStateHelper(getContext().getApplicationContext());
        }
        keyboardHelper.setListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (keyboardHelper != null) {
            keyboardHelper.onLayoutChanged(changed, bottom);
        }
    }

}
