/*
 * Binds message members to form-style rows, with the user name as the key and, when a title
 * exists, a formatted read-title string as the value. createView inflates the row and fills a
 * MemberItemHolder, and bindView reads the views back from that holder.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.soldalix.mforce.R;

/**
 * 成员适配
 * 
 * 
 */
final class MemberItemAdapter extends ListBaseAdapter {

    private Context context;

    public MemberItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView(ViewHolder item, ViewGroup parent, int position) {
        MemberItemHolder holder = (MemberItemHolder) item;
        View view = getInflater().inflate(R.layout.widget_form_item, parent, false);
        holder.childContainer = view.findViewById(R.id.widget_child_container);
        holder.keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
        holder.valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
        return view;
    }

    @Override
    public ViewHolder newHolder() {
        return new MemberItemHolder();
    }

    @Override
    public void bindView(ViewHolder holder, Object data, int position) {
        MemberItemHolder h = (MemberItemHolder) holder;
        MsgMember2 info = (MsgMember2) data;
        TextView keyView = h.keyView;
        String userName = info.getUserName();
        // A null name and an empty title both set empty text, so a reused row never keeps another
        // member's values.
        keyView.setText(userName != null ? userName : "");

        String title = info.getTitle();
        if (StringUtil.isEmpty(title)) {
            h.valueView.setText("");
        }else {
            // The title is substituted into the widget_org_msg_member_read_title format string.
            h.valueView.setText(context.getString(R.string.widget_org_msg_member_read_title,title));
        }
    }
}
