/*
 * Table row over an Inventory record that formats its amount and previousAmount fields as plain
 * decimal text, so an amount of 12 shows as "12", while every other field is handled by
 * ProductRowValues.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.db.Inventory;

public final class AmountRow extends ProductRowValues {
    /**
     * The same Inventory passed to the superclass, kept here to read the two amount fields.
     */
    private Inventory row;


    public AmountRow(Inventory row) {
        super(row);
        this.row = row;
    }

    // An amount of -1 means "not set" and is shown as an empty cell.
    @Override
    public String getCellText(int columnId, String fieldName, boolean fallback) {
        if ("amount".equals(fieldName)) {
            long amount = row.getAmount();
            if (amount == -1L) {
                return "";
            }
            return String.valueOf(amount);
        }
        if ("previousAmount".equals(fieldName)) {
            long amount = row.getPreviousAmount();
            if (amount == -1L) {
                return "";
            }
            return String.valueOf(amount);
        }

        return super.getCellText(columnId, fieldName, fallback);
    }
}
