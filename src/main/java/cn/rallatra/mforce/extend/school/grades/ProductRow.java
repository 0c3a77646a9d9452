/*
 * A table row over a RowData record that can also hold per-row text overrides set through
 * setCellText.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.util.SparseArray;

import cn.rallatra.mforce.widget.common.table.TableItem;

/**
 * 表格数据提供者
 */
public final class ProductRow implements StatusProvider, TableItem {
	private RowData data;
	/**
	 * Overrides are keyed by row only and created on the first setCellText; the column is not part
	 * of the key.
	 */
	private SparseArray<String> sparseValues;

	public ProductRow(RowData ret) {
		data = ret;
	}

	public String getProductName() {
		return data == null ? "" : data.productName;
	}

	@Override
	public String getCellText(int row, String column, boolean lock) {
		String text;
		if ("productName".equals(column)) {
			text = getProductName();
		} else if (sparseValues != null && sparseValues.indexOfKey(row) >= 0) {
			// 临时数据
			text = sparseValues.get(row);
		} else if ("status".equals(column)) {
			text = getStatus();
		} else if ("data".equals(column)) {
			text = data == null ? "" : data.data;
		} else {
			text = null;
		}
		return text;
	}

	@Override
	public void setCellText(int row, String column, String value) {
		if (sparseValues == null) {
			sparseValues = new SparseArray<String>();
		}
		sparseValues.put(row, value);
	}

	public String getRecordId() {
		return data == null ? "" : data.recordId;
	}

	@Override
	public String getStatus() {
		// Reports "11" when no record is attached.
		return data == null ? "11" : data.status;
	}

	@Override
	public boolean isSectionHeader() {
		return false;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void clearCells() {
	}
}
