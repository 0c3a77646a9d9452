/*
 * Base holder for the views shared by count and person rows; itemView is the inflated row itself.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public class ContactViewHolder {
    public View itemView;
    public TextView name;
    public ContactIcon icon;
    public CheckBox checkBox;

    protected ContactViewHolder() {
    }
}
