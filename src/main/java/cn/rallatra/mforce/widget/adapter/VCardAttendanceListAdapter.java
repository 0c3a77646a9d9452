/*
 * Cursor-backed attendance list. It supplies a fixed projection, list type "2", its own empty
 * text, a data helper, and a cursor adapter that gives rows the attendance icon. When canResend
 * allows an item action, it reads the row's creation timestamp and opens the behavior with that
 * date as caption_title_before.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class VCardAttendanceListAdapter extends ApprovalCursorAdapter {
	/**
	 * Column order matters: handleItemAction reads index 13 as createTimestamp. New columns must
	 * go after it, or that index must change with them.
	 */
	protected static final String[] projection = { "AppMsg._id AS _id",
			"AppMsg." + "msgId", "AppMsg." + "parentMsgId",
			"AppMsg." + "summary", "AppMsg." + "preview",
			"AppMsg." + "localStatus", "AppMsg." + "lastModifyTimestamp",
			"AppMsg." + "behaviorId", "AppMsg." + "fromUserId",
			"AppMsg." + "contentType", "Statictics." + "unreadCount" + " AS " + "unreadCount",
			"Child." + "localStatus",
			"Child." + "fromUserId",
			"AppMsg." + "createTimestamp" };

	@Override
	protected final String[] getProjection() {
		return projection;
	}
	
	@Override
	protected final void onEmptyViewAdded(View emptyView) {
		String emptyText = emptyView.getContext().getString(R.string.widget_vcard_attendance_list);
		TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
		textView.setText(emptyText);
	}
	
	@Override
	protected final ReplyItemAdapter createDataHelper() {
		return new AttendanceItemFactory(this);
	}

	@Override
	protected final CursorAdapter createCursorAdapter(Cursor c) {
		return new AttendanceCursorAdapter(this, getHost().getContext(), c, getDataHelper());
	}

	@Override
	protected final void handleItemAction(AdapterView<?> parent, int position,
			String key, String mealPlanAtt, int delete) {
		if (canResend(key, mealPlanAtt, delete)) {
			WidgetEnvironment host = getHost();
			String appId = host.getAppId();
			// For a cursor-backed list, the parent's item at a position is the cursor moved to
			// that row, so the column can be read directly.
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			// column 13 of the projection is AppMsg.createTimestamp
			long timestamp = cursor.getLong(13);
			host.getContext();
			Bundle options = new Bundle();
			options.putString("caption_title_before",
					TimeFormatUtil.formatDateOrMonthDay(timestamp));
			WidgetHelper.openBehavior(host, appId,
					key, mealPlanAtt, options);
		}
	}

	@Override
	protected final String getListType() {
		return "2";
	}
}
