/*
 * Holder for class-style rows, adding the select-in button that opens that class's member picker.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

import cn.rallatra.mforce.ui.fragment.CountViewHolder;

/**
 * 单一文本
 */
public final class SingleTextHolder extends CountViewHolder {

    /** 选择框 */
    protected View selectInButton;

    protected SingleTextHolder() {}
}
