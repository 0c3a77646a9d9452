/*
 * Relays user initialization broadcasts to DataStatusManager. An item-start action marks
 * initialization as running and uses the app_name extra as the shown name. Any other action, such
 * as the end action, marks initialization as finished.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;

import cn.rallatra.mforce.IntentHandler;

final class UserInitReceiver extends IntentHandler {

    UserInitReceiver(DataStatusManager manager) {
        super();
        this.manager = manager;
    }

    final DataStatusManager manager;

    @Override
    protected final void handleIntent(Intent intent) {
        if ("cn.soldalix.mforce.action.USER_INIT_ITEM_START".equals(intent
                .getAction())) {
            String str = intent.getStringExtra("app_name");
            DataStatusManager.applyInitState(this.manager, true, str);
        } else {
            DataStatusManager.applyInitState(this.manager, false, null);
        }
    }
}
