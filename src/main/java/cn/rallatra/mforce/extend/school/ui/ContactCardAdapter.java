/*
 * Binds contact rows for the search results list that ContactListFragment builds, adding a
 * selection check box and a VIP badge on top of the base item adapter. createView runs for each
 * new row and stores the check box and, for type 13, the badge view in the ContactViewHolder tag.
 * getView runs on every bind and sets both from the owner's selectedIds and vipLevels. The state
 * is read from the fragment at bind time, so the fragment must call notifyDataSetChanged after
 * changing it.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ListItemHelper;
import cn.rallatra.mforce.ui.fragment.ContactListItemAdapter;
import cn.soldalix.mforce.R;

public final class ContactCardAdapter extends ContactListItemAdapter {
    /**
     * Fragment whose selectedIds and vipLevels are read on every bind; this adapter never writes
     * them.
     */
    final ContactListFragment owner;
    private View.OnClickListener clickListener;

    public ContactCardAdapter(ContactListFragment fragment, Context context, View.OnClickListener listener) {
        super(context);

        owner = fragment;
        clickListener = listener;
    }

    @Override
    protected final Object createHolder(Contact contact) {
        // Every contact type gets a ContactViewHolder, so the getTag casts in getView and
        // createView hold for any row built here.
        switch (contact.getType()) {
            default:
                return new ContactViewHolder();
        }
    }

    @Override
    protected final int getItemLayout(Contact contact) {
        int type = contact.getType();
        // Types that ListItemHelper reports as virtual ids bypass the base layouts: -10006 maps to
        // the select-all row, and any other virtual type maps to the class entry row.
        if (ListItemHelper.isVirtualId(type)) {
            return -10006 == type ? R.layout.contact_list_select_all : R.layout.class_contact_list_entry_item;
        }
        switch (type) {
            case 13:
                return R.layout.contact_list_card_person;

            default:
                return super.getItemLayout(contact);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        convertView = super.getView(position, convertView, parent, viewType);
        if (viewType == 0) {
            return convertView;
        }
        Contact contact = getEntry(position);
        // Only types 0, 1, 12 and 13 are bound here, the same types whose check box is shown in
        // createView.
        switch (contact.getType()) {
            default:
                return convertView;
            case 0:
            case 1:
            case 12:
            case 13:
                ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
                // A null selectedIds, as before the first pick, leaves every box unchecked; the
                // box is set on each bind because recycled rows keep their previous checked state.
                boolean selected = owner.selectedIds != null && owner.selectedIds.contains(contact.getContactId());
                holder.checkBox2.setChecked(selected);
                if (13 == contact.getType()) {
                    // The badge is hidden until a VIP map has loaded. Level "1" maps to ic_vip_2
                    // and "2" to ic_vip_1, so with {"42": "2"} contact 42 shows ic_vip_1. A
                    // contact missing from the map, or with any other level, shows nothing.
                    if (owner.vipLevels == null || owner.vipLevels.isEmpty()) {
                        holder.iconView.setVisibility(View.GONE);
                    } else {
                        String cid = contact.getContactId();
                        if (!StringUtil.isEmpty(cid) && owner.vipLevels.containsKey(cid)) {
                            String level = owner.vipLevels.get(cid);
                            if ("1".equals(level)) {
                                holder.iconView.setBackgroundResource(R.drawable.ic_vip_2);
                                holder.iconView.setVisibility(View.VISIBLE);
                            } else if ("2".equals(level)) {
                                holder.iconView.setBackgroundResource(R.drawable.ic_vip_1);
                                holder.iconView.setVisibility(View.VISIBLE);
                            } else {
                                holder.iconView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.iconView.setVisibility(View.GONE);
                        }
                    }
                }
                return convertView;
        }
    }

    @Override
    protected final View createView(int position, Contact contact, ViewGroup parent) {
        // The base call builds the view and its holder tag; the fields filled below are the ones
        // getView later assumes are set.
        View view = super.createView(position, contact, parent);
        getInflater();
        View.OnClickListener listener = clickListener;
        switch (contact.getType()) {
            default:
                return view;
            case 0:
            case 1:
            case 12:
            case 13:
                ((ContactViewHolder) view.getTag()).checkBox2 = (CheckBox) view.findViewById(R.id.check);
                ((ContactViewHolder) view.getTag()).checkBox2.setVisibility(View.VISIBLE);
                if (13 == contact.getType()) {
                    ((ContactViewHolder) view.getTag()).iconView = (ImageView) view.findViewById(R.id.widget_vip);
                }
                return view;
        }
    }
}
