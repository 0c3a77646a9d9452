/*
 * Turns each content change into message 5 on the given Handler, which PageListWidget passes as
 * its PageListHandler; a null handler drops the change.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class MessageObserver extends ContentObserver {

    private Handler handler;

    public MessageObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean action) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendEmptyMessage(5);
        return;
    }

}
