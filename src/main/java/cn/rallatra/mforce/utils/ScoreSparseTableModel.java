/*
 * Table item over one ScoreRow that also accepts per-position overrides: setCellText stores text
 * in a SparseArray keyed by position alone, created on first write. getCellText answers name from
 * the row, then any override for the position, then score, rank or course from the row, else an
 * empty string. clearCells drops both the row and the overrides.
 */
package cn.rallatra.mforce.utils;

import android.util.SparseArray;

import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.widget.common.table.TableItem;

public final class ScoreSparseTableModel implements LabelProvider, TableItem {
    private boolean checked;
    private SparseArray<String> extraValues;
    private ScoreRow score;

    public ScoreSparseTableModel(ScoreRow score2) {
        this.score = score2;
    }

    @Override // cn.rallatra.mforce.utils.LabelProvider
    public final String getPrimaryText() {
        return this.score.getName();
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final void clearCells() {
        // Leaves score null, so the methods that read it must not be called afterwards.
        this.score = null;
        if (this.extraValues != null) {
            this.extraValues.clear();
            this.extraValues = null;
        }
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final String getCellText(int position, String columnName, boolean isHeader) {
        if ("name".equals(columnName)) {
            // The name column is checked first, so it cannot be overridden.
            return this.score.getName();
        }
        // An override applies to every column but name at that position: after setCellText(3,
        // "score", "95"), getCellText(3, "rank", false) also returns "95".
        if (this.extraValues != null && this.extraValues.indexOfKey(position) >= 0) {
            return this.extraValues.get(position);
        }
        if ("score".equals(columnName)) {
            return this.score.getScore();
        }
        if ("rank".equals(columnName)) {
            return this.score.getRank();
        }
        if ("course".equals(columnName)) {
            return this.score.getCourse();
        }
        return "";
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final void setCellText(int position, String columnName, String text) {
        if (this.extraValues == null) {
            this.extraValues = new SparseArray<>();
        }
        this.extraValues.put(position, text);
    }

    public final String getSecondaryText() {
        return this.score.getStuId();
    }

    /**
     * Sets the checked flag that isSelectable reports back to false.
     */
    public final void reset() {
        this.checked = false;
    }

    public final boolean isSelectable() {
        return this.checked;
    }

    public final String getTitle() {
        return null;
    }

    public final boolean isSectionHeader() {
        return false;
    }
}
