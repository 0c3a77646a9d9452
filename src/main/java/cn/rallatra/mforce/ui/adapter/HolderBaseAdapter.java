/*
 * Shows FootItem rows with the sender's avatar, a send status or a relative time, and the sender's
 * name from the contact cache. getView inflates getItemLayout only when no view is recycled. It
 * then builds a holder through createHolder and bindHolder and keeps it in the view's tag, so
 * recycled views reuse it. Subclasses change the layout and holder by overriding those hooks, and
 * rows come from setItems.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public abstract class HolderBaseAdapter<T extends ItemHolder> extends BaseAdapter {
    private LayoutInflater inflater;
    private WidgetEnvironment host;
    private ArrayList<FootItem> items = null;
    private CardDataSource callback;

    public HolderBaseAdapter(WidgetEnvironment host, ArrayList<FootItem> items, CardDataSource callback) {
        this.inflater = host.getInflater();
        this.host = host;
        this.callback = callback;
    }

    protected int getItemLayout() {
        return R.layout.app_msg_list_item_normal;
    }

    /**
     * A subclass whose T is narrower than ItemHolder must override this to return a T, since
     * getView casts the result without a check.
     */
    protected ItemHolder createHolder() {
        return new ItemHolder();
    }

    /**
     * Any of these views missing from the layout is left null.
     */
    protected void bindHolder(T holder, View layout) {
        ItemHolder.bindViews(layout, holder);
        holder.activityText = (TextView) layout.findViewById(R.id.activity);
        holder.locationView = (TextView) layout.findViewById(R.id.widget_address);
    }

    protected final LayoutInflater getInflater() {
        return this.inflater;
    }

    public final WidgetEnvironment getHost() {
        return host;
    }

    public final void setItems(ArrayList<FootItem> it) {
        items = it;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder = null;
        View layout;
        if (convertView == null) {
            layout = inflater.inflate(getItemLayout(), parent, false);
            holder = (T) createHolder();
            // Tagging lets later calls with a recycled view read the holder back without searching
            // the views again.
            layout.setTag(holder);
            bindHolder(holder, layout);
        } else {
            layout = convertView;
            holder = (T) layout.getTag();
        }

        Context context = host.getContext();
        FootItem item = (FootItem) getItem(position);
        CardDataSource cts = callback;

        // The item's category is used as the sender id and compared with the signed-in user's id
        // to choose avatar and status handling.
        String userId = item.getCategory();
        String myUserId = UserInfo.getInstance().getUserId();
        ContactInfo2 info = ContactCache.getInstance(context, myUserId)
                .getContact(userId);
        // The user's own rows use type -1 with the user's signature, known contacts use their type
        // and avatar, and others get the default image. This is skipped when the icon is absent or
        // not visible.
        if (holder.icon != null && holder.icon.getVisibility() == View.VISIBLE) {
            if (StringUtil.equalsNonNull(userId, myUserId)) {
                holder.icon.setIconByType(-1, item.getCategory(),
                        UserInfo.getInstance().getSignature());
            } else if (info != null) {
                holder.icon.setIconByType(info.getType(), userId, info.getAvatar());
            } else {
                UiUtils.setDefaultPersonImage(holder.icon);
            }
        }

        if (StringUtil.equalsNonNull(userId, myUserId)) {
            holder.updateSendStatus(1, item.getSendStatus());
        } else {
            holder.sendStatusIcon.setVisibility(View.GONE);
        }

        // This reads the visibility left by the step above, so the two steps must stay in this
        // order. A visible status icon blanks the time.
        if (holder.sendStatusIcon.getVisibility() == View.VISIBLE) {
            holder.time.setText("");
        } else {
            String time = TimeFormatUtil.formatRelativeTimeString(context, item.getShareUrl());
            holder.time.setText(time != null ? time : "");
        }
        // An unknown contact gets an empty title, so a recycled row does not keep an old name.
        if (info != null) {
            String alias = info.getName();
            holder.title.setText(alias != null ? alias : "");
        } else {
            holder.title.setText("");
        }

        return layout;
    }
}
