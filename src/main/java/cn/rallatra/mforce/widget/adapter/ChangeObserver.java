/*
 * Forwards each content change notification, delivered on the Handler given at construction, to
 * its owning ObservedListAdapter, which then reloads its rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 数据发生改变的监听器
 */
final class ChangeObserver extends ContentObserver {
    final ObservedListAdapter owner;

    ChangeObserver(ObservedListAdapter owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        owner.reloadRows();
    }
}
