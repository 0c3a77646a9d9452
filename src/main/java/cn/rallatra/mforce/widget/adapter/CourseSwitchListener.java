/*
 * Dialog listener that opens its selector's course chooser only when the positive button is
 * pressed; other buttons do nothing here.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

/**
 * 课程切换选择事件监听器。
 *
 */
final class CourseSwitchListener implements DialogInterface.OnClickListener {
    final CourseSelector selector;

    CourseSwitchListener(CourseSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            selector.getStateKey();
        }
    }
}
