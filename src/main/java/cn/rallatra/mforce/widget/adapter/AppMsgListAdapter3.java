/*
 * Lists the root messages of the current app for the current user, newest first by
 * lastModifyTimestamp, and supplies the section providers that group them. Rows are read with
 * PROJECTION. fillItemFromCursor copies the extension column into the message's extra and the time
 * column into its attachment, and AppMsgCategoryProvider2 and AppMsgTextProvider later parse that
 * attachment. Those two providers share the dateCache held here. onStart drops the cache together
 * with the cached text provider, so both are rebuilt.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class AppMsgListAdapter3 extends ItemCategoryListFragment {
	/**
	 * Columns are read by index, so the order matters: position 13 is AppMsg.extension and 14 is
	 * MsgTime.time, both used in fillItemFromCursor.
	 */
	protected static final String[] PROJECTION = {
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
        "AppMsg.extension",
        "MsgTime.time",
    };
	private AppMsgTextProvider statusFormatter;
    /**
     * Package-visible so the category and text providers can fill it; each key is a contact id
     * joined to its time string. The providers create it lazily, and onStart discards it.
     */
    HashMap<String, Date> dateCache;
	@Override
	protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
		return new StatusLetterProvider(this);
	}
	
	@Override
	protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
		return new ItemCategoryByStatusProvider(this);
	}
	
	@Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> list) {
		// A new provider is made for each list, so its one-time unanswered lookup runs again for
		// every list passed in.
		return new AppMsgCategoryProvider2(this, getHost(), list);
    }
	
	@Override
    protected final void fillItemFromCursor(android.database.Cursor cursor, ChatMessage message) {
        super.fillItemFromCursor(cursor, message);
        message.setExtra(cursor.getString(13));
        message.setAttachment(cursor.getString(14));
    }
	
	@Override
    protected final boolean isFormattedPreview() {
        return true;
    }
	
	@Override
    protected final cn.rallatra.mforce.widget.adapter.ReplyItemAdapter createItemAdapter() {
        // Created once and reused until onStart clears it.
        if (statusFormatter == null)
            statusFormatter = new AppMsgTextProvider(this, getHost());

        return statusFormatter;
    }
	
	@Override
    public final Cursor queryCursor() {
		WidgetEnvironment env = getHost();
		env.getMsgId();
        return MessageQueries.queryRootMsgsWithMsgTime(env.getContext(), PROJECTION, env.getAppId(), UserInfo.getInstance().getUserId(),
                "AppMsg.lastModifyTimestamp DESC");
    }
	
	@Override
	protected final String[] getProjection() {
		return PROJECTION;
	}
	@Override
    protected final void onStart() {
        super.onStart();
        // Clearing here makes parsed times and the text provider start fresh on each start.
        if (dateCache != null) {
            dateCache.clear();
            dateCache = null;
        }
        if (statusFormatter != null)
            statusFormatter = null;
    }
}
