/*
 * Lists the root app messages for the current app and user, newest first by lastModifyTimestamp,
 * and hands each row to AppMsgCursorAdapter for display.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

@Deprecated
public class AppMsgListFragment extends MessageListFragment
{
    /**
     * Order matters: AppMsgCursorAdapter reads entries by position (4 preview, 13 extension, 14
     * status, 15 time), so inserting or reordering entries changes what each row shows.
     */
    protected static final String[] projection = { "AppMsg._id AS _id", "AppMsg.msgId", "AppMsg.parentMsgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus", "AppMsg.lastModifyTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType", "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId", "AppMsg.extension", "AppMsg.status", "MsgTime.time" };

    @Override
    protected final String[] getProjection()
    {
        return projection;
    }

    @Override
    protected final boolean dismissProgress()
    {
        return false;
    }

    @Override
    protected final ReplyItemAdapter createDataHelper()
    {
        return new AppMsgCursorAdapter(this, getHost());
    }

    @Override
    public final Cursor loadCursor(ContactLoaderCallbacks callbacks)
    {
        WidgetEnvironment environment = getHost();
        Context context = environment.getContext();
        String appId = environment.getAppId();
        environment.getMsgId();
        return MessageQueries.queryRootMsgsWithMsgTime(context, projection, appId, UserInfo.getInstance().getUserId(), "AppMsg.lastModifyTimestamp DESC");
    }
}
