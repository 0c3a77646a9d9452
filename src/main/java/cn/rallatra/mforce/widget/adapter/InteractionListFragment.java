/*
 * Configures a message-list fragment as a timeline of per-contact messages for the current app,
 * with no footer, pull header, sending tip or options dialog. On first creation, loadView checks
 * once whether the user role is 1. That choice sets the blank-tips text handed to the data helper
 * and decides whether the query carries a student count column. loadCursor then queries one of two
 * content URIs with that projection, newest first, and createCursorAdapter wraps the result in an
 * InteractionCursorAdapter. Tapping a row opens the configured behavior and passes on the row's
 * contact id and display name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class InteractionListFragment extends MessageListFragment {

    private String groupType;

    private boolean withStudentCount;

    /**
     * Columns are read by position: index 11 is Contact.contactId and index 12 is Contact.name,
     * both used in onItemClick.
     */
    protected static final String[] baseColumns = {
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
            "unreadCount",
            "Contact.contactId",
            "Contact.name", };

    /**
     * The same columns as baseColumns plus studentCount at index 13, which appendStudentCount
     * reads; this projection is used only when withStudentCount is true.
     */
    protected static final String[] columnsWithCount = {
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
            "unreadCount",
            "Contact.contactId",
            "Contact.name",
            "studentCount" };

    @Override
    protected final boolean isTimeline()
    {
        return true;
    }

    @Override
    protected final boolean showsSendingTip()
    {
        return false;
    }

    @Override
    protected final boolean hasFooter()
    {
        return false;
    }

    @Override
    protected final boolean hasHeaderPull()
    {
        return false;
    }

    @Override
    protected final boolean showOptionsDialog()
    {
        return false;
    }

    @Override
    protected final String[] getProjection()
    {
        // withStudentCount is set only in loadView; until then it is false, so this returns
        // baseColumns.
        return withStudentCount ? columnsWithCount : baseColumns;
    }

    @Override
    protected final boolean dismissProgress()
    {
        return false;
    }

    @Override
    protected final ReplyItemAdapter createDataHelper()
    {
        return new MsgPreviewProvider(
                getHost().getContext(),
                groupType, withStudentCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);

        WidgetEnvironment environment = getHost();

        WidgetNode property = getProperty();
        // behaviorId is null when the widget property lacks the key, and it is passed to
        // openBehavior as is.
        String behaviorId = property.hasKey("behaviorId") ? property.getString("behaviorId") : null;

        String appId = environment.getAppId();
        String msgId = environment.getMsgId();
        // Indices 11 and 12 match Contact.contactId and Contact.name in both projections.
        String contactId = cursor.getString(11);
        String contactName = cursor.getString(12);
        contactName = appendStudentCount(environment.getContext(), cursor, withStudentCount, contactName);

        // The opened behavior receives the contact under the keys contact_id and caption_title.
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("caption_title", contactName);

        WidgetHelper.openBehavior(environment,
                appId,
                msgId,
                behaviorId,
                args);
    }

    /**
     * Returns the name unchanged unless student counts are on and column 13 holds a positive
     * count. In that case the name and the count are formatted through a string resource. For
     * example, a count of 0 leaves the name as it is, while a count of 3 gives the resource text
     * filled with the name and 3.
     */
    static String appendStudentCount(Context context, Cursor cursor, boolean withStudentCount, String contactName) {

        if (withStudentCount) {

            int studentCount = cursor.getInt(13);
            if (studentCount > 0) {

                String format = context.getResources().getString(
                        R.string.multiple_interaction_item_list_student_count,
                        contactName, studentCount);
                contactName = format;
            }
        }
        return contactName;
    }

    @Override
    public final Cursor loadCursor(ContactLoaderCallbacks callbacks) {
        WidgetEnvironment environment = getHost();

        String appId = environment.getAppId();
        String userId = UserInfo.getInstance().getUserId();

        Context context = environment.getContext();
        String[] projection = getProjection();

        Cursor cursor;

        // The selection is null, so the provider behind each URI consumes these arguments by
        // position; their order and count must match what it builds for that URI.
        if (withStudentCount) {
            cursor = context.getContentResolver().query(
                    ContactUris.contactTeacherClassAppMsgUri,
                    projection,
                    null,
                    new String[] {
                            appId, userId, userId, userId, userId, userId, appId,
                            userId, "cc", userId, userId, userId, appId, userId,
                            appId, userId, userId, userId, userId, userId, appId,
                            userId, "cc", userId, userId, userId, userId, userId,
                            userId, userId, userId, userId, appId, userId, userId,
                            userId, userId, userId, appId, userId, "cc", userId, userId,
                            userId },
                    "AppMsg.lastModifyTimestamp DESC "
                    );
        } else {

            cursor = context
                    .getContentResolver()
                    .query(
                            ContactUris.contactParentStudentAppMsgUri,
                            projection,
                            null,
                            new String[] {
                                    appId, userId, userId, userId, appId, userId, "cc",
                                    userId, appId, userId, appId, userId, userId, userId,
                                    appId, userId, "cc", appId, userId, userId, userId,
                                    appId, userId, "cc", userId, userId },
                            "AppMsg.lastModifyTimestamp DESC ");
        }
        // The resolver can return null here, and a null cursor is returned to the caller
        // unchanged.
        return cursor;
    }

    @Override
    protected final CursorAdapter createCursorAdapter(Cursor cursor) {
        // The data helper passed here is what InteractionCursorAdapter asks for each row's reply
        // count.
        return new InteractionCursorAdapter(getHost().getContext(),
                cursor,
                getDataHelper());
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        // Later calls with an existing view reuse it and keep the role and tips chosen on the
        // first call.
        if (convertView == null) {
            Context context = getHost().getContext();
            String userId = UserInfo.getInstance().getUserId();

            // Role and blank tips are fixed at first creation and set before super.loadView runs.
            // getProjection and createDataHelper read them.
            withStudentCount = UserManager.getUserRole() == 1;
            if (withStudentCount) {
                groupType = InteractionListWidget.getTeacherBlankTips(getProperty());
            } else {
                groupType = InteractionListWidget.getParentBlankTips(getProperty());
            }

            convertView = super.loadView(convertView, inflater, parent);
        }
        return convertView;
    }
}
