package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.ConstantColumn;

/**
 * A title row of a table, drawn as the header line.
 */
public class HeaderCell extends ConstantColumn {

    public HeaderCell(String name) {
        super(name);
    }
}
