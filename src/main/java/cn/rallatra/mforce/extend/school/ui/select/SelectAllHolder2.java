/*
 * Row holder for the select-all row; selectAllBox mirrors the owning fragment's allSelected flag.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.CheckBox;

import cn.rallatra.mforce.ui.fragment.ImageViewHolder;

public final class SelectAllHolder2 extends ImageViewHolder {
    CheckBox selectAllBox;
    protected SelectAllHolder2() {
    }
}
