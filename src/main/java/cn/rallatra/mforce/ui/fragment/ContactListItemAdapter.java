/*
 * Binds each list item to a row by view type. getItemViewType maps a Contact's type to a code, and
 * getView inflates or reuses a row for that code through createView or its own title layouts, then
 * fills it with ContactListFragment's bind methods. Items that are not Contacts, and Contacts with
 * unlisted types, get code 0 and show as section titles built from their string value. Recycled
 * rows are cast by their tag, so rows with the same code must always carry the same holder class.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.soldalix.mforce.R;

public class ContactListItemAdapter extends ContactListAdapter {
    protected final int spanCount = 6;

    public ContactListItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int type) {
        View view = convertView;
        TitleViewHolder holder;
        switch (type) {
            case 2:
            case 1:
                // Codes 1 and 2 are count rows. For example, a type 7 contact gets code 1;
                // createView gives it a CountViewHolder with the counted single-text layout, and
                // bindCountItem fills it using the clickable flag as largePadding.
                Contact contact = getEntry(position);
                if (null == convertView) {
                    convertView = createView(position, contact, parent);
                }
                CountViewHolder countViewHolder = (CountViewHolder) convertView.getTag();
                ContactListFragment.bindCountItem(getContext(), countViewHolder, contact, isClickable());
                view = convertView;
                break;
            case 6:
            case 3:
                // Codes 3 and 6 are person rows, bound by bindPersonItem.
                contact = getEntry(position);
                if (null == convertView) {
                    convertView = createView(position, contact, parent);
                }
                PersonViewHolder personViewHolder = (PersonViewHolder) convertView.getTag();
                ContactListFragment.bindPersonItem(personViewHolder, contact);
                view = convertView;
                break;
            case 4:
                // Code 4 is a virtual entry, bound by bindImageItem.
                contact = getEntry(position);
                if (null == convertView) {
                    convertView = createView(position, contact, parent);
                }
                ImageViewHolder imageViewHolder = (ImageViewHolder) convertView.getTag();
                ContactListFragment.bindImageItem(imageViewHolder, contact);
                view = convertView;
                break;
            // Code 0 is a section title; String.valueOf turns any item, including null, into the
            // heading text.
            case 0:
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
                    holder = new TitleViewHolder();
                    convertView.setTag(holder);
                    holder.title = (TextView) convertView.findViewById(R.id.section_title);
                } else {
                    holder = (TitleViewHolder) convertView.getTag();
                }
                holder.title.setText(String.valueOf(getItem(position)));
                view = convertView;
                break;
            case 5:
                // Code 5 (contact type 4) is a plain title row showing only the contact's name.
                contact = getEntry(position);
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_single_title_item, parent, false);
                    holder = new TitleViewHolder();
                    convertView.setTag(holder);
                    holder.title = (TextView) convertView.findViewById(R.id.name);
                } else {
                    holder = (TitleViewHolder) convertView.getTag();
                }
                holder.title.setText(contact.getName() != null ? contact.getName() : "");
                view = convertView;
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof Contact) {
            int type = ((Contact) o).getType();
            if (ListItemHelper.isVirtualId(type)) {
                return 4;
            }
            switch (type) {
                case 6:
                    return 2;
                case 2:
                case 7:
                case 11:
                    return 1;
                case 0:
                case 1:
                case 5:
                case 12:
                case 13:
                    return 3;
                case 4:
                    return 5;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reports 7 view types, so every code from 0 to 6 is within the range the list accepts.
        return 7;
    }
}
