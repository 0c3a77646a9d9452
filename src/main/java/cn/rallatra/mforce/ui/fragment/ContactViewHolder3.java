/*
 * Caches the views of one contact row in the row's tag, so ContactListAdapter4 can rebind recycled
 * rows without looking them up again.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.FixedListButton;

final class ContactViewHolder3 {
    final ContactListAdapter4 adapter;
    CheckBox checkBox;
    TextView nameView;
    TextView mobileView;
    FixedListButton multiPhoneButton;

    ContactViewHolder3(ContactListAdapter4 adapter) {
        this.adapter = adapter;
    }
}
