/*
 * Holds the title text view of a popup menu row, so recycled rows skip the view lookup.
 */
package cn.rallatra.mforce.widget.base.popupmenu;

import android.widget.TextView;

public final class PopupMenuViewHolder {
    public TextView title;
}
