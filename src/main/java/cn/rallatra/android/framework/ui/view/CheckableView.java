/*
 * Checkable view that can also link another Checkable and lets a helper refresh its drawable
 * state.
 */
package cn.rallatra.android.framework.ui.view;

import android.widget.Checkable;

/**
 * 可选视图
 *
 */
public interface CheckableView extends Checkable {

    int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * 设置选中对象
     */
    public void setCheckable(Checkable checkable);

    /**
     * 刷新绘制状态
     */
    public void refreshDrawableState();

}
