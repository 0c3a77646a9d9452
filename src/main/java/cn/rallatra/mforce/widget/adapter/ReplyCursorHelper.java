/*
 * Reads reply rows from a cursor for ReplyCursorAdapter2. When the inherited subtitle is empty it
 * falls back to column 6, and it reports that same subtitle as an item's content.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public final class ReplyCursorHelper extends ContactSelectAdapterBase {
    final ReplyListProvider owner;

    public ReplyCursorHelper(ReplyListProvider replyListProvider, WidgetEnvironment widgetEnvironment) {
        super(widgetEnvironment, false);
        this.owner = replyListProvider;
    }

    @Override
    public final String extractSubtitle(Cursor cursor) {
        String extractSubtitle = super.extractSubtitle(cursor);
        return StringUtil.isEmpty(extractSubtitle) ? cursor.getString(6) : extractSubtitle;
    }

    @Override
    public final String getContent(Object obj) {
        // The object must be a Cursor on the wanted row; any other type fails the cast.
        return extractSubtitle((Cursor) obj);
    }
}
