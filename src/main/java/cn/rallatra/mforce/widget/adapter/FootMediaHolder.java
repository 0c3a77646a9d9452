/*
 * Caches the views of the photo section: the single image used for exactly one photo and the grid
 * used for two or more.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;

final class FootMediaHolder {

    FootMediaHolder(EventListAdapter owner) {
        this.owner = owner;
    }
    
    ImageView singleImage;
    FootMediaGridView mediaGrid;
    final EventListAdapter owner;
}
