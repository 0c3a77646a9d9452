/*
 * Adapts a mixed list of section titles and contacts for the contact picker into two row kinds:
 * String items become section headers, and any other non-null item becomes a contact row. The
 * owning fragment supplies the list through setItems and the selection map through
 * setSelectedContacts. The adapter only reads these when rows are redrawn, so the fragment calls
 * notifyDataSetChanged after changing either. Contact rows ask the owner whether any of the
 * contact's numbers is already registered, which decides the label and click behaviour of the
 * extra button.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.FixedListButton;
import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ContactListAdapter4 extends BaseListAdapter2 {
    /**
     * Keyed by contact id and shared by reference with the fragment; a null or empty map means
     * every row shows unchecked.
     */
    private HashMap<String, ContactEntity> selectedContacts;
    /**
     * Holds the reference passed to setItems, not a copy, so clear() also empties that caller's
     * list.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Queried for registered numbers and handed to MultiPhoneClickListener so the number dialog
     * can update the fragment's state.
     */
    final ContactSelectFragment2 owner;

    public ContactListAdapter4(ContactSelectFragment2 owner, Context context) {
        this.owner = owner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressWarnings("unchecked")
	public final View getView(int pos, View convertView, ViewGroup parent, int gridSize) {
        // Each recycled convertView comes with the view type from getItemViewType, so its tag
        // always holds the holder of the matching layout.
        switch (getItemViewType(pos)) {
            case 0:
                SectionViewHolder3 holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, null, false);
                    holder = new SectionViewHolder3(this);
                    holder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                    convertView.setTag(holder);
                } else {
                    holder = (SectionViewHolder3) convertView.getTag();
                }

                Object o = getItem(pos);
                // Only String items get a title; for other items a recycled header keeps whatever
                // text it had.
                if (o != null && o instanceof String) {
                    TextView txt = holder.titleView;
                    String text = String.valueOf(o);
                    txt.setText(text != null ? text : "");
                }
                break;
            case 1:
                ContactViewHolder3 holder2;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_local_contact_item, null, false);
                    holder2 = new ContactViewHolder3(this);
                    holder2.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                    holder2.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder2.mobileView = (TextView) convertView.findViewById(R.id.mobile_num);
                    holder2.multiPhoneButton = (FixedListButton) convertView.findViewById(R.id.multi_phone);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ContactViewHolder3) convertView.getTag();
                }

                Object obj2 = getItem(pos);
                if (obj2 == null) {
                    holder2.checkBox.setChecked(false);
                    holder2.nameView.setText("");
                    holder2.mobileView.setText("");
                    holder2.multiPhoneButton.setVisibility(View.GONE);
                }

                if (obj2 instanceof ContactEntity) {
                    ContactEntity entity = (ContactEntity) obj2;
                    String uid = entity.getContactId();
                    // The checked state is recomputed on every bind because rows are recycled; a
                    // contact absent from the map, or a missing map, shows unchecked.
                    boolean selected = selectedContacts != null
                            && !selectedContacts.isEmpty()
                            && selectedContacts.containsKey(uid);
                    if (selected) {
                        holder2.checkBox.setChecked(true);
                    } else {
                        holder2.checkBox.setChecked(false);
                    }

                    holder2.nameView.setText(entity.getDisplayName());
                    ArrayList<String> mobiles = entity.getPhoneNumbers();
                    if (mobiles != null && !mobiles.isEmpty()) {
                        // Only the first number is shown; MobileChoiceListener moves a chosen
                        // number to index 0 so it appears here.
                        holder2.mobileView.setText(mobiles.get(0));

                        // A registered number takes priority over having several numbers: the
                        // button shows the registered label and has its click handler removed.
                        if (owner.containsRegisteredNumber(mobiles)) {
                            holder2.multiPhoneButton
                                    .setText(R.string.new_contact_already_register);
                            holder2.multiPhoneButton.setVisibility(View.VISIBLE);
                            holder2.multiPhoneButton.setOnClickListener(null);
                        } else if (entity.getCount() > 1) {
                            holder2.multiPhoneButton.setText(R.string.new_contact_multi_mobile);
                            holder2.multiPhoneButton
                                    .setOnClickListener(new MultiPhoneClickListener(owner, entity));
                            holder2.multiPhoneButton.setVisibility(View.VISIBLE);
                        } else {
                            // The listener is cleared as well as the button hidden, because a
                            // recycled view may still carry one from another contact.
                            holder2.multiPhoneButton.setVisibility(View.GONE);
                            holder2.multiPhoneButton.setOnClickListener(null);
                        }
                    } else {
                        holder2.mobileView.setText("");
                        holder2.multiPhoneButton.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Empties the item list and the selection map in place; both are references shared with the
     * fragment, so the fragment sees them emptied too.
     */
    public final void clear() {
        if (items != null)
            items.clear();
        if (selectedContacts != null)
            selectedContacts.clear();
    }

    public final void setSelectedContacts(HashMap<String, ContactEntity> contacts) {
        selectedContacts = contacts;
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int index) {
        // Relies on List.get, so an index outside 0..size-1 throws IndexOutOfBoundsException.
        return items == null ? null : items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        // Ids are plain positions, so they change whenever the list changes.
        return (long) index;
    }

    @Override
    public final int getItemViewType(int pos) {
        Object item = getItem(pos);
        // Null and String items map to 0, the section layout, and everything else maps to 1; for
        // example, ["A", contact] yields types 0 and 1.
        return item != null && !(item instanceof String) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        // Must equal the number of cases handled in getView.
        return 2;
    }
}
