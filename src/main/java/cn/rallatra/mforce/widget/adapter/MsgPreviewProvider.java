/*
 * Reads message list text straight from cursor columns: the sender from column 11, the preview
 * from column 4 and the summary from column 12. An empty preview falls back to getServerName().
 * The summary goes through InteractionListFragment.appendStudentCount with this context and
 * showFrom flag. getContent and getStatusText take the row as a Cursor and return the preview and
 * summary. Child status, item status, sender name and hint are always 0 or null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * 消息列表
 */
public final class MsgPreviewProvider extends MessageDataHelper {

    private Context context;
    private boolean showFrom;

    public MsgPreviewProvider(Context context, String categoryKey, boolean showFrom) {
        super(categoryKey);
        this.context = context;
        this.showFrom = showFrom;
    }

    @Override
    public final String getSenderId(Cursor object) {
        return object.getString(11);
    }

    @Override
    public final int getChildStatus(Cursor object) {
        return 0;
    }

    @Override
    public final String getPreview(Cursor object) {
        String preview = object.getString(4);
        if (StringUtil.isEmpty(preview))
            preview = getServerName();
        return preview;
    }

    @Override
    public final String getContent(Object object) {
        return this.getPreview((Cursor) object);
    }

    @Override
    public final String getStatusText(Object object) {
        return this.getSummary((Cursor) object);
    }

    @Override
    public final String getSenderName(Cursor object) {
        return null;
    }

    @Override
    public final String getSummary(Cursor object) {
        String summary = object.getString(12);
        return InteractionListFragment.appendStudentCount(context, object, showFrom, summary);
    }

    @Override
    public final int getItemStatus(Object object) {
        return 0;
    }

    @Override
    public final String getItemHint(Object object) {
        return null;
    }

}
