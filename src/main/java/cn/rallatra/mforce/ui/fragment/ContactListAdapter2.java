/*
 * Binds a list of Contact rows into a ListView. setItems swaps the backing list without notifying,
 * so the caller must call notifyDataSetChanged itself. getView inflates a row only when no
 * recycled view is offered, caches its subviews in a ContactViewHolder2 stored as the row's tag,
 * and then fills the name, position, mobile, organisation and icon from the contact.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.soldalix.mforce.R;

import java.util.List;

public final class ContactListAdapter2 extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Raw list, expected to hold Contact objects because getView casts each item; it may be null
     * until setItems is first called.
     */
    private List items;

    public ContactListAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getItem or getView before
        // data arrives.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Relies on getCount having reported a non-empty list; with a null list this would throw.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = (Contact) getItem(position);
        ContactViewHolder2 holder;
        if (convertView == null) {
            holder = new ContactViewHolder2();
            convertView = inflater.inflate(R.layout.contact_list_person_item, parent, false);
            // The holder is tagged before its fields are filled; this works because the tag is the
            // same object that is filled next.
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ContactIcon) convertView.findViewById(R.id.icon);
            holder.mobileView = (TextView) convertView.findViewById(R.id.mobile_num);
            holder.positionView = (TextView) convertView.findViewById(R.id.position_name);
            holder.orgView = (TextView) convertView.findViewById(R.id.org_name);
            // The checkbox is found and handed to the row's CheckableView, but getView never sets
            // its state.
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            ((CheckableView) convertView).setCheckable(holder.checkBox);
        }
        // Both new and recycled rows take their holder from the tag, so every row view must carry
        // one.
        holder = (ContactViewHolder2) convertView.getTag();

        String displayName = contact.getName();
        // Null fields are written as an empty string so a recycled row never keeps the previous
        // contact's text.
        holder.nameView.setText(displayName != null ? displayName : "");
        String position1 = contact.getPosition();
        holder.positionView.setText(position1 != null ? position1 : "");
        String mobile = contact.getMobile();
        holder.mobileView.setText(mobile != null ? mobile : "");
        // The icon is picked from the contact's type, id and avatar together.
        holder.iconView.setIconByType(contact.getType(), contact.getContactId(),
                contact.getAvatar());
        String orgName = contact.getOrgName();
        holder.orgView.setText(orgName != null ? orgName : "");

        return convertView;
    }
}
