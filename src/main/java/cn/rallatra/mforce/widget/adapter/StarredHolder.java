package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

/**
 * Child holder adding starredIcon, filled by bindChildHolder; null if the layout lacks it.
 */
public class StarredHolder extends MessageHolder {
    final ItemGroupAdapter owner;

    public ImageView starredIcon;

    public StarredHolder(ItemGroupAdapter owner) {
        this.owner = owner;
    }
}
