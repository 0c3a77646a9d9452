package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

/**
 * Editable member grid of MessageMemberFragment (the grid's own item layouts, delete buttons
 * included). Avatar and name come from the ContactCache of the given user, and the member's own
 * name stands in when the cache has no contact.
 */
final class MemberGridAdapter3 extends BaseMemberGridAdapter<MemberInfo> {
    private final Context context;
    private final String userId;

    MemberGridAdapter3(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Edit mode shows the cells' delete buttons (flag 4 of the grid flags).
     */
    final void setEditMode(boolean editMode) {
        // Sets or clears only bit 4 and keeps the other flags. Example: flags 1 become 5 in edit
        // mode, and 1 again after it.
        setPosition(editMode ? (getPosition() | 4) : (getPosition() & ~4));
    }

    @Override
    protected final void bindItem(GridViewHolder holder, int position) {
        MemberInfo data = getItem(position);
        // Looked up on every bind, in the ContactCache of this adapter's user.
        ContactInfo2 contact = ContactCache.getInstance(context, userId).getContact(data.getMemberUserId());
        String name;
        if (contact == null) {
            UiUtils.setDefaultPersonImage(holder.icon);
            // Without a cached contact, the default image shows with the member's own name. A null
            // name shows as "".
            name = data.getUserName();
        } else {
            holder.icon.setIconByType(data.getUserType(), data.getMemberUserId(), contact.getAvatar());
            name = contact.getName();
        }
        holder.nameText.setText(name == null ? "" : name);
    }
}
