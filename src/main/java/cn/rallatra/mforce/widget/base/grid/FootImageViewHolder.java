/*
 * Holds the picture view of one FootImageAdapter cell, stored as the cell's tag, and the adapter.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.ImageView;

public final class FootImageViewHolder {
    ImageView icon;
    final FootImageAdapter adapter;
    
    public FootImageViewHolder(FootImageAdapter footImageAdapter) {
        this.adapter = footImageAdapter;
    }
    
}
