/*
 * Handles any button of the kick-out dialog by calling AppPreferences.clearKickOutMessage with the
 * login fragment's activity. The button index is not used.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.AppPreferences;

final class LogoutDialogClickListener implements DialogInterface.OnClickListener {
    final LoginFragment loginFragment;

    LogoutDialogClickListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPreferences.clearKickOutMessage(loginFragment.getActivity());
    }
}
