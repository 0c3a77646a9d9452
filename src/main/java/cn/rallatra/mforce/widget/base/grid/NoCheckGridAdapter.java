/*
 * A contact grid adapter that binds cells as its base does, then hides each cell's name text.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

public final class NoCheckGridAdapter extends ContactGridAdapter
{

    @Override
    protected void bindItem(GridViewHolder holder, int position) {
        super.bindItem(holder, position);
        holder.nameText.setVisibility(View.GONE);
    }

}
