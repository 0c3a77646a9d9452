/*
 * Adapts a ProductInfo into a table row: the name and amount columns read the product, other
 * columns fall back to text stored per column index by setCellText, and amount edits are written
 * back to the product's inventory.
 */
package cn.rallatra.mforce.logic;

import android.util.SparseArray;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.widget.common.table.TableItem;

final class ItemRowValues implements ItemBase, TableItem {
	private ProductInfo getValue;
	
	private SparseArray<String> extras;
	
	public ItemRowValues(ProductInfo v){
		this.getValue = v;
	}

	@Override
	final public String getCellText(int index, String columnName, boolean is) {
		if("productName".equals(columnName) || "name".equals(columnName)){
			return getValue.getName();
		}else if("amount".equals(columnName)){
			// Zero or negative inventory shows as an empty cell.
			if(getValue.getInventory() > 0){
				return String.valueOf(getValue.getInventory());
			}
			return "";
		}else if(extras != null && extras.indexOfKey(index) >= 0){
			return extras.get(index);
		}
		return null;
	}

	@Override
	final public void setCellText(int index, String columnName, String text) {
		if(extras == null){
			extras = new SparseArray<String>();
		}
		if("amount".equals(columnName)){
			// An empty amount is stored as 0; non-numeric text makes Long.parseLong throw before
			// the text is stored.
			if(StringUtil.isEmpty(text)){
				text = "0";
			}
			getValue.setInventory(Long.parseLong(text));
		}
		extras.put(index, text);
	}
	
	@Override
	final public boolean isSectionHeader() {
		return "1".equals(getValue.getType());
	}

	@Override
	final public String getTitle() {
		return getValue.getName();
	}

	@Override
	final public boolean isSelectable() {
		return false;
	}

	@Override
	final public void clearCells() {
		// Once cleared, the ProductInfo is released, so no getter may be called afterwards.
		getValue = null;
		if(extras != null){
			extras.clear();
			extras = null;
		}
	}

	@Override
	final public String getCode() {
		return getValue.getInfoId();
	}

	@Override
	final public String getUnit() {
		return getValue.getName();
	}

	@Override
	final public String getSpec() {
		return getValue.getCachedUserId();
	}
}
