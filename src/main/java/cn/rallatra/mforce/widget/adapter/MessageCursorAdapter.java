/*
 * A cursor-backed list adapter. It binds each row through the MessageHolder stored in the row
 * view's tag, first with the list-widget binding and then with the item binder. Both bindings use
 * the same helper given at construction.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.ui.adapter.MessageHolder;

public class MessageCursorAdapter extends CursorListAdapter {
    private ReplyItemAdapter<Cursor> helper;

    public MessageCursorAdapter(Context context, Cursor cursor, ReplyItemAdapter<Cursor> helper) {
        super(context, cursor, false);
        this.helper = helper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SystemClock.uptimeMillis();
        // The view's tag must hold a MessageHolder, or this cast throws ClassCastException.
        MessageHolder holder = (MessageHolder) view.getTag();
        ListWidgetBase.bindItemView(context, holder, this.helper, cursor);
        // Runs after the list-widget binding, so anything it sets on the holder is applied last.
        ItemViewBinder.bind(context, holder, this.helper, cursor);
    }
}
