/*
 * Turns one ScoreRow into a read-only score table row: getCellText maps each column id to a
 * ScoreRow field, and the rankSituation, gradeRank and classRank columns join a rank with a count
 * through widget_grade_rank_fmt. A null row, an empty rank, a null or zero count, or an unknown
 * column gives GradeManager.emptyPlaceholder. Unlike the other cells here it implements only
 * TableItem, not Checkable2.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

/**
 * 成绩单信息表格单元
 * 
 */
public final class ScoreSummaryCell implements TableItem {

    private Context context;

    /**
     * May be null; every accessor checks it first.
     */
    private ScoreRow summary;

    public ScoreSummaryCell(Context context, ScoreRow summary) {
        this.summary = summary;
        this.context = context;
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setCellText(int index, String colId, String text) {
    }

    @Override
    public String getCellText(int index, String colId, boolean isOddRow) {
        String ret = "";

        // name and className both show getName, which falls back to the placeholder itself.
        if ("name".equals(colId) || "className".equals(colId)) {
            ret = getName();
        } else if ("course".equals(colId)) {
            ret = summary == null ? GradeManager.emptyPlaceholder : summary
                    .getCourse();
        } else if ("score".equals(colId)) {
            ret = summary == null ? GradeManager.emptyPlaceholder : summary
                    .getScore();
        } else if ("averageScore".equals(colId) || "avgScore".equals(colId)) {
            ret = summary == null ? GradeManager.emptyPlaceholder : summary
                    .getAvgScore();
        }else if("gradeAvgScore".equals(colId)){
            ret = summary == null ? GradeManager.emptyPlaceholder : summary.getGradeAvgScore();
        }else if("classAvgScore".equals(colId)){
            ret = summary == null ? GradeManager.emptyPlaceholder : summary.getClassAvgScore();
        }else if ("rank".equals(colId)) {
            // rank returns the raw rank text; rankSituation and classRank pair that same text with
            // a count.
            ret = summary == null ? GradeManager.emptyPlaceholder : summary
                    .getRank();
        }else if("gradeScoreRank".equals(colId)){
            ret = summary == null ? GradeManager.emptyPlaceholder : summary.getGradeRank();
        }else if("classScoreRank".equals(colId)){
            ret = summary == null ? GradeManager.emptyPlaceholder : summary.getClassRank();
        }else if("rankSituation".equals(colId)){
            if (summary == null) {
                ret = GradeManager.emptyPlaceholder;
            }else{
                // rankSituation pairs getRank with getClassCount alone, with no fallback count.
                String rank = summary.getRank();
                Integer total = summary.getClassCount();
                if(StringUtil.isEmpty(rank) || total == null || total == 0){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    ret = context.getString(R.string.widget_grade_rank_fmt, rank, String.valueOf(total));
                }
            }
        }else if("classMaxScore".equals(colId)){
            ret = summary == null ? GradeManager.emptyPlaceholder : summary.getClassMaxScore();
        }else if("gradeRank".equals(colId)){
            if (summary == null) {
                ret = GradeManager.emptyPlaceholder;
            }else{
                // gradeRank pairs getGradeRank with getGradeStudentCount.
                String rank = summary.getGradeRank();
                Integer total = summary.getGradeStudentCount();
                if(StringUtil.isEmpty(rank) || total == null || total == 0){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    ret = context.getString(R.string.widget_grade_rank_fmt, rank, String.valueOf(total));
                }
            }
        }else if("classRank".equals(colId)){
            if (summary == null) {
                ret = GradeManager.emptyPlaceholder;
            }else{
                String rank = summary.getRank();
                Integer gradeCount = summary.getClassCount();
                Integer classCount = summary.getClassStudentCount();
                // Prefers getClassCount, then getClassStudentCount, else 0: counts 0 and 38 give
                // 38, counts 40 and 38 give 40, and two nulls give 0, which shows the placeholder.
                Integer total = (gradeCount == null || gradeCount == 0) ? ((classCount == null || classCount == 0) ? 0 : classCount) : gradeCount;
                // total cannot be null after the line above, so only an empty rank or a zero count
                // leads to the placeholder.
                if(StringUtil.isEmpty(rank) || total == null || total == 0){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    ret = context.getString(R.string.widget_grade_rank_fmt, rank, String.valueOf(total));
                }
            }
        } else {
            ret = GradeManager.emptyPlaceholder;
        }

        return ret;
    }

    @Override
    public void clearCells() {
    }

    public String getName() {
        return summary == null ? GradeManager.emptyPlaceholder : summary
                .getName();
    }

    public String getRemark() {
        // Returns "" without a row, while getName returns the placeholder.
        return summary != null ? summary.getStuId() : "";
    }

}
