/*
 * Same rows and checked state as ContactListAdapter3, but the checkbox is hidden after each bind,
 * so ContactSelectFragment's search results show no checkboxes.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.db.Contact;

final class SearchResultAdapter extends ContactListAdapter3 {
	final ContactSelectFragment owner3;

    public SearchResultAdapter(ContactSelectFragment contactSelectFragment, Context context) {
		super(contactSelectFragment, context);
		owner3 = contactSelectFragment;
    }

    @Override
    protected final void fillHolder(Context context, CountViewHolder holder, Contact entry) {
        super.fillHolder(context, holder, entry);
        holder.checkBox.setVisibility(View.GONE);
    }

}
