/*
 * Forwards each content change notification to the given handler as an empty message with what 1.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {
    private Handler handler;

    public ContentChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(1);
    }
}
