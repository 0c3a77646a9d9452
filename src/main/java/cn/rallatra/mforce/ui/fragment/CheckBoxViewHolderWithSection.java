/*
 * Extends CountViewHolder with the checkbox for row types 2, 6, 7 and 11.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;

public final class CheckBoxViewHolderWithSection extends CountViewHolder {
    protected CheckBox checkBox4;

    protected CheckBoxViewHolderWithSection() {}
}
