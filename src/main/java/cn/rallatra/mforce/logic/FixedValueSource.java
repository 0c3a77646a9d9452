/*
 * A table row that only serves as a fixed section header: it holds one title string, is never
 * selectable, and ignores cell edits and clears.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.widget.common.table.TableItem;

public final class FixedValueSource implements TableItem {
	private String value;
	
	public FixedValueSource(String title){
		this.value = title;
	}

	@Override
	public final String getCellText(int index, String columnName, boolean isEdit) {
		// Header rows have no cells, so reading one throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setCellText(int index, String columnName, String text) {
		
	}

	@Override
	public final boolean isSectionHeader() {
		return true;
	}

	@Override
	public final String getTitle() {
		return value;
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final void clearCells() {
		
	}
}
