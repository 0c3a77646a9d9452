/*
 * Turns each content change into message 1 on the given handler, which TableListFragment handles
 * as a full reload. Because the same handler is passed to ContentObserver, onChange runs on that
 * handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class TableRefreshObserver extends ContentObserver {
    final TableListFragment page;
    private Handler handler;

    public TableRefreshObserver(TableListFragment tableListFragment, Handler handler)
    {
        super(handler);

        page = tableListFragment;
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        handler.sendEmptyMessage(1);
    }
}
