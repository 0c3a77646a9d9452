/*
 * Detects the first edit that really changes a table cell and marks the owning widget's input as
 * changed. Before a change it remembers the cell text, and on each text change it compares the new
 * text against it. After the first difference it stops reacting, and it ignores everything until
 * activate is called.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.CellChangeListener;
import cn.rallatra.mforce.widget.common.table.TableItem;

/**
 * 表格单元输入变更监测。
 *
 */
public final class TableCellWatcher implements CellChangeListener {

    /**
     * 所属的自定义表格控件。
     */
    final CustomTableWidget owner;

    /**
     * 原始的单元内容。
     */
    private String originalText;

    /**
     * 是否已经被更新过。
     */
    private boolean modified;

    /**
     * 是否处于活动状态。
     */
    private boolean active;

    protected TableCellWatcher(CustomTableWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void onCellBeforeChange(final int rowIndex, final int columnIndex,
                                   final String field) {
        if (this.active && !modified) {
            // The original text is captured only until the first change is recorded, and null is
            // stored as empty. Example: typing "5" into an empty cell differs from "" and marks
            // the change.
            TableItem item = owner.getRowsData().get(rowIndex);
            originalText = item.getCellText(columnIndex, field, true);
            if (originalText == null) {
                originalText = "";
            }
        }
    }

    @Override
    public final void onCellTextChanged(final Editable s) {
        if (!active || modified) {
            return;
        }
        if (!StringUtil.isEqual(s.toString(), originalText)) {
            this.modified = true;
            // 更新变更
            owner.markInputChanged();
        }
    }

    /**
     * 是否处于活动状态。
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * 激活监测。
     */
    public final void activate() {
        this.active = true;
    }
}
