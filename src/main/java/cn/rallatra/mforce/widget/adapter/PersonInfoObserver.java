/*
 * Turns each content-change notification into an ACTION_LOAD message on the given handler, so
 * every change reloads the person info. The same handler is also the observer's callback handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class PersonInfoObserver extends ContentObserver {
    final PersonInfoWidget owner;
    private Handler handler;

    public PersonInfoObserver(PersonInfoWidget owner, Handler runnable) {
        super(runnable);
        this.owner = owner;
        this.handler = runnable;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (handler != null) {
            handler.sendEmptyMessage(PersonInfoWidget.ACTION_LOAD);
        }
        super.onChange(selfChange);
    }
}
