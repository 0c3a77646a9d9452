/*
 * Views of one member-grid cell, found once at inflation. deleteButton and arrowIcon stay null
 * when the layout or mode lacks them.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public final class GridViewHolder {

    public ContactIcon icon;
    public TextView nameText;
    public View deleteButton;
    public ImageView arrowIcon;

    protected GridViewHolder() {
    }
}
