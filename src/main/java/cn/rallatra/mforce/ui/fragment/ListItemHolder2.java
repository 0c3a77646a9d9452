/*
 * Holder extending ItemViewHolder with status text, arrow image and subtitle views.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemHolder2
        extends ItemViewHolder {

    public TextView statusView;

    public ImageView arrowView;

    public TextView subtitle;

}
