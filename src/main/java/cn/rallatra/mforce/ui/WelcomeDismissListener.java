/*
 * Finishes the Welcome activity when a dialog is dismissed. The isFinishing check avoids calling
 * finish a second time.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class WelcomeDismissListener implements DialogInterface.OnDismissListener {
    final Welcome welcome;

    WelcomeDismissListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!welcome.isFinishing()) {
            welcome.finish();
        }
    }
}
