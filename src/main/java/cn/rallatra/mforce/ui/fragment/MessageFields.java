/*
 * Adapts the PickerItemAdapter item slots to message-specific field getters. A subclass only has
 * to say how each field comes out of a row of type T.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;

public abstract class MessageFields<T> extends PickerItemAdapter<T> {
    public abstract String getMsgId(T object);

    public abstract String getBehaviorId(T object);

    // ---- the row fields a message list reads; the item adapter slots below hand on to them ----

    public abstract String getPreview(T object);

    public abstract String getSummary(T object);

    public abstract int getUnreadCount(T object);

    public abstract int getChildStatus(T object);

    public abstract int getLocalStatus(T object);

    public abstract String getSenderName(T object);

    public abstract long getTimestamp(T object);

    public abstract String getFromUserId(T object);

    public abstract String getSectionName();

    public abstract String getContentType(T object);

    @Override
    public String getItemKey(T item) {
        return getFromUserId(item);
    }

    @Override
    public long getItemId(T item) {
        // The timestamp serves as the item id, so two rows with the same timestamp get the same
        // id.
        return getTimestamp(item);
    }

    @Override
    public int getItemState(T item) {
        // The item state is the child message's status, while getItemStatus below is the message's
        // own local status.
        return getChildStatus(item);
    }

    @Override
    public int getItemStatus(T item) {
        return getLocalStatus(item);
    }

    @Override
    public int getReplyCount(T item) {
        // The reply count slot shows the unread count.
        return getUnreadCount(item);
    }

    @Override
    public String getStatusText(T item) {
        return getSummary(item);
    }

    @Override
    public String getSubtitle(T item) {
        return getContentType(item);
    }

    @Override
    public String getContent(T item) {
        return getPreview(item);
    }

    @Override
    public String getServerName() {
        return getSectionName();
    }

    @Override
    public String getReplyBy(T item) {
        return getSenderName(item);
    }
}
