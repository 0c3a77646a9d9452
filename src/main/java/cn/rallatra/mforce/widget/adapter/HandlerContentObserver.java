/*
 * Forwards every content change to its handler as an empty message with what 0. Because the same
 * handler is given to ContentObserver, onChange is delivered on that handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class HandlerContentObserver extends ContentObserver {
    private Handler handler;

    public HandlerContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }
}
