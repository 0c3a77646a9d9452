package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder with a title, an icon and a subtitle.
 */
public final class ListItemHolder2
        extends ItemViewHolder {

    public TextView title6;

    public ImageView icon2;

    public TextView subtitle;

}
