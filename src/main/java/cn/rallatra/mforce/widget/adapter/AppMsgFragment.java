/*
 * Lists app messages from MessageQueries.queryStartedMsgsForUnread, optionally narrowed to one
 * contact. The contact id is read from the host arguments when the view is first created. The
 * query uses PROJECTION6 with the filter and sort order, and rows are bound through
 * AppMsgCursorAdapter3, with AppMsgCursorHelper supplying their text. Each loaded cursor also
 * feeds the unread count, and neither a footer nor a pull header is shown.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class AppMsgFragment extends MessageListFragment {

    /**
     * Column order matters: AppMsgCursorAdapter3 reads indexes 13 to 15 (AppMsg.status,
     * AppMsg.extension, MsgTime.time), so inserting a column before them shifts what it reads.
     */
    protected static final String[] PROJECTION6 = new String[] {
            " DISTINCT AppMsg._id AS _id",
            "AppMsg.msgId",
            "AppMsg.parentMsgId",
            "AppMsg.summary",
            "AppMsg.preview",
            "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId",

            "AppMsg.fromUserId",
            "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount",

            "Child.localStatus", "Child.fromUserId",
            "AppMsg.status",
            "AppMsg.extension",
            "MsgTime.time",
    };

    /**
     * Stays null until loadView finds contact_id in the host arguments, and is passed to the query
     * as it stands.
     */
    private String contactId;

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final String[] getProjection() {
        return PROJECTION6;
    }

    @Override
    protected final ReplyItemAdapter createDataHelper() {
        return new AppMsgCursorHelper(this);
    }

    @Override
    public final Cursor loadCursor(ContactLoaderCallbacks loader) {
        WidgetEnvironment host = getHost();
        String appId = host.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        // The fixed "to" argument and the current user's id are passed along with the contact id,
        // which may be null.
        return MessageQueries.queryStartedMsgsForUnread(host.getContext(), PROJECTION6,
                appId, getFilter(), getSortOrder(), userId, "to", contactId);
    }

    @Override
    protected final CursorAdapter createCursorAdapter(Cursor cursor) {
        WidgetEnvironment host = getHost();
        return new AppMsgCursorAdapter3(this, host.getContext(), cursor, getDataHelper());
    }

    @Override
    protected final View loadView(View v, LayoutInflater inflater,
                                  ViewGroup container) {
        if(v == null){
            v = super.loadView(v, inflater, container);
            Bundle args = getHost().getArguments();
            // Read after the base view is built and only on first creation, so a recycled view
            // keeps the value read earlier.
            if(args != null && args.containsKey("contact_id")){
                contactId = args.getString("contact_id");
            }
        }
        return v;
    }

    @Override
    public final void onCursorLoaded(ContactLoaderCallbacks loader, Cursor cursor) {
        // The base handling runs first, and then countUnread is given the same cursor.
        super.onCursorLoaded(loader, cursor);
        countUnread(cursor);
    }

    @Override
    protected final boolean hasPullHeader() {
        return false;
    }
}
