/*
 * Shows a one-button dialog with any stored kick-out message when run for the login screen. The
 * message is read from the "default" shared preferences. The OK button uses
 * LogoutDialogClickListener. The dialog is kept in loginFragment.kickOutDialog so
 * LoginFragment.onDestroyView can dismiss it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class KickOutCheckRunnable implements Runnable {
    final LoginFragment loginFragment;

    KickOutCheckRunnable(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void run() {
        // The runnable is posted from onActivityCreated, so the fragment may be detached by the
        // time it runs, and getActivity() may then return null.
        if (loginFragment.isAdded()) {
            SharedPreferences sp = loginFragment.getActivity().getSharedPreferences("default",
                    Context.MODE_MULTI_PROCESS);
            String message = sp.getString("kick_out_message_v2", null);

            if (!StringUtil.isEmpty(message)) {
                loginFragment.kickOutDialog = UiUtils.createDialog(loginFragment.getActivity());
                UiUtil.lockDialog(loginFragment.kickOutDialog);
                loginFragment.kickOutDialog.setTitle(R.string.tip);
                loginFragment.kickOutDialog.setMessage(message);
                loginFragment.kickOutDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        loginFragment.getString(R.string.ok), new LogoutDialogClickListener(loginFragment));

                loginFragment.kickOutDialog.show();
            }
        }
    }
}
