package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.ui.fragment.CheckBoxViewHolderBase;

/**
 * 选择班级Holder
 */
public final class SelectClassItemHolder extends CheckBoxViewHolderBase {

    /**
     * Checkbox row holder; the adapters bind its checkBox in createView.
     */
    protected SelectClassItemHolder() {}
}
