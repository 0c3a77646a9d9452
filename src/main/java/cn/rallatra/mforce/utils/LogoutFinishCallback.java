/*
 * Holds the arguments of one logout. When completion is reported, it passes itself to a
 * LogoutNavigationRunnable on the Handler's thread, which reads all of these fields.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.os.Handler;

final class LogoutFinishCallback implements CompletionCallback {
    final Handler handler;
    final Context context;

    final String accountName;
    /**
     * Whether to open the next screen and close the current ones after logging out.
     */
    final boolean navigateToLogin;
    final Context targetContext;
    /**
     * When true, the all-app-menu-list flag is reset for this account.
     */
    final boolean checkExperience;

    final CompletionCallback callback;

    LogoutFinishCallback(Handler handler, Context context,
            String accountName, boolean navigateToLogin, Context targetContext, boolean checkExperience,
            CompletionCallback callback) {
        this.handler = handler;
        this.context = context;
        this.accountName = accountName;
        this.navigateToLogin = navigateToLogin;
        this.targetContext = targetContext;
        this.checkExperience = checkExperience;
        this.callback = callback;
    }
    
    @Override
    public final void onComplete() {
        // The navigation runs on the handler's thread, ahead of any messages already queued there.
        handler.postAtFrontOfQueue(new LogoutNavigationRunnable(this));
    }
}
