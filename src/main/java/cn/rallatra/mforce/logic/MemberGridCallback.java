/*
 * Presents a RawRecord as a table row, mapping its code, unit and quantity onto the item accessors
 * and keeping edited cells per position in a lazily created SparseArray.
 */
package cn.rallatra.mforce.logic;

import android.util.SparseArray;

import cn.rallatra.mforce.widget.common.table.TableItem;

final class MemberGridCallback implements ItemBase, TableItem {
    private RawRecord record;
    private SparseArray<String> values;

    public MemberGridCallback(RawRecord record) {
        this.record = record;
    }

    @Override
    public String getCode() {
        return record.code;
    }

    @Override
    public String getUnit() {
        return record.unit;
    }

    @Override
    public String getSpec() {
        return record.quantity;
    }

    @Override
    public boolean isSectionHeader() {
        // The header test reads the record's name field, which must equal "1".
        return "1".equals(record.name);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getCellText(int position, String columnName, boolean topic) {
        String value = null;
        if ("name".equals(columnName) || "productName".equals(columnName)) {
            value = getUnit();
        }else if("amount".equals(columnName)) {
            value = record.category;
        } else if (values != null && values.indexOfKey(position) >= 0) {
            value = values.get(position);
        }
        return value;
    }

    @Override
    public void setCellText(int position, String columnName, String text) {
        if (values == null) {
            values = new SparseArray<String>();
        }
        if("amount".equals(columnName)) {
            record.category = text;
        }
        values.put(position, text);
    }

    @Override
    public String getTitle() {
        return record.unit;
    }

    @Override
    public void clearCells() {
        record = null;
        if (values != null) {
            values.clear();
            values = null;
        }
    }
}
