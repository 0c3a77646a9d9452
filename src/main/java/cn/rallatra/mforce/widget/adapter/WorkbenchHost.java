package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

/**
 * Workbench list ("itemWorkbenchList" with category TRUE): the current user's messages grouped by
 * their scheduled time into important, this week, next week, coming and closed sections
 * (CategoryCodeMapper, DigitKeyExtractor and WeekItemTitleFormatter).
 */
public class WorkbenchHost extends ItemCategoryListFragment {

    /**
     * fillItemFromCursor reads these columns by index. Index 4 is a constant 0 and is never read.
     */
    protected static final String[] PROJECTION_COLUMNS = new String[] { "AppMsg.msgId",
            "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus", "0",
            "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId", "AppMsg.status",
            "MsgTime.time", "AppMsg.importance", "AppMsg.createTimestamp", };

    @Override
    protected final ReplyItemAdapter createItemAdapter() {
        // Rows show the scheduled time kept in the attachment.
        return new ItemTimeProvider(getHost().getContext());
    }

    @Override
    protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
        return new DigitKeyExtractor(this);
    }

    @Override
    protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
        return new CategoryCodeMapper(this);
    }

    @Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> items) {
        return new WeekItemTitleFormatter(this, getHost().getContext());
    }

    @Override
    protected final String[] getProjection() {
        return PROJECTION_COLUMNS;
    }

    /**
     * Messages the current user is a member of or sent, earliest scheduled time first.
     */
    @Override
    public final Cursor queryCursor() {
        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        String userId = UserInfo.getInstance().getUserId();
        // userId is passed twice: once to match membership and once to match the sender.
        return MessageQueries.queryMsgsByMemberOrFrom(context, PROJECTION_COLUMNS, host.getAppId(),
                userId, userId, "MsgTime.time ASC");
    }

    @Override
    protected final void fillItemFromCursor(Cursor cursor, ChatMessage item) {
        // Same column mapping as ContactMessageFragment2; MsgTime.time goes into attachment, which
        // WeekItemTitleFormatter parses to pick the week section.
        item.setContactId(cursor.getString(0));
        // Column 1, the summary, fills both the nickname and the title.
        item.setNickname(cursor.getString(1));
        item.setTitle(cursor.getString(1));
        item.setAvatar(cursor.getString(2));
        // Column 3, AppMsg.localStatus, becomes the item type, while column 9, Child.localStatus,
        // becomes the status.
        item.setType(cursor.getInt(3));
        item.setContent(cursor.getString(5));
        item.setSummary(cursor.getString(6));
        item.setUrl(cursor.getString(7));
        // Column 8 is read through the "unreadCount" alias of Statictics.
        item.setUnreadCount(cursor.getInt(8));
        item.setStatus(cursor.getInt(9));
        item.setSenderName(cursor.getString(10));
        item.setMediaType(cursor.getString(11));
        item.setAttachment(cursor.getString(12));
        // Column 13, importance, is stored as the sender avatar. Column 14, createTimestamp, is
        // stored as the timestamp.
        item.setSenderAvatar(cursor.getString(13));
        item.setTimestamp(cursor.getLong(14));
    }
}
