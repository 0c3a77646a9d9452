/*
 * Turns AppMsg cursor rows into the text that ReplyListAdapter4 and the PickerItemAdapter methods
 * ask for. Columns are read by index: 2 is the subtitle, 3 the timestamp used for both the id and
 * the hint, 4 the user key used for the sender lookup, and 5 an optional subject. The methods that
 * do not apply to these rows return null or 0.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactSelectAdapterBase extends PickerItemAdapter {

    private Context context;
    
    private boolean showSubject;

    public ContactSelectAdapterBase(WidgetEnvironment host, boolean loadSubject) {
        this.context = host.getContext();
        attachHost(host);
        showSubject = loadSubject;
    }

    @Override
    public final String getServerName() {
        return null;
    }

    /**
     * When showSubject is on, a non-empty column 5 wins. Otherwise it uses the name of the
     * ContactInfo2 found for the column 4 user id, and falls back to an empty string when neither
     * exists.
     */
    public final String extractTitle(Cursor cursor) {
        String s = null;
        if (showSubject) {
            s = cursor.getString(5);
            if (!StringUtil.isEmpty(s)) {
                return s;
            }
        }

        ContactInfo2 fi = findTemplate(cursor.getString(4));
        if (fi != null) {
            s = fi.getName();
        }
        return s != null ? s : "";
    }

    /**
     * A null column 2 becomes an empty string, so callers never receive null.
     */
    public String extractSubtitle(Cursor cursor) {
        String s = cursor.getString(2);
        return s != null ? s : "";
    }

    /**
     * Formats the column 3 timestamp as a relative date and time, using the context captured in
     * the constructor.
     */
    public final String extractTime(Cursor cursor) {
        return TimeFormatUtil.formatRelativeDateTime(context, cursor.getLong(3));
    }

    @Override
    public final String getReplyBy(Object data) {
        return null;
    }

    @Override
    public final int getReplyCount(Object data) {
        return 0;
    }

    @Override
    public final String getSubtitle(Object data) {
        return null;
    }

    @Override
    public String getContent(Object data) {
        return extractSubtitle((Cursor) data);
    }

    @Override
    public final String getStatusText(Object data) {
        return extractTitle((Cursor) data);
    }

    @Override
    public final String getItemKey(Object data) {
        return ((Cursor) data).getString(4);
    }

    /**
     * Uses the column 3 timestamp as the item id.
     */
    @Override
    public final long getItemId(Object data) {
        return ((Cursor) data).getLong(3);
    }

    @Override
    public final int getItemState(Object data) {
        return 0;
    }

    @Override
    public final int getItemStatus(Object data) {
        return 0;
    }

    @Override
    public final String getItemHint(Object data) {
        return extractTime((Cursor) data);
    }
}
