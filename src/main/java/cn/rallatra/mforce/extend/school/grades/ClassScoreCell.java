/*
 * Adapts one class-level ScoreTable to a read-only table row: the table asks getCellText for a
 * column id and gets the matching score text. A null table, a null rank or an unknown column gives
 * GradeManager.emptyPlaceholder instead. The row is never selectable and never a header, always
 * reports checked, and ignores writes and clears.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.widget.common.table.Checkable2;
import cn.rallatra.mforce.widget.common.table.TableItem;

/**
 * 班级成绩信息表格单元
 * 
 */

public final class ClassScoreCell implements Checkable2, TableItem {

    /**
     * May be null; every column read below checks it before calling a getter.
     */
    private ScoreTable classScore;

    public ClassScoreCell(ScoreTable classScore) {
        this.classScore = classScore;
    }

    @Override
    public boolean isSelectable() {
        return false;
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
    public boolean isChecked() {
        return true;
    }

    @Override
    public String getCellText(int index, String colId, boolean isOddRow) {
        String ret = "";

        if ("classMaxScore".equals(colId)) {
            ret = classScore == null ? GradeManager.emptyPlaceholder : classScore
                    .getClassMaxScore();
        } else if ("classAvgScore".equals(colId)) {
            ret = classScore == null ? GradeManager.emptyPlaceholder : classScore
                    .getClassAvgScore();
        } else if ("gradeAvgScore".equals(colId)) {
            ret = classScore == null ? GradeManager.emptyPlaceholder : classScore
                    .getGradeAvgScore();
        } else if ("gradeRank".equals(colId)) {
            // gradeRank shows the placeholder even when classScore is set, since no ScoreTable
            // value is read for it.
            ret = GradeManager.emptyPlaceholder;
        } else if ("classRank".equals(colId)) {
            // getClassRank can be null, so it is checked before String.valueOf turns a rank such
            // as 3 into "3".
            ret = (classScore == null || classScore.getClassRank() == null) ? GradeManager.emptyPlaceholder
                    : String.valueOf(classScore.getClassRank());
        } else if ("gradeMaxScore".equals(colId) || "className".equals(colId)) {
            // Both gradeMaxScore and className read getGradeMaxScore.
            ret = classScore == null ? GradeManager.emptyPlaceholder : classScore
                    .getGradeMaxScore();
        } else {
            ret = GradeManager.emptyPlaceholder;
        }

        return ret;
    }

    @Override
    public void setCellText(int index, String colId, String text) {
    }

    @Override
    public void clearCells() {
    }

}
