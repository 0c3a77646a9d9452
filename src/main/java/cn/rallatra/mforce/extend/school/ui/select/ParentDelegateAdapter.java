/*
 * Fills one member grid cell from a Contact: the icon is picked from the contact's type, id and
 * avatar, and the label shows its name.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

public final class ParentDelegateAdapter extends BaseMemberGridAdapter<Contact> {

    @Override
    protected void bindItem(GridViewHolder viewHolder, int position) {
        Contact c = getItem(position);
        // A null item leaves the holder's views as they were.
        if (c != null) {
            viewHolder.icon.setIconByType(
                    c.getType(), c.getContactId(), c.getAvatar());
            String name = c.getName();
            // A missing name becomes an empty label.
            viewHolder.nameText.setText(name != null ? name : "");
        }
    }

}
