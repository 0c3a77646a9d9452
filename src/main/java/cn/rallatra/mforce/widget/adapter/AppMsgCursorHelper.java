/*
 * Supplies row text for the app message list. getStatusText treats its item as a Cursor and
 * returns getSummary, which keeps the base summary unless it is empty. In that case it uses the
 * name of the template found for the sender id, or an empty string when there is none. Rows report
 * themselves disabled and have no title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.ContactInfo2;

public final class AppMsgCursorHelper extends MessageDataHelper {
    final AppMsgFragment outer;

    public AppMsgCursorHelper(AppMsgFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final String getStatusText(Object item) {
        return getSummary((Cursor) item);
    }

    @Override
    public final String getSummary(Cursor cursor) {
        String summary = super.getSummary(cursor);
        if(StringUtil.isEmpty(summary)){
            ContactInfo2 info = findTemplate(getSenderId(cursor));
            if(info != null){
                return info.getName();
            }
            return "";
        }
        return summary;
    }

    @Override
    public final String getItemTitle(Object item) {
        return null;
    }
}
