/*
 * Removes a deleted cell's item from the adapter's list, finding the item through the cell view
 * rather than through the position argument. When the list becomes empty, it clears bits 4 and 2
 * in the grid's flags. Otherwise it refreshes the grid.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class ItemRemoveListener implements OnItemDeleteListener2 {

    private MFContactGrid grid;

    private BaseMemberGridAdapter adapter;

    public ItemRemoveListener(MFContactGrid grid, BaseMemberGridAdapter adapter) {
        this.grid = grid;
        this.adapter = adapter;
    }

    @Override
    public void onItemDelete(AdapterView parent, View view, int position) {
        int itemPosition = grid.getPositionForView(view);
        Object removedItem = grid.getItemAtPosition(itemPosition);
        List items = adapter.getItems();
        // getItems returns the adapter's own list, so this edits it in place. List.remove(Object)
        // drops the first equal element; for example, [a, b] becomes [b].
        items.remove(removedItem);
        
        if (items.isEmpty()) {
            int state = grid.getGridFlags();
            state &= ~4;
            state &= ~2;
            grid.setGridFlags(state);
        } else {
            grid.refresh();
        }
    }
}
