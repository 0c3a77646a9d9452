/*
 * Content observer that debounces change notifications: each change cancels any pending what-0
 * message on the shared handler and posts a fresh one 300 ms later.
 */
package cn.rallatra.mforce.widget.core;

import android.database.ContentObserver;
import android.os.Handler;

final class AppMsgObserver extends ContentObserver {

    private Handler handler;

    public AppMsgObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        handler.removeMessages(0);
        // Debounce: reload the message shortly after the last change
        handler.sendEmptyMessageDelayed(0, 300);
    }
}
