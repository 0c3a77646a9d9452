/*
 * Holds a package row's views; createView sets them once and bindView refills them for each item.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class PackageViewHolder implements ViewHolder {
    ImageView icon;
    TextView title;
    TextView desc;
    View availableLater;
}
