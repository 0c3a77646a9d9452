/*
 * Handles taps on the select-all header by flipping the fragment's allSelected flag and editing
 * its selectedIds directly. Selecting adds each id from allIds that is missing, while unselecting
 * clears the whole list, including preselected ids outside allIds. The count, header text, check
 * box and rows are then updated to match.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class SelectAllClickListener implements View.OnClickListener {
    final ContactListFragment owner;

    SelectAllClickListener(ContactListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        owner.allSelected = !owner.allSelected;
        if (owner.allSelected) {
            if (owner.selectedIds == null) {
                owner.selectedIds = new ArrayList<String>();
            }

            if (owner.allIds != null) {
                for (String id : owner.allIds) {
                    if (!owner.selectedIds.contains(id)) {
                        owner.selectedIds.add(id);
                    }
                }
            }
            // When allIds is non-empty this call recomputes allSelected with containsAll, which is
            // true right after adding every id, so the flag still agrees with this branch.
            owner.refreshOpenedCountText();
            owner.selectAllText.setText(R.string.unselect_all);
        } else {
            if (owner.selectedIds != null) {
                owner.selectedIds.clear();
            }

            owner.refreshOpenedCountText();
            owner.selectAllText.setText(R.string.select_all);
        }
        ListAdapter la = owner.getListWrapper().getAdapter();
        if (la instanceof HeaderViewListAdapter) {
            la = ((HeaderViewListAdapter) la).getWrappedAdapter();
        }
        if (la instanceof BaseAdapter) {
            ((BaseAdapter) la).notifyDataSetChanged();
        }

        owner.selectAllCheck.setChecked(owner.allSelected);
    }
}
