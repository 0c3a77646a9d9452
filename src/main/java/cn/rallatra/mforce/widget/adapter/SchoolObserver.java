/*
 * Posts empty message 1 to its handler on each change, and does nothing while the handler is null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class SchoolObserver extends ContentObserver {

    private Handler handler;

    protected SchoolObserver() {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
