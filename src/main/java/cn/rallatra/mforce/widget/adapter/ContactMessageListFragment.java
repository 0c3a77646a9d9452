/*
 * Message list for a single contact. When its view is first built, it reads the contact id from
 * the host arguments and the behavior id from its property. It then queries the current user's
 * messages with that contact in the host app. When an item action is allowed, it opens a behavior
 * for the tapped message, passing the user of the last clicked row as the contact.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactMessageListFragment extends MessageListFragment {

    /**
     * Column order matters here: onItemClick reads index 8, which is AppMsg.fromUserId, and
     * loadCursor queries with this same array.
     */
    protected static final String[] PROJECTION = new String[]{
            "AppMsg._id AS _id",
            "AppMsg.msgId",
            "AppMsg.parentMsgId",
            "AppMsg.summary",
            "AppMsg.preview",
            "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId",
            "AppMsg.fromUserId",
            "AppMsg.contentType",
    };

    @Override
    protected final String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected final ReplyItemAdapter createDataHelper() {
        return new ContactMessageCallbacks(this);
    }

    private String contactId;

    private String behaviorId;

    @Override
    public final Cursor loadCursor(ContactLoaderCallbacks listener) {
        WidgetEnvironment host = getHost();
        String appId = host.getAppId();
        return MessageQueries.queryAppMsgsByUserAndApp(host.getContext(), appId,
                UserInfo.getInstance().getUserId(), contactId, PROJECTION);
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final boolean showOptionsDialog() {
        return false;
    }

    @Override
    protected final boolean dismissProgress() {
        return false;
    }

    /**
     * contact_id and behaviorId are read only when the view is first created, before the
     * superclass builds it; until then contactId is null in loadCursor.
     */
    @Override
    protected final View loadView(View v, LayoutInflater inflater,
                                  ViewGroup parent) {
        if (v == null) {
            Bundle args = getHost().getArguments();
            if (args != null) {
                contactId = args.getString("contact_id");
            }
            behaviorId = WidgetHelper.getStringProperty(getProperty(), "behaviorId");
            v = super.loadView(v, inflater, parent);
        }
        return v;
    }

    private String selectedUserId;

    /**
     * Acts only when canResend accepts the row. The configured behaviorId takes priority; when it
     * is empty, the sender id is used as the behavior to open. The user of the last clicked row is
     * passed as contact_id.
     */
    @Override
    protected final void handleItemAction(AdapterView<?> parent, int position,
                                          String msgId, String fromUserId, int status) {
        if (canResend(msgId, fromUserId, status)) {
            WidgetEnvironment host = getHost();
            String appId = host.getAppId();
            Bundle args = new Bundle();
            args.putString("contact_id", selectedUserId);
            WidgetHelper.openBehavior(host, appId, msgId,
                    !StringUtil.isEmpty(behaviorId) ? behaviorId : fromUserId, args);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // Stored before calling super, so any handling that follows within the click sees this
        // row's sender.
        selectedUserId = cursor.getString(8);
        super.onItemClick(parent, view, position, id);
    }
}
