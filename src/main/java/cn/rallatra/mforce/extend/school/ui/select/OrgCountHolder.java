/*
 * Row holder for virtual list rows other than select-all; countView shows how many organization
 * picks exist.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.widget.TextView;

import cn.rallatra.mforce.ui.fragment.ImageViewHolder;

public final class OrgCountHolder extends ImageViewHolder {
    protected TextView countView;

    protected OrgCountHolder() {
    }
}
