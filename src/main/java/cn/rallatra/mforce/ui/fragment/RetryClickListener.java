/*
 * Login button handler for the post-registration dialog: unless a login is already running, it
 * logs in with the fragment's stored token, account name and password, and shows the dialog again
 * when login returns false.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

    final RegisterBaseFragment fragment;
    
    RetryClickListener(RegisterBaseFragment f) {
        fragment = f;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!(fragment.isLoggingIn() || fragment.login(fragment.token, fragment.accountName, fragment.password))) {
            RegisterBaseFragment.showLoginDialog(fragment);
        }
    }
    
}
