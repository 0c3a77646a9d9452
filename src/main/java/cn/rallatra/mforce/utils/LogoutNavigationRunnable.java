/*
 * Performs the client-side part of a logout using the state of a LogoutFinishCallback. It cancels
 * notifications and resets network state, then clears the account in one of two ways depending on
 * its persistent type and optionally opens the next screen. Finally it disables share components,
 * may reset a menu flag, broadcasts a finish, and calls the caller's callback last.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.UserPrefs;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.ui.Experience;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.MFBaseActivity;

final class LogoutNavigationRunnable implements Runnable {

    final LogoutFinishCallback state;

    LogoutNavigationRunnable(LogoutFinishCallback finishCallback) {
        this.state = finishCallback;
    }
    
    @Override
    public final void run() {
        // cancel notifications
        StatusNotifier.cancelNotifications(state.context);
        NetworkUtils2.resetState(state.context);
        int type = LoginAccount.getPersistent(state.context,
                state.accountName);
        // Type 2 accounts only have their user info and auto login cleared and are sent to the
        // Experience screen for that account name. Every other type goes through
        // UserManager.logout and the Login screen.
        if (type == 2) {
            // clear account
            UserManager.clearUserInfo();
            // clear auto login
            LoginAccount.clearAutoLogin(state.context, state.accountName);
            // navigate
            if (state.navigateToLogin) {
                // targetContext, not context, starts the activity, so the caller decides which
                // context launches it.
                state.targetContext.startActivity(Experience.createIntent(
                        state.targetContext, state.accountName));
            }
        } else {
            UserManager.logout(state.context);
            // navigate
            if (state.navigateToLogin) {
                state.targetContext
                        .startActivity(Login.createIntent(state.targetContext));
            }
        }
        // Runs for both account types, whether or not navigation happened.
        ComponentSwitch.disableShareComponents(state.targetContext);

        if (state.checkExperience) {
            UserPrefs.saveAllAppMenuListFlag(state.targetContext,
                    state.accountName, false);
        }

        // The finish broadcast goes out only when a new screen was started above, after its intent
        // has been issued.
        if (state.navigateToLogin) {
            MFBaseActivity.sendFinishBroadcast(state.targetContext);
        }

        // The callback is optional and runs only after every other step.
        if (state.callback != null) {
            state.callback.onComplete();
        }
    }

}
