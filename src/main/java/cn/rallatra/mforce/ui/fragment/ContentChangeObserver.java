/*
 * Forwards each content change as an empty message with what 1 to the handler it was built with;
 * SchoolListFragment.handleMessage acts on that code.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {

    private Handler handler;

    private int what;

    public ContentChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        what = 1;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(what);
    }
}
