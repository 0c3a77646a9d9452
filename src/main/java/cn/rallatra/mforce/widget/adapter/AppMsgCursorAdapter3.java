/*
 * Binds message rows for AppMsgFragment. The base adapter fills each row first, and then the row's
 * icon is replaced with one chosen by PlanListWidget from three cursor columns.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

final class AppMsgCursorAdapter3 extends MessageCursorAdapter {
    final AppMsgFragment outer;

    public AppMsgCursorAdapter3(AppMsgFragment outer, Context context, Cursor c, ReplyItemAdapter helper) {
        super(context, c, helper);
        this.outer = outer;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        MessageHolder holder = (MessageHolder) view.getTag();
        // With the fragment's projection, columns 13 to 15 are AppMsg.status, AppMsg.extension and
        // MsgTime.time, and they are passed to getIconResId in the order 13, 15, 14.
        final String timing = cursor.getString(13);
        final String arrivalTime = cursor.getString(14);
        final String leaveTime = cursor.getString(15);
        Context context2 = mContext;
        int iconResourceId = PlanListWidget.getIconResId(timing, leaveTime, arrivalTime);
        holder.icon.setImageResource(iconResourceId);
    }
}
