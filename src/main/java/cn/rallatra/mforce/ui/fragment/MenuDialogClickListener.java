/*
 * Forwards a press on any dialog button to MenuFragment.onDialogConfirmed. The dialog and the
 * button index are ignored.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class MenuDialogClickListener implements DialogInterface.OnClickListener {
    final MenuFragment menuFragment;

    MenuDialogClickListener(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        menuFragment.onDialogConfirmed();
    }
}
