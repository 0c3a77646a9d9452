/*
 * Supplies the text for one message row by reading fixed column positions from a cursor laid out
 * by AppMsgListFragment's projection. A row counts as an expired question when its status is "7"
 * or its end time in column 15 lies in the past. For an expired row the preview is the row's
 * extension text when present, otherwise a generic expired string; other rows report that no
 * answer was given. getContent and getStatusText accept the row as an Object and cast it to
 * Cursor.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Date;

public final class AppMsgCursorAdapter extends MessageDataHelper
{
    final AppMsgListFragment owner;
    private WidgetEnvironment host;

    public AppMsgCursorAdapter(AppMsgListFragment appMsgListFragment, WidgetEnvironment environment)
    {
        this.owner = appMsgListFragment;
        this.host = environment;
    }

    @Override
    public final String getSummary(Cursor cursor) {

        // Column 4 is AppMsg.preview in AppMsgListFragment's projection.
        return cursor.getString(4);
    }

    @Override
    public final String getPreview(Cursor cursor)
    {
        Context context = this.host.getContext();
        String status = cursor.getString(14);
        String extension = cursor.getString(13);
        String preview;

        if ("7".equals(status))
        {
            preview = !StringUtil.isEmpty(extension) ? extension
                    : context.getString(R.string.widget_question_expired);
        }
        else
        {
            String time = cursor.getString(15);
            Date now = new Date();
            // A null time is parsed as an empty string. If parsing yields null, the row is treated
            // as not expired and gets the no-answer text.
            Date endDate = TimeFormatUtil.parseGmtTime(time != null ? time : "");
            if (endDate != null && endDate.before(now))
            {
                preview = !StringUtil.isEmpty(extension) ? extension
                        : context.getString(R.string.widget_question_expired);
            }
            else
            {
                preview = context.getString(R.string.widget_question_naire_item_list_no_answer);
            }
        }

        return preview;
    }

    @Override
    public final String getContent(Object item)
    {
        return getPreview((Cursor)item);
    }

    @Override
    public final String getStatusText(Object item)
    {
        return ((Cursor)item).getString(4);
    }
}
