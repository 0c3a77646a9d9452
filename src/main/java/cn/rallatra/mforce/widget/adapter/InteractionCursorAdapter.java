/*
 * Binds message rows the way its parent adapter does, then sets each row's count badge from the
 * reply count that the binder reads out of the current cursor row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

public final class InteractionCursorAdapter extends
        MessageCursorAdapter {

    private ReplyItemAdapter<Cursor> binder;

    public InteractionCursorAdapter(final Context context, final Cursor c,
            final ReplyItemAdapter<Cursor> binder) {
        super(context, c,
                binder);
        this.binder = binder;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The view's tag must already be a MessageHolder, otherwise the cast throws
        // ClassCastException.
        MessageHolder holder = (MessageHolder) view.getTag();

        holder.notifyNumber.setCount(binder
                .getReplyCount(cursor));
    }

}
