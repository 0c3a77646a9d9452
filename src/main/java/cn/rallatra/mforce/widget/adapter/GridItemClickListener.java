/*
 * Removes a grid item through ItemRemoveListener, then marks the fragment as having input. This
 * makes a deletion count as a change in the same way that adding members does.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ItemRemoveListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;

final class GridItemClickListener extends ItemRemoveListener {
    final ContactSelectorFragment owner;
    public GridItemClickListener(ContactSelectorFragment owner, MFContactGrid grid, BaseMemberGridAdapter ga) {
        super(grid, ga);
        this.owner = owner;
    }
    @Override
    public final void onItemDelete(AdapterView parent, View v, int position) {
        super.onItemDelete(parent, v, position);
        owner.markHasInput();
    }
}
