/*
 * Abstract base holding column specs fixed at construction and a row list, replaceable through
 * setRows, that subclasses read when they compute.
 */
package cn.rallatra.mforce.widget.common.table;

import java.util.List;

abstract class TableModel {
    
    private ColumnSpec[] columns;
    
    private List<TableItem> rows;

    public TableModel(ColumnSpec[] columns) {
        this.columns = columns;
    }

    public void setRows(List<TableItem> rows) {
        this.rows = rows;
    }
    
    public ColumnSpec[] getColumns() {
        return columns;
    }
    
    public List<TableItem> getRows() {
        return rows;
    }

}
