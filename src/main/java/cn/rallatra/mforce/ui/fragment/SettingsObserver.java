/*
 * Refreshes the SettingsFragment header whenever the observed content changes. onChange is
 * delivered through the Handler given to the constructor.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
    final SettingsFragment owner;

    public SettingsObserver(SettingsFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Changes can arrive after the fragment is detached, and the header is only refreshed
        // while it is still added.
        if (owner.isAdded()) {
            owner.refreshHeader();
        }
    }
}
