/*
 * Caches a group row's two texts and badge; only subclasses and this package can create one.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

public class ItemViewHolder {
    public TextView primaryText;
    public TextView secondaryText;
    public NotifyNumberView badge;

    protected ItemViewHolder() {
    }
}
