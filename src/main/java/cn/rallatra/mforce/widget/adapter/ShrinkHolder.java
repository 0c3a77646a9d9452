/*
 * Section header holder carrying the shrink icon, which ItemGroupAdapter sets in bindGroupHolder
 * and updates in bindGroupView.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.SectionHolder;

public final class ShrinkHolder extends SectionHolder {
    final ItemGroupAdapter owner;

    public ShrinkHolder(ItemGroupAdapter owner) {
        this.owner = owner;
    }

    public ImageView shrinkIcon;
}
