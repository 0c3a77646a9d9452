/*
 * A table item that also supplies the column specs for a table.
 */
package cn.rallatra.mforce.widget.common.table;

public interface TableSchema extends TableItem {
    ColumnSpec[] getColumns();
}
