/*
 * Listens for service bind changes for a LoginBaseFragment and ends its pending login through
 * resetLoginState when ServiceCalls reports the service unavailable while loggingIn is set.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rallatra.mforce.utils.ServiceCalls;

final class BindStatusReceiver extends BroadcastReceiver {
    final LoginBaseFragment loginFragment;

    BindStatusReceiver(LoginBaseFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ServiceCalls.isServiceAvailable() && loginFragment.loggingIn) {
            loginFragment.resetLoginState();
        }
    }
}
