/*
 * Holds a grid cell's icon and name views, cached in the cell's tag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

final class ContactGridViewHolder {
    protected ContactIcon icon;
    protected TextView name;

    ContactGridViewHolder() {
    }
}
