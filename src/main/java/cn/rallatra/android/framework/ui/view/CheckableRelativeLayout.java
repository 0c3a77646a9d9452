/*
 * RelativeLayout that can be checked. It keeps the checked flag in a CheckableHelper, and while
 * checked it adds the checked state to its drawable state so that state-list backgrounds and
 * colors can react to it.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * CheckableRelativeLayout
 *
 */
public class CheckableRelativeLayout extends RelativeLayout implements CheckableView {

    protected CheckableHelper checkHelper = new CheckableHelper(this);

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setCheckable(Checkable checkable) {
        checkHelper.setCheckable(checkable);
    }

    public boolean isChecked() {
        return checkHelper.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        // Field initializers run only after the superclass constructor returns, so a call from
        // that constructor would find checkHelper still null.
        if (checkHelper != null && isChecked()) {
            // One extra slot is requested so that the checked state fits when it is merged in.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        checkHelper.setChecked(checked);
    }

    public void toggle() {
        checkHelper.toggle();
    }

}
