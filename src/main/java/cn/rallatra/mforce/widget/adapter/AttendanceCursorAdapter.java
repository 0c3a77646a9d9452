/*
 * Binds attendance rows the same way as any message row, then replaces the row icon with the
 * attendance-list drawable.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.soldalix.mforce.R;

public final class AttendanceCursorAdapter extends MessageCursorAdapter {
	final VCardAttendanceListAdapter owner;

	public AttendanceCursorAdapter(
			VCardAttendanceListAdapter caller, Context context, Cursor cursor, ReplyItemAdapter helper) {
		super(context, cursor, helper);
		this.owner = caller;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The superclass binds first, so the icon set below overrides its choice. The cast assumes
		// every row view's tag is a MessageHolder.
		super.bindView(view, context, cursor);
		MessageHolder holder = (MessageHolder) view.getTag();
		holder.icon.setImageResource(R.drawable.ic_vcard_attendance_list);
	}
}
