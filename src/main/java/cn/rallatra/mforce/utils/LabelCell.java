package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.ConstantColumn;

/**
 * A section label row of a table.
 */
public class LabelCell extends ConstantColumn {

    public LabelCell(String name) {
        super(name);
    }
}
