/*
 * Forwards every content change to the given handler as MSG_OBSERVER_CHANGED, ignoring selfChange,
 * so AttachmentHandler reloads on its own thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class AttachmentObserver extends ContentObserver {
    private Handler handler;

    public AttachmentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
    	final Handler target = this.handler;
        if (target != null) {
            target.sendEmptyMessage(AttachmentHandler.MSG_OBSERVER_CHANGED);
        }
    }
}
