/*
 * Caches one contact row's subviews as its tag, so recycled rows in ContactListAdapter2 skip
 * findViewById lookups.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

final class ContactViewHolder2 {

    TextView nameView;

    ContactIcon iconView;

    TextView mobileView;

    TextView positionView;

    TextView orgView;

    CheckBox checkBox;
}
