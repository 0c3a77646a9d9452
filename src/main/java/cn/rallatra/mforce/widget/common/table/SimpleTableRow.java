/*
 * A table row that uses only the default construction of its base row layout.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;

/**
 * 简单的表格行。
 */
public final class SimpleTableRow extends ScrollableTable {
    
    public SimpleTableRow(Context context) {
        super(context);
    }
}
