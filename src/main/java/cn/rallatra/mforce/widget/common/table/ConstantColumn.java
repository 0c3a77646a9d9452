/*
 * A table column that carries only a title. Reading cell text is not supported and writing or
 * clearing cells does nothing; the column is never a section header and never selectable. Its
 * locked and visible flags are set only by callers.
 */
package cn.rallatra.mforce.widget.common.table;

/**
 * 只含标题的表格项
 */
public class ConstantColumn implements TitleItem {

    private boolean locked;
    /**
     * Starts false, so the column is hidden until setVisible(true) is called.
     */
    private boolean visible;
    private String name;

    public ConstantColumn(String name) {
        this.name = name;
    }

    public final void lock() {
        // No method clears this flag, so a locked column stays locked.
        this.locked = true;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    @Override
    public final String getCellText(int columnIndex, String defVal, boolean display) {
        // A title-only column has no cells, so any cell read throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setCellText(int columnIndex, String defVal, String val) {
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final String getTitle() {
        return this.name;
    }

    @Override
    public final boolean isSectionHeader() {
        return false;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final void clearCells() {
    }

}
