/*
 * Button that, on platform releases before JELLY_BEAN, ignores requests to enter the pressed state
 * but still lets the pressed state be cleared. On later releases it behaves like a plain Button.
 */
package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 解决列表按钮UI反馈的异常问题
 *
 */
public class FixedListButton extends Button {

    public final static boolean LEGACY_PRESS_BUG = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN; // API 16 之前

    public FixedListButton(Context context) {
        super(context);
    }

    public FixedListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (!LEGACY_PRESS_BUG || !pressed) {
            super.setPressed(pressed);
        }
    }

}
