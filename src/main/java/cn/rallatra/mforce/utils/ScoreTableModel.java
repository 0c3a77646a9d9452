/*
 * Read-only table schema over one ScoreRow with column specs fixed at construction. getCellText
 * maps name, score, rank and course to the row's fields and anything else to an empty string,
 * ignoring position and isHeader; the primary and secondary labels are the row's getName and
 * getStuId values. Writes and clearing do nothing, and the row becomes selectable once markDone is
 * called.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableSchema;

public final class ScoreTableModel implements LabelProvider, TableSchema {
    private ColumnSpec[] columns;
    private boolean done;
    /**
     * Every reader dereferences score, so it must be non-null.
     */
    private ScoreRow score;

    public ScoreTableModel(ColumnSpec[] columns2, ScoreRow score2) {
        this.columns = columns2;
        this.score = score2;
    }

    @Override // cn.rallatra.mforce.utils.LabelProvider
    public final String getPrimaryText() {
        return this.score.getName();
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void clearCells() {
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final String getCellText(int position, String columnName, boolean isHeader) {
        // Column names are compared case-sensitively, so "Name" falls through to the empty string.
        if ("name".equals(columnName)) {
            return this.score.getName();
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

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final void setCellText(int position, String columnName, String text) {
    }

    @Override // cn.rallatra.mforce.utils.LabelProvider
    public final String getSecondaryText() {
        return this.score.getStuId();
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final ColumnSpec[] getColumns() {
        return this.columns;
    }

    /**
     * One-way: nothing here sets done back to false.
     */
    public final void markDone() {
        this.done = true;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final boolean isSectionHeader() {
        return false;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final String getTitle() {
        return null;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableSchema
    public final boolean isSelectable() {
        return this.done;
    }
}
