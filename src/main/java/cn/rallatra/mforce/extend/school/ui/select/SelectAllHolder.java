/*
 * Holder for the select-all row; its check box mirrors the owning fragment's selectAll flag.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.CheckBox;

import cn.rallatra.mforce.ui.fragment.ImageViewHolder;

/**
 * 全选Holder
 */
public final class SelectAllHolder extends ImageViewHolder {

    /** 全选标记 */
    CheckBox selectAllCheckBox;

    protected SelectAllHolder() {}
}
