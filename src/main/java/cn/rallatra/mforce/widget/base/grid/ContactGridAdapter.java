/*
 * Binds Contact items into member-grid cells: the icon comes from type, id and avatar, and the
 * label comes from the contact's text.
 */
package cn.rallatra.mforce.widget.base.grid;

import cn.rallatra.mforce.logic.db.Contact;

public class ContactGridAdapter extends BaseMemberGridAdapter<Contact> {

    @Override
    protected void bindItem(GridViewHolder holder, int position) {
        Contact contact = getItem(position);
        if (contact != null) {
            holder.icon.setIconByType(contact.getType(), contact.getContactId(), contact.getAvatar());
            // Type 13 contacts show getPosition() instead of the name. A null label becomes empty
            // text.
            String name = 13 == contact.getType() ? contact.getPosition() : contact.getName();
            if (name == null) {
                name = "";
            }
            holder.nameText.setText(name);
        }
    }
}
