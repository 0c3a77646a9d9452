/*
 * Row data contract: cells are read and written by column index and key, and items also expose
 * header, title and selectable flags.
 */
package cn.rallatra.mforce.widget.common.table;

/**
 * 对应于表格中的某一行。行的布局由渲染器决定。
 *
 */
public interface TableItem {
    void setCellText(int column, String column1, String text);
    String getCellText(int column, String defaultValue, boolean editable);
    
    boolean isSectionHeader();
    String getTitle();
    
    boolean isSelectable();
    
    void clearCells();
}
