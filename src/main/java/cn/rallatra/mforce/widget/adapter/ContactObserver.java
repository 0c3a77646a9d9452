/*
 * Posts empty message 1 to the given handler on every change; the same handler is used to deliver
 * onChange.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactObserver extends ContentObserver {

    private Handler handler;

    public ContactObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        handler.sendEmptyMessage(1);
    }
}
