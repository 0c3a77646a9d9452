/*
 * Configures a category list of AppMsg rows: it supplies the query columns and plugs in the item
 * adapter, label, header and key providers that the base ItemCategoryListFragment asks for. Each
 * cursor row is read by the base class first; then columns 13 and 14 fill the sort key and the raw
 * payload. TodayCategoryResolver and WorkTimeAdapter read those two values later.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class AppMsgListFragment5 extends ItemCategoryListFragment {
    /**
     * Order matters because fillItemFromCursor reads by position: index 13 must stay
     * createTimestamp and index 14 AppMsgData.data. Inserting a column before them shifts both
     * reads.
     */
    protected static final String[] projectionColumns = new String[]{
            "AppMsg.msgId",
            "AppMsg.summary",
            "AppMsg.preview",
            "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId",
            "AppMsg.fromUserId",
            "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount",
            "Child.localStatus",
            "Child.fromUserId",
            "AppMsg.importance",
            "AppMsg.status",
            "AppMsg.createTimestamp",
            "AppMsgData.data",
    };

    @Override
    protected final ReplyItemAdapter createItemAdapter() {
        WidgetEnvironment host = getHost();
        // WorkTimeAdapter builds each row's text from the payload stored by fillItemFromCursor.
        return new WorkTimeAdapter(this, host.getContext());
    }

    @Override
    protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
        return new ShortCodeResolver(this);
    }

    @Override
    protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
        return new CategoryResolver(this);
    }

    @Override
    protected final String[] getProjection() {
        return projectionColumns;
    }

    @Override
    protected final boolean isFilterEnabled() {
        // Always true for this list.
        return true;
    }

    @Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> categories) {
        Context context = getHost().getContext();
        // Buckets rows into today, this week or earlier, using the sort key set in
        // fillItemFromCursor.
        CategoryKeyResolver2 resolver = new TodayCategoryResolver(this, context);
        return resolver;
    }

    @Override
    protected final void fillItemFromCursor(Cursor cursor, ChatMessage msg) {
        // The base call fills the shared fields first; the two setters below then add the values
        // only this list needs.
        super.fillItemFromCursor(cursor, msg);
        // createTimestamp; TodayCategoryResolver passes this value to parseGmtTime.
        msg.setSortKey(cursor.getLong(13));
        String content = cursor.getString(14);
        // The AppMsgData payload is kept in the sender-type field, where WorkTimeAdapter parses it
        // as a message.
        msg.setSenderType(content);
    }
}
