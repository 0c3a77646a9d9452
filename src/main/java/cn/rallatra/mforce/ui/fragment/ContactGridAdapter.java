/*
 * Supplies member-grid cells for a list of Person records. Each cell is inflated once with a
 * ContactGridViewHolder kept in its tag, then rebound on reuse. The icon comes from the person's
 * type, which ContactManager.parseIntOrOne turns into an int, together with the person's id and
 * avatar. setContacts and clear both empty the previous list object in place before dropping it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Person;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.common.membergrid.BaseMemberGridDataSource;
import cn.soldalix.mforce.R;

import java.util.List;

final class ContactGridAdapter extends BaseMemberGridDataSource {
    private List<Person> contacts;

    public ContactGridAdapter() {
    }

    private Person getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the grid asks for no cells before setContacts runs.
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        ContactGridViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.widget_contact_grid_item, parent, false);
            holder = new ContactGridViewHolder();
            view.setTag(holder);

            holder.icon = (ContactIcon) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
        } else {
            holder = (ContactGridViewHolder) convertView.getTag();
            view = convertView;
        }

        Person contact = getContact(position);
        int type = ContactManager.parseIntOrOne(contact.getType());
        holder.icon.setIconByType(type, contact.getPersonId(), contact.getAvatar());
        // A null name is shown as empty text, so a reused cell never keeps the previous person's
        // name.
        holder.name.setText(contact.getName() == null ? "" : contact.getName());

        return view;
    }

    @Override
    public final Object getItem(int position) {
        return getContact(position);
    }

    public final void setContacts(List<Person> contacts) {
        // The old list is cleared in place, so a caller still holding it sees it empty afterwards;
        // passing in the same list object again therefore leaves the grid empty.
        if (this.contacts != null) {
            this.contacts.clear();
        }
        this.contacts = contacts;
    }

    public final void clear() {
        if (contacts != null) {
            contacts.clear();
        }
        contacts = null;
    }
}
