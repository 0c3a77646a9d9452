/*
 * Handles clicks on a cell's delete button. It first gives the button to the adapter's
 * clickListener, then reports the cell view and position, both read from the button's tags, to
 * actionListener.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

import cn.soldalix.mforce.R;

final class DeleteClickListener implements View.OnClickListener {

    final BaseMemberGridAdapter owner;

    DeleteClickListener(BaseMemberGridAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null) {
            owner.clickListener.onClick(v);
        }
        if (owner.actionListener != null) {
            owner.actionListener.onItemAction((View) v.getTag(), (Integer)v
                    .getTag(R.id.widget_grid_delete));
        }
    }

}
