/*
 * ConstantColumn built from a title string and adding nothing to it.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.ConstantColumn;

public final class TitleColumn extends ConstantColumn {
    public TitleColumn(String title) {
        super(title);
    }
}
