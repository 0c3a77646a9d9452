/*
 * List adapter for contact selection that sets each row's check box from the owning fragment's
 * selectedChildren map, not from the base adapter's own selection state. Both generic bind entry
 * points cast their arguments and lead into the one private bindItem.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.fragment.SelectListAdapter;
import cn.rallatra.mforce.ui.fragment.SelectListViewHolder;

final class ContactListAdapter
        extends SelectListAdapter {

    final ContactSelectFragment owner;

    public ContactListAdapter(ContactSelectFragment owner, Context context, boolean singleChoice) {
        super(context, singleChoice);
        this.owner = owner;
    }

    /**
     * Runs the base binding first and then overrides the check box: it is checked only when the
     * contact id is a key of owner.selectedChildren, and a null map unchecks every row.
     */
    private void bindItem(SelectListViewHolder holder, Contact item, int position) {
        super.bindItem(holder, item, position);
        String contactId = item.getContactId();
        if (owner.selectedChildren != null && owner.selectedChildren.containsKey(contactId)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public final void bindView(ViewHolder holder, Object item, int position) {
        bindItem((SelectListViewHolder) holder, (Contact) item, position);
    }

    @Override
    public final void bindItem(SelectListViewHolder holder, Object item, int position) {
        bindItem(holder, (Contact) item, position);
    }
}
