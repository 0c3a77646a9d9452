/*
 * Holds one photo cell's image, select area and check box, found once when the cell is inflated,
 * plus the adapter.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * 图片选择格子的视图持有者
 */
public final class PhotoViewHolder {
    ImageView photoIcon;
    View selectArea;
    CheckBox checkBox;
    final PhotoSelectorAdapter adapter;
    
    public PhotoViewHolder(PhotoSelectorAdapter photoSelectorAdapter) {
        this.adapter = photoSelectorAdapter;
    }

}
