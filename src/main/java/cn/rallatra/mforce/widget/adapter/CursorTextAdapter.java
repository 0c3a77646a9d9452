/*
 * Supplies display text and status for message rows read from a Cursor. Summary and title look up
 * a ContactInfo2 by sender id and fall back to cursor columns 10 and 11. Local status keeps only
 * the -14 value, and the hint shows a formatted time except for a few raw statuses.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;

public class CursorTextAdapter extends MessageDataHelper {
	/**
	 * Holds the application context, so the adapter keeps no reference to the context it was built
	 * with.
	 */
	private Context appContext;

	public CursorTextAdapter(Context context) {
		this.appContext = context.getApplicationContext();
	}

	@Override
	public final int getChildStatus(Cursor cursor) {
		return 0;
	}

	@Override
	public final String getSummary(Cursor cursor) {
		String str1 = getSenderId(cursor);
		// With a template the contact's name wins; otherwise column 10 is used.
		ContactInfo2 contactInfo2 = findTemplate(str1);
		if (contactInfo2 != null)
			return contactInfo2.getName();
		String str2 = cursor.getString(10);
		return str2;
	}

	@Override
	public final String getItemTitle(Object item) {
		Cursor cursor = (Cursor) item;
		String str1 = getSenderId(cursor);
		// Returns the template's avatar, falling back to column 11.
		ContactInfo2 contactInfo2 = findTemplate(str1);
		if (contactInfo2 != null)
			return contactInfo2.getAvatar();
		String str2 = cursor.getString(11);
		return str2;
	}

	@Override
	public final String getReplyBy(Object item) {
		return null;
	}

	@Override
	public final String getSenderName(Cursor cursor) {
		return null;
	}

	@Override
	public int getLocalStatus(Cursor cursor) {
		// Collapses every status except -14 to -15, e.g. -13 becomes -15.
		int i = super.getLocalStatus(cursor);
		if (i != -14)
			i = -15;
		return i;
	}

	@Override
	public final String getStatusText(Object item) {
		return getSummary((Cursor) item);
	}

	@Override
	public final int getItemState(Object item) {
		return 0;
	}

	@Override
	public int getItemStatus(Object item) {
		return getLocalStatus((Cursor) item);
	}

	@Override
	public final String getItemHint(Object item) {
		Cursor cursor = (Cursor) item;
		// Uses the superclass status, because the override here would have turned -13 and -12 into
		// -15 and they would never match.
		int i = super.getLocalStatus(cursor);
		if ((i == -13) || (i == -12) || (i == -14))
			item = "";
		else
			item = TimeFormatUtil.formatTime(this.appContext, getTimestamp(cursor));
		return (String) item;
	}
}
