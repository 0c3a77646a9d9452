/*
 * Deferred task for Index: unless the activity is finishing, it requests a contact refresh and
 * calls AppManager.refreshIfNewDay with it.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.ContactManager;

final class IndexRunnable implements Runnable {
    final Index index;
    IndexRunnable(Index i) {
        index = i;
    }

    @Override
    public void run() {

        if (!index.isFinishing()) {
            ContactManager.sendRefreshRequest();

            AppManager.refreshIfNewDay(index);
        }
    }
}
