/*
 * Row holder adding the selection check box and VIP badge views that the school adapters fill.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.widget.CheckBox;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.fragment.PersonViewHolder;

public final class ContactViewHolder extends PersonViewHolder {
    protected CheckBox checkBox2;
    protected ImageView iconView;

    protected ContactViewHolder() {}
}
