package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

/**
 * Rows of MessageCenterFragment, bound from ConversationCursorLoader.PROJECTION: contact icon and
 * name, the last message text, its time and send status, and the session's unread count.
 */
final class ConversationListAdapter extends CursorAdapter {
    /**
     * These indexes must follow the column order of ConversationCursorLoader.PROJECTION; columns
     * 0, 7, 10 and 11 are not read here.
     */
    static final int COL_CONTACT_ID = 1;
    static final int COL_TIMESTAMP = 2;
    static final int COL_NEW_COUNT = 3;
    static final int COL_NAME = 4;
    static final int COL_TYPE = 5;
    static final int COL_AVATAR = 6;
    static final int COL_TEXT = 8;
    static final int COL_REMOTE_TIME = 9;
    static final int COL_STATUS = 12;

    private final LayoutInflater inflater;
    private int unreadCount;

    ConversationListAdapter(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sum of the unread counts of the current cursor's sessions.
     */
    final int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Sums the unread counts on every swap, so getUnreadCount is ready before the title
        // refreshes. A null or closed cursor gives 0.
        int count = 0;
        if (newCursor != null && !newCursor.isClosed()) {
            // The position is saved and restored so the walk leaves the cursor where it was; a
            // fresh cursor sits at -1, before the first row.
            int pos = newCursor.getPosition();
            if (newCursor.moveToFirst()) {
                do {
                    count += newCursor.getInt(COL_NEW_COUNT);
                } while (newCursor.moveToNext());
            }
            newCursor.moveToPosition(pos);
        }
        unreadCount = count;
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.message_center_list_item_normal, parent, false);
        MessageViewHolder3 holder = new MessageViewHolder3();
        MessageViewHolder3.bindViews(view, holder);
        holder.activityView = (android.widget.TextView) view.findViewById(R.id.activity);
        holder.extTitleView = (android.widget.TextView) view.findViewById(R.id.ext_title);
        holder.container = view.findViewById(R.id.container);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageViewHolder3 holder = (MessageViewHolder3) view.getTag();
        String contactId = cursor.getString(COL_CONTACT_ID);
        holder.icon.setIconByType(ContactManager.parseIntOrOne(cursor.getString(COL_TYPE)), contactId,
                cursor.getString(COL_AVATAR));

        String name = cursor.getString(COL_NAME);
        // With no name, the contact id shows; with neither, empty text.
        holder.title.setText(!StringUtil.isEmpty(name) ? name : (contactId != null ? contactId : ""));

        String text = cursor.getString(COL_TEXT);
        holder.content.setText(text != null ? text : "");

        // The remote time of the last message wins; the session's own time stands in for it.
        long time = cursor.isNull(COL_REMOTE_TIME) ? cursor.getLong(COL_TIMESTAMP) : cursor.getLong(COL_REMOTE_TIME);
        // A time of 0 or less shows no text.
        holder.time.setText(time > 0 ? TimeFormatUtil.formatRelativeTime(context, time) : "");

        holder.notifyNumber.setCount(cursor.getInt(COL_NEW_COUNT));
        // A null status reads as 0.
        holder.updateSendStatus(0, cursor.isNull(COL_STATUS) ? 0 : cursor.getInt(COL_STATUS));
        // findViewById gives null when the layout lacks the id, hence the checks; both views stay
        // hidden in this list.
        if (holder.extTitleView != null) {
            holder.extTitleView.setVisibility(View.GONE);
        }
        if (holder.activityView != null) {
            holder.activityView.setVisibility(View.GONE);
        }
    }
}
