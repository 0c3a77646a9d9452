/*
 * Shows the soft keyboard for the owner's inputText when run, unless WidgetHelper reports the
 * host's container as inactive.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class ShowInputRunnable implements Runnable {
    final MultiMediaWidget owner;

    ShowInputRunnable(MultiMediaWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WidgetEnvironment env = owner.getHost();
        if (!WidgetHelper.isContainerInactive(env)) {
            UiUtils.showKeyboard(owner.inputText);
        }
    }
}
