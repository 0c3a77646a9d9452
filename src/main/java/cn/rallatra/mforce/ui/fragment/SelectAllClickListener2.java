/*
 * Click handler for the select-all header row. Each click flips the host's allSelected flag. When
 * the flag turns on, every listed contact is added to the host's selectedIds; when it turns off,
 * the listed contacts are removed but selections that are not rows of the current list are kept.
 * It then relabels the header and updates the OK button count. Last, it tells the list's adapter
 * to redraw, so each checkbox re-reads selectedIds.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SelectAllClickListener2 implements View.OnClickListener {
    final SelectListFragment host;

    SelectAllClickListener2(SelectListFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // The flag flips before any other work, so it already holds the new state even if the
        // early return below skips the rest.
        host.allSelected = !host.allSelected;
        List<?> itemObjects = null;
        if (host.allSelected) {
            host.selectAllText.setText(R.string.unselect_all);
            ContactListAdapter adapter = host.getAdapter();
            if (adapter != null) {
                itemObjects = adapter.getItems();
            }

            // With no rows loaded, the header label has already changed, but no ids are added and
            // the list is not refreshed.
            if (itemObjects == null || itemObjects.isEmpty()) {
                return;
            }
            int count = 0;
            // Every Contact row is added once, and ids already present are not duplicated.
            for (Object obj : itemObjects) {
                if (obj instanceof Contact) {
                    Contact contact = (Contact) obj;
                    String cid = contact.getContactId();
                    if (host.selectedIds == null) {
                        host.selectedIds = new ArrayList<String>();
                    }
                    if (!host.selectedIds.contains(cid)) {
                        host.selectedIds.add(cid);
                    }
                    int type = contact.getType();
                    // Types 2 and 11 are selected but not counted. For example, rows of types 1, 2
                    // and 0 give an OK count of 2.
                    if (type != 2 && type != 11) {
                        count++;
                    }
                }
            }
            host.updateOkButton(count);
        } else {
            host.selectAllText.setText(R.string.select_all);
            if (host.selectedIds != null && !host.selectedIds.isEmpty()) {
                ArrayList<String> contactIds = null;
                // Fetched before the loop, because it is computed from selectedIds, which the loop
                // shrinks. For example, selected [a, x] with rows [a, b] yields [x], and the loop
                // leaves [x]. A null result keeps nothing.
                contactIds = host.getRetainedIds();
                for (Iterator<String> itr = host.selectedIds.iterator(); itr.hasNext();) {
                    String cid = itr.next();
                    if (contactIds == null || !contactIds.contains(cid)) {
                        itr.remove();
                    }
                }
            }
            host.updateOkButton(0);
        }
        // The list may wrap the adapter to add header rows. Unwrapping it makes
        // notifyDataSetChanged reach the adapter that binds the checkboxes.
        ListAdapter listAdapter = host.getListWrapper().getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        if (listAdapter instanceof BaseAdapter) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }
}
