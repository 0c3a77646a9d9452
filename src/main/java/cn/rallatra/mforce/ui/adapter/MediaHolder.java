/*
 * Caches a media grid view and a single image view together with the FootAdapter that owns them.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;

final class MediaHolder {
    FootMediaGridView gridView;
    ImageView imageView;
    final FootAdapter owner;

    MediaHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
