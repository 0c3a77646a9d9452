/*
 * Turns every content change into message 514 on the given handler, where the interim group
 * fragment reloads its member grid.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactChangeObserver extends ContentObserver {
    private Handler handler;

    public ContactChangeObserver(Handler h) {
        super(h);
        this.handler = h;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (handler != null) {
            handler.sendEmptyMessage(514);
        }
    }
}
