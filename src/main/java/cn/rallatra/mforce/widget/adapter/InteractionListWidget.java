/*
 * Lists interaction messages for a contact in an expandable, sectioned list and opens a behavior
 * when a row is tapped. loadView reads contact_id from the host arguments. queryCursor then picks
 * a content URI, projection and selection arguments by user role, 13 or 1, and records isTeacher
 * and the blank-tips text that fillItemFromCursor uses. The label, header and section-key
 * providers are built lazily and cached in inherited fields; section keys come from
 * InteractionCategoryNamer. After each load the host gets tag 1004 with 0, and a child click
 * passes contact ids and the row's nickname to the configured behaviorId.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class InteractionListWidget extends ItemCategoryListFragment {
    /**
     * Column order matters: fillItemFromCursor reads by index, and the role-13 query appends
     * ContactRelation.info as index 12. AppMsg.localStatus appears twice, at 3 and 9.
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
            "unreadCount",
            "AppMsg.localStatus",
            "Contact.contactId",
            "Contact.name"
    };
    /**
     * Set only for role 13, where fillItemFromCursor merges relation info into nicknames.
     */
    private boolean isTeacher;
    /**
     * Fallback for rows with an empty AppMsg.preview; it comes from parentBlankTips for role 13
     * and from teacherBlankTips for role 1.
     */
    private String blankTips;
    private String contactId;
    /**
     * Only the role-13 query sets this; once set, every child click uses it instead of the row's
     * contact.
     */
    private String targetContactId;

    /**
     * Returns the teacherBlankTips property, or an empty string when the key is absent or its
     * value is null; getParentBlankTips does the same for parentBlankTips.
     */
    static String getTeacherBlankTips(WidgetNode property) {
        String blankTips = "";

        if (property.hasKey("teacherBlankTips")) {
            String value = property.getString("teacherBlankTips");
            blankTips = value != null ? value : "";
        }

        return blankTips;
    }

    static String getParentBlankTips(WidgetNode property) {
        String blankTips = "";

        if (property.hasKey("parentBlankTips")) {
            String value = property.getString("parentBlankTips");
            blankTips = value != null ? value : "";
        }

        return blankTips;
    }

    @Override
    protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
        // Each provider getter here builds its object on the first call and returns the cached
        // instance afterwards.
        if (itemFilter == null) {
            itemFilter = new DigitSliceFormatter();
        }

        return itemFilter;
    }

    @Override
    protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
        if (itemClickListener == null) {
            itemClickListener = new InteractionCategoryKeyResolver(this);
        }

        return itemClickListener;
    }

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> data) {
        if (groupAdapter == null) {
            groupAdapter = new InteractionCategoryNamer(this);
        }

        return groupAdapter;
    }

    @Override
    protected final boolean showsSendingTip() {
        return false;
    }

    @Override
    protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groupList) {
        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        // getCategoryHelper is cast to CategoryHelper, the type that createItemAdapter returns.
        return new InteractionListAdapter(this, context, groupList, (CategoryHelper) getCategoryHelper());
    }

    @Override
    protected final ReplyItemAdapter createItemAdapter() {
        return new CategoryHelper();
    }

    @Override
    protected final String[] getProjection() {
        return PROJECTION;
    }

    @Override
    public final Cursor queryCursor() {
        Cursor cursor = null;
        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        String appId = host.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        // Only roles 13 and 1 run a query; any other role returns a null cursor.
        int userRole = UserManager.getUserRole();

        if (userRole == 13) {
            isTeacher = true;
            targetContactId = contactId;
            blankTips = getParentBlankTips(getProperty());
            String infoColumnName = "ContactRelation.info";
            // The projection is copied and extended by one slot so the shared PROJECTION array
            // stays unchanged: 12 columns become 13, with ContactRelation.info last.
            String[] newProjection = new String[PROJECTION.length + 1];
            System.arraycopy(PROJECTION, 0, newProjection, 0, PROJECTION.length);
            newProjection[newProjection.length - 1] = infoColumnName;
            // The 21 values are passed as selection arguments with a null selection, so their
            // order is exactly what the provider receives. Both queries sort newest first.
            cursor = context.getContentResolver().query(ContactUris.contactParentTeacherAppMsgUri,
                    newProjection,
                    null,
                    new String[]{userId, userId, appId, userId, appId, targetContactId, userId,
                            appId, userId, appId, userId, appId, userId, appId, targetContactId,
                            userId, appId, userId, userId, targetContactId, userId,},
                    "AppMsg.lastModifyTimestamp DESC ");
        } else if (userRole == 1) {
            // Role 1 uses the plain projection and leaves targetContactId as it was, so clicks use
            // each row's contact unless a role-13 query set it earlier.
            isTeacher = false;
            blankTips = getTeacherBlankTips(getProperty());
            String[] projection = PROJECTION;
            cursor = context.getContentResolver().query(ContactUris.contactTeacherStudentAppMsgUri,
                    projection,
                    null,
                    new String[]{userId, appId, userId, appId, userId, contactId, userId,
                            appId, userId, userId, appId, userId, appId, userId, appId, userId,
                            contactId, userId, appId, userId, contactId},
                    "AppMsg.lastModifyTimestamp DESC ");
        }

        return cursor;
    }

    @Override
    protected final void fillItemFromCursor(Cursor cursor, ChatMessage item) {
        // Indexes follow PROJECTION: 2 is AppMsg.preview, used as the avatar, and 11 is
        // Contact.name. Below, the item's contactId gets AppMsg.msgId, content gets behaviorId,
        // summary gets Contact.contactId and url gets contentType.
        String avatar = cursor.getString(2);
        String nickname = cursor.getString(11);
        item.setContactId(cursor.getString(0));
        item.setType(cursor.getInt(3));
        item.setTimestamp(cursor.getLong(4));

        /**
         * 内容
         */
        item.setContent(cursor.getString(5));

        item.setSummary(cursor.getString(10));
        item.setUrl(cursor.getString(7));
        item.setUnreadCount(cursor.getInt(8));
        item.setStatus(cursor.getInt(9));
        // An empty preview is replaced by blankTips.
        item.setAvatar(StringUtil.isEmpty(avatar) ? blankTips : avatar);

        if (isTeacher) {
            // Index 12 exists only in the role-13 projection, which is also the only case that
            // sets isTeacher.
            String position = cursor.getString(12);

            if (!StringUtil.isEmpty(position)) {
                WidgetEnvironment host = getHost();
                Context context = host.getContext();
                // The name and relation info are combined through the
                // interaction_item_list_teacher_position string.
                nickname = context.getString(R.string.interaction_item_list_teacher_position,
                        nickname, position);
            }
        }

        item.setNickname(nickname);
    }

    @Override
    protected final boolean showOptionsDialog() {
        return false;
    }

    @Override
    protected final boolean hasHeaderPull() {
        return false;
    }

    @Override
    protected final boolean dismissProgress() {
        return false;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, parent);
            WidgetEnvironment host = getHost();
            Bundle arguments = host.getArguments();

            // Without the key, contactId stays null for the queries.
            if (arguments != null && arguments.containsKey("contact_id")) {
                contactId = arguments.getString("contact_id");
            }
        }

        return convertView;
    }

    @Override
    public final void onDataLoaded(Loader<ArrayList<ChatGroup>> loader, ArrayList<ChatGroup> data) {
        super.onDataLoaded(loader, data);
        WidgetEnvironment host = getHost();
        // After the base class handles the data, the host receives tag 1004 with 0.
        host.sendMessage(this, 1004, Integer.valueOf(0));
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListview, View perview, int groupPosition,
                                int childPosition, long id) {
        // If the row lookup gives null, contact_id may be null and the row extras are skipped.
        ChatMessage item = (ChatMessage) getAdapter().getChild(groupPosition, childPosition);
        WidgetEnvironment host = getHost();
        String appId = host.getAppId();
        String msgId = host.getMsgId();
        WidgetNode property = getProperty();
        String behaviorId = null;

        if (property.hasKey("behaviorId")) {
            behaviorId = property.getString("behaviorId");
        }

        String contactId = null;

        // The role-13 target contact wins; otherwise the row's summary, which holds
        // Contact.contactId, is used.
        if (StringUtil.isEmpty(targetContactId)) {
            if (item != null) {
                contactId = item.getSummary();
            }
        } else {
            contactId = targetContactId;
        }

        Bundle arguments = new Bundle();
        arguments.putString("contact_id", contactId);

        if (item != null) {
            // parent_contact_id is always the row's own contact, even when contact_id holds the
            // target contact.
            arguments.putString("parent_contact_id", item.getSummary());
            arguments.putString("caption_title", item.getNickname());
        }

        WidgetHelper.openBehavior(host, appId, msgId, behaviorId, arguments);
        // Returning false leaves the click reported as not handled.
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Raw loader callback that forwards to onDataLoaded through an unchecked cast.
        onDataLoaded(loader, (ArrayList) data);
    }
}
