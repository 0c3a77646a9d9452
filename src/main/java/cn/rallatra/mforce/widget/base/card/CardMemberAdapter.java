/*
 * Grid adapter for contact users that shows avatars only. Each cell looks its user up in the
 * session's contact cache and draws the avatar by user type, or a default person image when the
 * cache has no entry, and the name label is hidden.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

public final class CardMemberAdapter extends BaseMemberGridAdapter<ContactUser> {
    private Context context;
    private String sessionId;

    public CardMemberAdapter(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    @Override
    protected final void bindItem(GridViewHolder holder, int position) {
        // The cache is fetched on every bind, using the context and session id given at
        // construction.
        ContactUser item = getItem(position);
        ContactCache strategy = ContactCache.getInstance(context, sessionId);
        ContactInfo2 c = strategy.getContact(item.getUserId());
        if (c == null) {
            UiUtils.setDefaultPersonImage(holder.icon);
        } else {
            int userType = ContactManager.parseIntOrOne(
                    item.getUserType());
            holder.icon.setIconByType(userType, item.getUserId(), c.getAvatar());
        }
    }

    @Override
    protected final void initHolder(GridViewHolder viewHolder, int position, View view) {
        super.initHolder(viewHolder, position, view);
        // Names are hidden after the base setup, so each cell shows its icon alone.
        viewHolder.nameText.setVisibility(View.GONE);
    }
}
