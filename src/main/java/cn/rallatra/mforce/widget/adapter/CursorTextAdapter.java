package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

/**
 * Supplies row text for message cursors. Contact data, when found, takes priority over cursor
 * columns 10 and 11.
 */
public class CursorTextAdapter extends MessageDataHelper {
	private Context appContext;

	public CursorTextAdapter(Context paramContext) {
		// Only the application context is kept, so the adapter holds no reference to a
		// shorter-lived context.
		this.appContext = paramContext.getApplicationContext();
	}

	@Override
	public final int getChildStatus(Cursor paramCursor) {
		return 0;
	}

	@Override
	public final String getSummary(Cursor paramCursor) {
		String str1 = getSenderId(paramCursor);
		ContactInfo2 localContactInfo2 = findTemplate(str1);
		if (localContactInfo2 != null)
			return localContactInfo2.getName();
		String str2 = paramCursor.getString(10);
		return str2;
	}

	@Override
	public final String getItemTitle(Object paramObject) {
		Cursor localCursor = (Cursor) paramObject;
		String str1 = getSenderId(localCursor);
		ContactInfo2 localContactInfo2 = findTemplate(str1);
		if (localContactInfo2 != null)
			return localContactInfo2.getAvatar();
		String str2 = localCursor.getString(11);
		return str2;
	}

	@Override
	public final String getReplyBy(Object paramObject) {
		return null;
	}

	@Override
	public final String getSenderName(Cursor paramCursor) {
		return null;
	}

	@Override
	public int getLocalStatus(Cursor paramCursor) {
		int i = super.getLocalStatus(paramCursor);
		// Every status other than -14 is reported as -15, so callers only ever see those two
		// values.
		if (i != -14)
			i = -15;
		return i;
	}

	@Override
	public final String getStatusText(Object paramObject) {
		return getSummary((Cursor) paramObject);
	}

	@Override
	public final int getItemState(Object paramObject) {
		return 0;
	}

	@Override
	public int getItemStatus(Object paramObject) {
		return getLocalStatus((Cursor) paramObject);
	}

	@Override
	public final String getItemHint(Object paramObject) {
		Cursor localCursor = (Cursor) paramObject;
		// Uses the base status, not the collapsed one above. The hint is blank for -13, -12 and
		// -14; otherwise it shows the formatted timestamp.
		int i = super.getLocalStatus(localCursor);
		if ((i == -13) || (i == -12) || (i == -14))
			paramObject = "";
		else
			paramObject = TimeFormatUtil.formatTime(this.appContext, getTimestamp(localCursor));
		return (String) paramObject;
	}
}
