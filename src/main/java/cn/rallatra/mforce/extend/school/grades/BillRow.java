/*
 * Adapts one Inventory record to the shared table interfaces. Cells are answered by column name,
 * falling back to empty text, or to a null status, when no record is attached.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.Context;

import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.widget.common.table.Checkable2;
import cn.rallatra.mforce.widget.common.table.TableItem;

public final class BillRow implements StatusProvider, Checkable2 , TableItem {
	private Context context;
	private Inventory bill;

	/**
	 * The builder argument is not kept; only the context and record are stored.
	 */
	public BillRow(BillTableBuilder billTableBuilder, Context context, Inventory inventory) {
		this.context = context;
		this.bill = inventory;
	}

	public String getProductName() {
		return bill != null ? bill.getProductName() : "";
	}

	@Override
	public boolean isChecked() {
		// Any status other than "0" counts as checked, including null when no record is attached.
		return !"0".equals(getStatus());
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

	public String getCategory() {
		return bill != null ? bill.getOperatorUserId() : "";
	}

	@Override
	public String getStatus() {
		return bill != null ? bill.getStatus() : null;
	}

	@Override
	public String getCellText(int row, String column, boolean lock) {
		// Unknown column names yield null; numeric amounts are turned into text with
		// String.valueOf.
		String text;
		if ("productName".equals(column)) {
			text = getProductName();
		} else if ("previousAmount".equals(column)) {
			text = bill != null ? String.valueOf(bill.getPreviousAmount()) : "";
		} else if ("amount".equals(column)) {
			text = bill != null ? String.valueOf(bill.getAmount()) : "";
		} else if ("type".equals(column)) {
			text = bill != null ? bill.getType() : "";
		} else if ("time".equals(column)) {
			text = bill != null ? bill.getTime() : "";
		} else if ("data".equals(column)) {
			text = bill != null ? bill.getData() : "";
		} else if ("status".equals(column)) {
			text = getStatus();
		} else {
			text = null;
		}
		return text;
	}

	/**
	 * Edits are discarded: neither this nor clearCells keeps state, so getCellText always reads
	 * the record.
	 */
	@Override
	public void setCellText(int row, String column, String value) {
	}

	@Override
	public void clearCells() {
	}
}
