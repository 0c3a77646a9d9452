/*
 * Presents a NameCount as a read-only, non-header table row. It shows the name under the "name"
 * and "productName" columns and the count under "count". Every other column gives null, and cell
 * edits and clears do nothing.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.NameCount;
import cn.rallatra.mforce.widget.common.table.TableItem;

public final class ManagerGridListener implements TableItem {
    private NameCount nameCount;

    public ManagerGridListener(NameCount nameCount){
        this.nameCount = nameCount;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getCellText(int position, String columnName, boolean topic) {
        String text = null;
        if ("name".equals(columnName)||"productName".equals(columnName)) {
            text = nameCount.getName();
        }else if("count".equals(columnName)){
            text = nameCount.getCount();
        }
        return text;
    }

    @Override
    public void setCellText(int position, String columnName, String value) {

    }

    @Override
    public void clearCells() {

    }
}
