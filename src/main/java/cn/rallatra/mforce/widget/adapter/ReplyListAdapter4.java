/*
 * Renders each message row as one formatted line built from a ContactSelectAdapterBase. The sender
 * title, preview text and relative time fill a string resource, and the leading title part is made
 * bold and coloured. Holders are ContactListAdapterHolder objects from createHolder, filled in
 * bindItemView, and rows are not selectable.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.soldalix.mforce.R;

public class ReplyListAdapter4 extends CursorListAdapter {

    private ContactSelectAdapterBase dataSource;
    private Context context;

    public ReplyListAdapter4(Context context, Cursor cursor, boolean autoRequery, ContactSelectAdapterBase dataSource) {
        super(context, cursor, autoRequery);
        this.dataSource = dataSource;
        this.context = context;
    }

    @Override
    protected void bindItemView(MessageHolder holder, View convertView) {
        // Stores the row's text view in its holder. bindView later reads the holder back from the
        // view's tag.
        ContactListAdapterHolder h = (ContactListAdapterHolder) holder;
        h.textView = (TextView) convertView.findViewById(R.id.sys_msg);
    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactListAdapterHolder holder = (ContactListAdapterHolder) view.getTag();
        // Each part falls back to an empty string, so the format arguments are never null.
        String nickName = dataSource.extractTitle(cursor);
        if (nickName == null) {
            nickName = "";
        }
        String summary = dataSource.extractSubtitle(cursor);
        if (summary == null) {
            summary = "";
        }
        String replyTime = dataSource.extractTime(cursor);
        if (replyTime == null) {
            replyTime = "";
        }
        
        CharSequence replyMsg = this.context.getString(R.string.widget_card_replay_msg, nickName, summary, replyTime);
        
        SpannableString ss = new SpannableString(replyMsg);
        // Styling covers the first nickName.length() characters, so it lines up with the title
        // only when the format string starts with it. For example, the title "abc" styles
        // characters 0 to 2, and an empty title adds no spans.
        if (nickName.length() > 0) {
            StyleSpan titleSpan = new StyleSpan(Typeface.BOLD);
            ss.setSpan(titleSpan, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(this.context.getResources()
                    .getColor(R.color.widget_card_reply_list_item_title_color));
            ss.setSpan(colorSpan, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        NetworkUtils2.setText(this.context, holder.textView, ss);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_sys_msg_list_item;
    }

    @Override
    protected MessageHolder createHolder() {
        return new ContactListAdapterHolder(this);
    }
}
