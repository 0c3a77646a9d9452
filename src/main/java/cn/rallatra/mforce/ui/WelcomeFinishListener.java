/*
 * Dialog button listener that finishes the Welcome activity, whichever button was pressed.
 */
package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

final class WelcomeFinishListener implements DialogInterface.OnClickListener {
    final Welcome welcome;

    WelcomeFinishListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        welcome.finish();
    }
}
