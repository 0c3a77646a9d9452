/*
 * Caches the icon, title and content views of one item row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {

    public ImageView icon;

    public TextView title;

    public TextView content;

}
