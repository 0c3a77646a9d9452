/*
 * Adapts ChatMessage fields to the item-adapter interface. The Object overrides cast the item and
 * forward to typed getters, so subclasses change a row's text by overriding those getters. The
 * mapping follows position rather than name: for example, content comes from getAvatar(), reply
 * count from getUnreadCount() and the row id from the timestamp.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.ui.ContactInfo2;

public class ItemDataAdapter extends PickerItemAdapter {

    public int getPriority(ChatMessage message) {
        return message.getUnreadCount();
    }

    public long getTime(ChatMessage message) {
        return message.getTimestamp();
    }

    public String getSummary(ChatMessage message) {
        return message.getAvatar();
    }

    public String getSubtitle(ChatMessage message) {
        return message.getNickname();
    }

    public int getStatus(ChatMessage message) {
        return message.getStatus();
    }

    public int getLevel(ChatMessage message) {
        return message.getType();
    }

    /**
     * Looks up a template by the message's sender-name value and returns its name. The result is
     * null when that value is empty or no template is found.
     */
    public String getCategoryName(ChatMessage message) {
        String visibility = null;
        String id = message.getSenderName();
        if (!StringUtil.isEmpty(id)) {
            ContactInfo2 categoryInfo = findTemplate(id);
            if (categoryInfo != null) {
                visibility = categoryInfo.getName();
            }
        }
        return visibility;
    }

    public void refreshData() {
    }

    public int getCount(ChatMessage message) {
        return message.getScore();
    }

    /**
     * Called by ItemGroupAdapter.notifyDataSetChanged before the list is notified; empty here.
     */
    public void onDataChanged() {
    }

    /**
     * Each Object override casts to ChatMessage, so any other item type throws ClassCastException.
     */
    @Override
    public final String getItemKey(Object item) {
        return ((ChatMessage) item).getContactId();
    }

    /**
     * The timestamp doubles as the row id, so two messages with the same time share an id.
     */
    @Override
    public long getItemId(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getTime(message);
    }

    @Override
    public String getStatusText(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getCategoryName(message);
    }

    @Override
    public String getSubtitle(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getSubtitle(message);
    }

    @Override
    public String getContent(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getSummary(message);
    }

    @Override
    public int getReplyCount(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getPriority(message);
    }

    /**
     * Not an override, unlike its neighbours; it reads the message score.
     */
    public int getItemCount(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getCount(message);
    }

    /**
     * Final: the replier is always the message summary, and subclasses cannot change that.
     */
    @Override
    public final String getReplyBy(Object item) {
        return ((ChatMessage) item).getSummary();
    }

    @Override
    public int getItemState(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getStatus(message);
    }

    /**
     * Returns the message type via getLevel, while getItemState returns the status.
     */
    @Override
    public int getItemStatus(Object item) {
        ChatMessage message = (ChatMessage) item;
        return getLevel(message);
    }

    @Override
    public final String getServerName() {
        return null;
    }
}
