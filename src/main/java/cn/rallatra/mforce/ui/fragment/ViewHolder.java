/*
 * Holds one camera row's preview image, title and status views, stored as that row view's tag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder implements
        cn.rallatra.android.framework.ui.adapter.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView status;
}
