/*
 * Holder for virtual rows other than select-all; both adapters bind countView to the newly
 * selected total.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.TextView;

import cn.rallatra.mforce.ui.fragment.ImageViewHolder;

public final class CountHolder extends ImageViewHolder {

    /** 计数 */
    protected TextView countView;

    protected CountHolder() {}
}
