/*
 * Deferred task for IndexV2, doing the same as IndexRunnable: a contact refresh plus
 * AppManager.refreshIfNewDay.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.ContactManager;

final class IndexV2Runnable implements Runnable {
    final IndexV2 indexV2;
    IndexV2Runnable(IndexV2 i) {
        indexV2 = i;
    }

    @Override
    public void run() {
        // Skipped once the activity is finishing, so no refresh starts for a closing screen.
        if (!indexV2.isFinishing()) {
            ContactManager.sendRefreshRequest();
            AppManager.refreshIfNewDay(indexV2);
        }
    }
}
