/*
 * Grid adapter that draws each MemberInfo with the avatar and name found in the ContactCache of
 * the given user. It supplies both a plain item layout and a level item layout to the base grid
 * adapter.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;
import cn.soldalix.mforce.R;

public final class ContactGridAdapter2 extends BaseMemberGridAdapter<MemberInfo> {

    private Context context;

    private String userId;

    public ContactGridAdapter2(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected final int getItemLayout() {
        return R.layout.widget_contact_grid_read_item;
    }

    @Override
    protected final int getLevelItemLayout() {
        return R.layout.widget_contact_grid_level_read_item;
    }

    @Override
    protected final void bindItem(GridViewHolder holder, int position) {
        // Contacts are read from the cache at bind time; MsgMemberFragment preloads the member ids
        // into the same cache before it sets the items.
        MemberInfo data = getItem(position);
        ContactCache cache = ContactCache.getInstance(context, userId);
        ContactInfo2 contact = cache.getContact(data.getUserId());

        // With no cached contact, only the icon is reset to the default image; the name text is
        // not touched in this branch.
        if (contact == null) {
            UiUtils.setDefaultPersonImage(holder.icon);
        } else {
            holder.icon.setIconByType(data.getUserType(), data.getUserId(), contact.getAvatar());
            String name = contact.getName();
            holder.nameText.setText(name == null ? "" : name);
        }
    }
}
