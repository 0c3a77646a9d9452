/*
 * Runnable that shows the soft keyboard on the footer input view of a ReplyListFragment2, and does
 * nothing once its host container is inactive.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.UiUtils;

final class ActionCheckRunnable implements Runnable {

    final ReplyListFragment2 task;

    ActionCheckRunnable(ReplyListFragment2 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (!WidgetHelper.isContainerInactive(task.getHost())) {
            UiUtils.showKeyboard(task.footer.getInputView());
        }
    }
}
