/*
 * Wraps an Inventory record as a table row: known column names map to its fields, and any other
 * column reads text stored per index by setCellText. Stored text is never written back to the
 * record, and clearCells releases both the record and the stored texts.
 */
package cn.rallatra.mforce.logic;

import android.util.SparseArray;

import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.widget.common.table.TableItem;

public class ProductRowValues implements ItemBase, TableItem {
	private Inventory getValue;
	
	private SparseArray<String> extras;
	
	public ProductRowValues(Inventory v){
		this.getValue = v;
	}

	@Override
	public String getCellText(int index, String columnName, boolean isEdit) {
		if("productName".equals(columnName) || "name".equals(columnName)){
			return getValue.getProductName();
		}else if("previousAmount".equals(columnName)){
			return String.valueOf(getValue.getPreviousAmount());
		}else if("amount".equals(columnName) && !isEdit){
			return String.valueOf(getValue.getAmount());
		}else if("expiredAmount".equals(columnName)){
			return String.valueOf(getValue.getExpiredAmount());
		}else if("id".equals(columnName)){
			return getValue.getInventoryId();
		}else if("data".equals(columnName)){
			return getValue.getData();
		}else if("price".equals(columnName)){
			return String.valueOf(getValue.getPrice());
		}else if(extras != null && extras.indexOfKey(index) >= 0){
			return extras.get(index);
		}
		return null;
	}
	
	@Override
	public final void setCellText(int index, String columnName, String text) {
		if(extras == null){
			extras = new SparseArray<String>();
		}
		extras.put(index, text);
	}

	@Override
	public final boolean isSectionHeader() {
		return false;
	}

	@Override
	public final String getTitle() {
		// Rows of this type are never headers, so no title is available.
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final void clearCells() {
		getValue = null;
		if(extras != null){
			extras.clear();
			extras = null;
		}
	}

	@Override
	public final String getCode() {
		return getValue.getStatus();
	}

	@Override
	public final String getUnit() {
		return getValue.getProductName();
	}

	@Override
	public final String getSpec() {
		return getValue.getInventoryId();
	}

	/**
	 * The inventory record this row shows.
	 */
	public final Inventory getItem() {
		return getValue;
	}

	/**
	 * The group the record belongs to (its group rule).
	 */
	public final String getGroupRule() {
		return getValue.getGroupRule();
	}
}
