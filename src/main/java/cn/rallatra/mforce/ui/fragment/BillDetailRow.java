/*
 * Presents one BillDetail as a read-only TableItem row of the bill detail table and returns the
 * text of each cell by field name.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BillDetail;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.table.TableItem;

final class BillDetailRow implements TableItem {
    
    private Context context;
    
    private BillDetail bills;
    
    BillDetailRow(BillDetail bills, Context context) {
        this.bills = bills;
        this.context = context;
    }
    
    private String getIdText() {
        return String.valueOf(bills.getAmount());
    }
    
    /**
     * For time, a value that StringUtil.isEmpty reports as empty gives an empty cell; any other
     * value is parsed and reformatted by TimeFormatUtil. For amount, the cell is the
     * String.valueOf form of the amount, so 150 gives 150. For remark, the description is returned
     * as it is and may be null. Any other field falls back to the amount text.
     */
    @Override
    public final String getCellText(int type, String field, boolean parsed) {
        if ("time".equals(field)) {
            String result = "";
            String time = bills.getCreateTime();
            if (StringUtil.isEmpty(time)) {
                result = "";
            }
            else {
                result = TimeFormatUtil.formatDate(TimeFormatUtil.parseDate(time));
            }
            return result;
        }
        else if ("amount" .equals(field)) {
            return getIdText();
        }
        else if ("remark" .equals(field)) {
            return bills.getDescription();
        }
        return getIdText();
    }
    
    /**
     * Rows cannot be selected, are never section headers and have no title. The cell setters and
     * clearCells do nothing, so cell text always comes from the BillDetail.
     */
    @Override
    public final boolean isSelectable() {
        return false;
    }
    
    @Override
    public final boolean isSectionHeader() {
        return false;
    }
    
    @Override
    public final String getTitle() {
        return null;
    }
    
    @Override
    public final void clearCells() {
    }
    
    @Override
    public final void setCellText(int type, String field, String text) {
    }
}
