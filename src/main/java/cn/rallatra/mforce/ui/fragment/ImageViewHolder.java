/*
 * Caches the name and icon views for rows of virtual entries.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageViewHolder {
    public TextView name;
    public ImageView icon;

    protected ImageViewHolder() {
    }
}
