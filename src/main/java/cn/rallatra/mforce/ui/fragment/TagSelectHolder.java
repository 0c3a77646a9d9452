/*
 * Holds the views of one tag row: name text, icon, checkable container and checkbox.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

public final class TagSelectHolder implements ViewHolder {
    public TextView nameText;
    public ContactIcon icon;
    public View container;
    public CheckBox checkBox;
}
