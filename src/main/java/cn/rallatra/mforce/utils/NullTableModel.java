/*
 * Table schema that supplies no cell data: getCellText always returns null, writes and clearing do
 * nothing, and it is never selectable. Columns are whatever setColumns last stored, null until
 * then. The done flag set by markDone is read only through isDone and does not affect
 * isSelectable.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableSchema;

public final class NullTableModel implements TableSchema {
    /**
     * Package-private, so code in this package can also read or replace it directly.
     */
    ColumnSpec[] columns;
    private boolean done;

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void clearCells() {
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final String getCellText(int position, String columnName, boolean isHeader) {
        return null;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void setCellText(int position, String columnName, String text) {
    }

    public final void setColumns(ColumnSpec[] columns2) {
        this.columns = columns2;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final boolean isSelectable() {
        return false;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void markDone() {
        this.done = true;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final ColumnSpec[] getColumns() {
        return this.columns;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final boolean isSectionHeader() {
        return false;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final String getTitle() {
        return null;
    }
}
