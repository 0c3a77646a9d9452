/*
 * Extends PersonViewHolder with the checkbox that the select adapters bind.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;

public final class CheckBoxViewHolder extends PersonViewHolder {
    protected CheckBox checkBox3;

    protected CheckBoxViewHolder() {}
}
