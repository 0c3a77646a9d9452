/*
 * A LinearLayout whose pressed state is never passed on to its children.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoDispatchSetPressedLinearLayout extends LinearLayout {

    public NoDispatchSetPressedLinearLayout(Context context) {
        super(context);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The empty body keeps each child's pressed state independent of this layout.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }
}
