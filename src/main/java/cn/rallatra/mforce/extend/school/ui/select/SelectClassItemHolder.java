/*
 * Holder for person-style rows whose check box shows per-contact selection.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.ui.fragment.PersonViewHolder;

/**
 * 选择班级Holder
 */
public final class SelectClassItemHolder extends PersonViewHolder {

    protected SelectClassItemHolder() {}
}
