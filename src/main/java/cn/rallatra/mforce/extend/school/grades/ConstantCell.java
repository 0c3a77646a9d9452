/*
 * Wraps one fixed string as a section-header row whose title and every cell text are that same
 * string, whatever the column.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.widget.common.table.Checkable2;
import cn.rallatra.mforce.widget.common.table.TableItem;

/**
 * 常规单元,表格标题
 * 
 */
public final class ConstantCell implements Checkable2, TableItem {

    private String value;

    public ConstantCell(String value) {
        this.value = value;
    }

    @Override
    public boolean isSectionHeader() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public String getTitle() {
        return value;
    }

    @Override
    public String getCellText(int index, String colId, boolean isOddRow) {
        // Index, column and row parity are ignored, so the header shows its value in every column,
        // including null if built with null.
        return value;
    }

    @Override
    public void setCellText(int index, String colId, String text) {

    }

    @Override
    public void clearCells() {

    }

}
