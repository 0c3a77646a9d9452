/*
 * Holds the row container, checkbox and label views that SelectListAdapter finds once when it
 * inflates a row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public class SelectListViewHolder implements ViewHolder {
    protected View groupView;
    public CheckBox checkBox;
    protected TextView textView;
}
