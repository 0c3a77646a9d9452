/*
 * ConstantColumn built from a name string and adding nothing to it.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.ConstantColumn;

public final class ValueColumn extends ConstantColumn {
    public ValueColumn(String name) {
        super(name);
    }
}
