/*
 * Reads message-list rows from a cursor by fixed column index. Each generic item method casts its
 * Object argument to Cursor and delegates to a column getter, so any other item type fails with
 * ClassCastException. The sender name resolves a user id column through findTemplate. The level
 * comes from the attached fragment when one has been set.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.ContactInfo2;

public class MessageDataHelper extends PickerItemAdapter {
    private MessageListFragment fragment;
    /**
     * Returned as the server name; the no-argument constructor leaves it null.
     */
    private String category;

    public MessageDataHelper() {
    }

    public MessageDataHelper(String category) {
        this.category = category;
    }

    public static long getTimestamp(Cursor cursor) {
        // Column 6 also serves as the item id in getItemId, so two rows with equal timestamps get
        // the same id.
        return cursor.getLong(6);
    }

    public int getChildStatus(Cursor cursor) {
        return cursor.getInt(11);
    }

    @Override
    public final String getServerName() {
        return this.category;
    }

    public final void setFragment(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    public String getSummary(Cursor cursor) {
        return cursor.getString(3);
    }

    public int getContentType(Cursor cursor) {
        return cursor.getInt(10);
    }

    @Override
    public String getReplyBy(Object item) {
        Cursor cursor = (Cursor) item;
        return this.getSenderName(cursor);
    }

    @Override
    public int getReplyCount(Object item) {
        Cursor cursor = (Cursor) item;
        // The reply count is simply the int in column 10, the same value getContentType returns.
        return this.getContentType(cursor);
    }

    public String getSenderName(Cursor cursor) {
        String senderName = null;
        // An empty or null id in column 12, or no matching contact, makes the sender name null.
        String childUserId = cursor.getString(12);
        if (!StringUtil.isEmpty(childUserId)) {
            ContactInfo2 contact = this.findTemplate(childUserId);
            if (contact != null) {
                senderName = contact.getName();
            }
        }
        return senderName;
    }

    public String getPreview(Cursor cursor) {
        return cursor.getString(4);
    }

    @Override
    public final String getSubtitle(Object item) {
        Cursor cursor = (Cursor) item;
        return cursor.getString(9);
    }

    public int getLocalStatus(Cursor cursor) {
        return cursor.getInt(5);
    }

    @Override
    public String getContent(Object item) {
        Cursor cursor = (Cursor) item;
        return this.getPreview(cursor);
    }

    public int getOrderedContentType(Cursor cursor) {
        // Until setFragment is called, the level falls back to the superclass level for this
        // cursor.
        return this.fragment != null ? this.fragment.getUnreadCount(cursor) : super.getLevel(cursor);
    }

    @Override
    public String getStatusText(Object item) {
        Cursor cursor = (Cursor) item;
        return this.getSummary(cursor);
    }

    @Override
    public int getLevel(Object item) {
        Cursor cursor = (Cursor) item;
        return this.getOrderedContentType(cursor);
    }

    public String getSenderId(Cursor cursor) {
        return cursor.getString(8);
    }

    @Override
    public String getItemKey(Object item) {
        Cursor cursor = (Cursor) item;
        // The item key is the sender id string from column 8.
        return this.getSenderId(cursor);
    }

    @Override
    public final long getItemId(Object item) {
        Cursor cursor = (Cursor) item;
        return getTimestamp(cursor);
    }

    @Override
    public int getItemState(Object item) {
        Cursor cursor = (Cursor) item;
        // Item state reads column 11, while item status reads column 5.
        return this.getChildStatus(cursor);
    }

    @Override
    public int getItemStatus(Object item) {
        Cursor cursor = (Cursor) item;
        return this.getLocalStatus(cursor);
    }
}
