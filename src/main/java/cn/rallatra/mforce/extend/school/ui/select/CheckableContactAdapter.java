/*
 * Shows contacts with a visible check box whose checked state comes from a list of selected mobile
 * numbers that the owning fragment sets; status icons stay hidden because isSelectable is false.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.UiUtils;

import java.util.ArrayList;

public final class CheckableContactAdapter extends ContactBinder {

    /**
     * Held by reference, so changes the caller makes to its list show after the next
     * notifyDataSetChanged; null leaves every row unchecked.
     */
    private ArrayList<String> selectedNames;

    public CheckableContactAdapter(Context context, int backgroundRes) {
        super(context, null, backgroundRes);
    }

    @Override
    protected final void bindGroupState(ContactItemHolder h, int position,
            int groupEnd) {
        // Set item divider
        UiUtils.setItemDivider(h.root, position, groupEnd);
    }

    @Override
    public final void bindContact(ContactItemHolder h, Contact contact,
            int position) {
        super.bindContact(h, contact, position);

        // The match key is the contact's mobile number.
        String name = contact.getMobile();
        if (selectedNames != null && selectedNames.contains(name)) {
            h.checkBox.setChecked(true);
        } else {
            h.checkBox.setChecked(false);
        }
    }

    public final void setSelectedNames(ArrayList<String> selectedNames) {
        this.selectedNames = selectedNames;
    }

    @Override
    protected final boolean isCheckable() {
        return true;
    }
    
    @Override
    protected final boolean isSelectable() {
        return false;
    }
}
