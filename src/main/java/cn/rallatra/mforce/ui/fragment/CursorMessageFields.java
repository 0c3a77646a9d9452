/*
 * Reads one message row from a Cursor built with FormItemBaseTwo.PROJECTION, taking each field
 * from a fixed column index, for example 1 for msgId and 5 for the timestamp. The list level comes
 * from two pieces of state that callers set beforehand: the pinned flag and the account.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.CategorySelectionState;
import cn.rallatra.mforce.ui.ContactInfo2;

public final class CursorMessageFields extends MessageFields<Cursor> {
    private boolean pinned;
    private CategorySelectionState account;

    @Override
    public final String getPreview(Cursor data) {
        return data.getString(3);
    }

    @Override
    public final String getMsgId(Cursor data) {
        return data.getString(1);
    }

    @Override
    public final String getSummary(Cursor data) {
        return data.getString(2);
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public final int getUnreadCount(Cursor data) {
        return data.getInt(9);
    }

    @Override
    public final int getChildStatus(Cursor data) {
        return data.getInt(10);
    }

    public final void setAccount(CategorySelectionState account) {
        this.account = account;
    }

    @Override
    public final int getLocalStatus(Cursor data) {
        return data.getInt(4);
    }

    @Override
    public final int getLevel(Cursor data) {
        // A pinned row is always level 1. Otherwise the account, when set, picks the level from
        // the msgId in column 1. Without an account the superclass decides. For example,
        // pinned=false with account=null falls through to super.getLevel.
        return !pinned ? (account != null ? account.statusOf(data.getString(1)) : super.getLevel(data)) : 1;
    }

    @Override
    public final String getSenderName(Cursor data) {
        // Column 11 is the Child.fromUserId column. The name is looked up through findTemplate,
        // and the method returns null when the id is empty or no match is found.
        String userId = data.getString(11);
        if (!StringUtil.isEmpty(userId)) {
            ContactInfo2 human = findTemplate(userId);
            if (human != null) {
                return human.getName();
            }
        }
        return null;
    }

    @Override
    public final long getTimestamp(Cursor data) {
        return data.getLong(5);
    }

    @Override
    public final String getBehaviorId(Cursor data) {
        return data.getString(6);
    }

    @Override
    public final String getFromUserId(Cursor data) {
        return data.getString(7);
    }

    @Override
    public final String getSectionName() {
        // There are no section headers, so getServerName in MessageFields also yields null.
        return null;
    }

    @Override
    public final String getContentType(Cursor data) {
        return data.getString(8);
    }
}
