/*
 * Presents one CustomTableRow as a read-only table row: getCellText maps the column names name,
 * amount, id and rate to the row's fields and returns an empty string for any other column,
 * ignoring position and isHeader. Column specs are fixed at construction, cell writes and clearing
 * do nothing, and the row becomes selectable only once markDone is called.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.transport.data.CustomTableRow;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableSchema;

public final class AccountTableModel implements TableSchema {
    private ColumnSpec[] columns;
    private CustomTableRow data;
    /**
     * False until markDone; nothing here sets it back.
     */
    private boolean done;

    public AccountTableModel(ColumnSpec[] columns2, CustomTableRow data2) {
        this.columns = columns2;
        this.data = data2;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void clearCells() {
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final String getCellText(int position, String columnName, boolean isHeader) {
        // name and amount read data directly, so data must be non-null for those columns, while id
        // and rate fall back to an empty string when data is null.
        if ("name".equals(columnName)) {
            return this.data.getName();
        }
        if ("amount".equals(columnName)) {
            return this.data.getAmount();
        }
        if ("id".equals(columnName)) {
            return this.data == null ? "" : this.data.getId();
        }
        if ("rate".equals(columnName)) {
            return this.data == null ? "" : this.data.getRate();
        }
        return "";
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void setCellText(int position, String columnName, String text) {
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

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final boolean isSelectable() {
        return this.done;
    }

    public final void markDone() {
        this.done = true;
    }
}
