/*
 * Supplies contact grid cells from the widget_contact_grid_item layout. GridItemViewProvider
 * builds the view, and then this class shows or hides the name text of type 0 cells based on the
 * flags of the MFContactGrid it was given.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

public final class ContactGridItemAdapter extends GridItemViewProvider {

    private MFContactGrid grid;

    public ContactGridItemAdapter(boolean deletable, MFContactGrid grid) {
        super(deletable);
        this.grid = grid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_contact_grid_item;
    }

    @Override
    public View getView(int position, int viewType, View convertView,
            LayoutInflater inflater, ViewGroup parent) {
        View itemView = super.getView(position, viewType, convertView, inflater,
                parent);
        // Only type 0 cells have their name toggled. Case 0 falls into default, which just breaks.
        // With flags 6 the name shows; with flags 4 it is gone.
        switch (viewType) {
            case 0:
                View nameView = itemView.findViewById(R.id.name);
                int selectedPosition2 = grid.getGridFlags();
                // state flag 2 shows the name
                if ((selectedPosition2 & 2) != 0) {
                    nameView
                            .setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(View.GONE);
                }
            default:
                break;
        }
        return itemView;
    }
}
