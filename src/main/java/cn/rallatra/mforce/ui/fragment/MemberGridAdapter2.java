/*
 * Binds each Person in the member grid to an icon chosen by its parsed type, id and avatar, plus
 * its name label, and hides the delete button on the creator's cell so the group creator offers no
 * delete control.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Person;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

// GRIDVIEW用的适配器
final class MemberGridAdapter2 extends BaseMemberGridAdapter<Person> {
	
	final InterimGroupInfoFragment owner;
	
	MemberGridAdapter2(final InterimGroupInfoFragment owner) {
		this.owner = owner;
	}

    @Override
    protected void bindItem(final GridViewHolder holder, final int position) {

        String icon = null;
        String name = null;
        String avatar = null;
        String iconType = null;
        final Person c = getItem(position);
        if (c != null) {
            icon = c.getPersonId();
            name = c.getName();
            avatar = c.getAvatar();
            iconType = c.getType();
        }
        holder.icon.setIconByType(ContactManager.parseIntOrOne(iconType), icon, avatar);
        // A missing Person or name shows an empty label; a null type goes to
        // ContactManager.parseIntOrOne.
        holder.nameText.setText(name != null ? name : "");

        // 是否可以删除成员
        final String creatorId = owner.getCreatorId();
        // With a null Person the icon id is null, so equals returns false and the button stays as
        // it is.
        if (creatorId != null && creatorId.equals(icon)) {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }
}
