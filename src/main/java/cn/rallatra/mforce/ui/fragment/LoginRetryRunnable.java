/*
 * Runs the delayed login after registration. It acts only while the fragment is attached: it logs
 * in with token2 and the "mobile" and "password" arguments, then dismisses the tip dialog.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

final class LoginRetryRunnable implements Runnable {

    final ChooseServicePkgFragment fragment;
    
    LoginRetryRunnable(ChooseServicePkgFragment f) {
        fragment = f;
    }
    
    @Override
    public final void run() {
        if (fragment.isAdded()) {
            Bundle args = fragment.getArguments();
            String principal = args.getString("mobile");
            String credentials = args.getString("password");
            // onLoginFailed runs only when no login was already running and login returned false.
            if (!(fragment.isLoggingIn() || fragment.login(fragment.token2, principal, credentials))) {
                fragment.onLoginFailed(null);
            }
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                fragment.dialog.dismiss();
            }
        }
    }
    
}
