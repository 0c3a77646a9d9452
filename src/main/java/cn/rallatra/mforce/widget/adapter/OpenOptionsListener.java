/*
 * Dialog button handler that asks the owning title bar's host to refresh through
 * WidgetHelper.notifyRefresh, only on the positive button.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class OpenOptionsListener implements DialogInterface.OnClickListener {
    final TitleBarWidget owner;

    OpenOptionsListener(TitleBarWidget titleBarWidget) {
        this.owner = titleBarWidget;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WidgetHelper.notifyRefresh(owner.getHost());
        }
    }
}
