/*
 * Forwards every content change to the given handler as an empty message with what = 2, after the
 * base onChange has run.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ChangeObserver2 extends ContentObserver {

    private Handler handler;

    public ChangeObserver2(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(2);
    }
}
