/*
 * Binds each contact row with a checkbox, the contact's name and an icon chosen from its type, id
 * and avatar. The checked state comes from a map of selected contacts keyed by contact id, which
 * ContactSelectFragment hands in through setSelectedMap. The map is read on every bind, so a
 * change to it shows after notifyDataSetChanged.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.HashMap;

/**
 * 功能描述：联系人选择列表适配器
 */
class ContactListAdapter3 extends ContactListAdapter {
    private HashMap<String, Contact> selectedMap;
    final ContactSelectFragment owner;

    public ContactListAdapter3(ContactSelectFragment fragment, Context context) {
		super(context);
		owner = fragment;
	}
	@Override
    public View getView(int index, View convertView, ViewGroup parent, int viewType) {
        View v = convertView;

        // Every position reports view type 1, so the default branch only returns convertView as
        // given.
        switch (viewType) {
        case 1:
            Contact entry = getEntry(index);
            // A recycled view is reused; only a null convertView goes through createView, and its
            // tag is then read as the holder.
            if (v == null) {
                v = createView(index, entry, parent);
            }

            CountViewHolder holder = (CountViewHolder) v.getTag();
            fillHolder(getContext(), holder, entry);
            break;
        default:
            break;
        }

        return v;
    }

    protected void fillHolder(Context context, CountViewHolder holder,
            Contact entry) {
        holder.checkBox.setVisibility(View.VISIBLE);
        // A null map, before setSelectedMap is called, leaves every box unchecked.
        if (selectedMap != null && selectedMap.containsKey(entry.getContactId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.name.setText(entry.getName());
        holder.icon.setIconByType(entry.getType(), entry.getContactId(),
                entry.getAvatar());
    }

    public final void setSelectedMap(HashMap<String, Contact> selectedContacts) {
        this.selectedMap = selectedContacts;        
    }
    
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
