/*
 * Holds the views of one contact row (checkbox, contact icon, name and detail texts, and a status
 * image) as public fields that an adapter fills and reads.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

public final class ContactItemHolder implements ViewHolder {
    public RelativeLayout root;
    public CheckBox checkBox;
    public ContactIcon icon; 
    public TextView nameText;
    public TextView detailText;
    public ImageView statusIcon;
}
