/*
 * Presents one DetailData record as a read-only grade table row. getCellText picks a field by
 * column id and, for rank-style columns, joins two values through the widget_grade_rank_fmt string
 * resource. A missing record, empty text, a null or zero count, or an unknown column yields
 * GradeManager.emptyPlaceholder instead. The extra getters expose further DetailData fields and
 * fall back to "" or the placeholder when the record is null.
 */
package cn.rallatra.mforce.extend.school.grades;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.Checkable2;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.soldalix.mforce.R;

/**
 * 成绩信息表格单元
 * 
 */
public final class GradeTableRow implements Checkable2, TableItem {

    /**
     * Used only to resolve the rank format string.
     */
    private Context context;

    /**
     * May be null; every accessor guards it.
     */
    private DetailData grade;

    public GradeTableRow(Context context, DetailData grade) {
        this.context = context;
        this.grade = grade;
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
        String ret = null;

        // Column ids map to DetailData getters with unrelated names, for example averageScore
        // reads getSubtitle, so the mapping here is the only place that ties them.
        if ("name".equals(colId)) {
            ret = getName();
        }
        else if ("averageScore".equals(colId) || "avgScore".equals(colId)) {
            ret = grade == null ? GradeManager.emptyPlaceholder : grade.getSubtitle();
        }
        else if ("className".equals(colId)) {
            // className shows the same text as name.
            ret = getName();
        }
        else if ("rank".equals(colId)) {
            if(grade == null){
                ret = GradeManager.emptyPlaceholder;
            }else{
                String rankDesc = grade.getDescription();
                Integer total = grade.getTotal();
                // A zero total is treated like a missing one, so the format is applied only with a
                // real count.
                if(StringUtil.isEmpty(rankDesc) || total == null || total == 0){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    // Fills the rank format with the description and the total, for example "5"
                    // and "40".
                    ret = context.getString(R.string.widget_grade_rank_fmt, rankDesc,
                            String.valueOf(total));
                }
            }
        }else if("examCount".equals(colId)){
            if(grade == null){
                ret = GradeManager.emptyPlaceholder;
            }else{
                Integer score = grade.getScore();
                Integer rank = grade.getRank();
                Integer total = grade.getTotal();
                // A nonzero total wins; only when it is null or 0 does rank become the second
                // value.
                if(total != null && total != 0){
                    ret = context.getString(R.string.widget_grade_rank_fmt, String.valueOf(score),
                            String.valueOf(total));
                }else{
                    // With total 0 and rank 12 the text pairs the score with 12; with both null or
                    // 0 the placeholder shows.
                    if(rank == null || rank == 0){
                        ret = GradeManager.emptyPlaceholder;
                    }else{
                        ret = context.getString(R.string.widget_grade_rank_fmt, String.valueOf(score),
                                String.valueOf(rank));
                    }
                }
            }
        }else if("totalScore".equals(colId) || "score".equals(colId)){
            // totalScore and score both read getLocalStatus.
            ret = grade == null ? GradeManager.emptyPlaceholder : grade.getLocalStatus();
        }else if("classRankTotal".equals(colId)){
            if(grade == null){
                ret = GradeManager.emptyPlaceholder;
            }else{
                // The class name comes from getExtra and is paired with getRank as its count.
                String className = grade.getExtra();
                if(StringUtil.isEmpty(className)){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    Integer rankCount = grade.getRank();
                    if(rankCount == null || rankCount == 0){
                        ret = GradeManager.emptyPlaceholder;
                    }else{
                        ret = context.getString(R.string.widget_grade_rank_fmt, className,
                                String.valueOf(rankCount));
                    }
                }
            }
        }else if("gradeRank".equals(colId)){
            if(grade == null){
                ret = GradeManager.emptyPlaceholder;
            }else{
                String rankDesc = grade.getDescription();
                if(StringUtil.isEmpty(rankDesc)){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    // gradeRank pairs the same description as rank with getCount instead of
                    // getTotal.
                    Integer total = grade.getCount();
                    if(total == null || total == 0){
                        ret = GradeManager.emptyPlaceholder;
                    }else{
                        ret = context.getString(R.string.widget_grade_rank_fmt, rankDesc,
                                String.valueOf(total));
                    }
                }
                
            }
        }else if("gradeRankTotal".equals(colId)){
            if(grade == null){
                ret = GradeManager.emptyPlaceholder;
            }else{
                // "gradeRankTotal" pairs getBrowseTitle() with getStatus() under the same
                // non-empty and nonzero rules.
                String className = grade.getBrowseTitle();
                if(StringUtil.isEmpty(className)){
                    ret = GradeManager.emptyPlaceholder;
                }else{
                    Integer rankCount = grade.getStatus();
                    if(rankCount == null || rankCount == 0){
                        ret = GradeManager.emptyPlaceholder;
                    }else{
                        ret = context.getString(R.string.widget_grade_rank_fmt, className,
                                String.valueOf(rankCount));
                    }
                }
            }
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

    /**
     * Returns "" rather than the placeholder when there is no record, unlike getCourse and
     * getScoreText.
     */
    public String getName() {
        return grade == null ? "" : grade.getTitle();
    }

    public String getCourse() {
        return grade == null ? GradeManager.emptyPlaceholder : grade.getMsgId();
    }

    public String getSubtitle() {
        return grade == null ? "" : grade.getValue();
    }

    public String getScoreText() {
        return grade == null ? GradeManager.emptyPlaceholder : grade.getPreview();
    }

    /**
     * 返回排名数值
     */
    public int getRankValue() {
        // -1 stands for a missing record; otherwise getType is returned.
        return grade == null ? -1 : grade.getType();
    }

    public String getNote(){
        return grade == null ? "" : grade.getBehaviorId();
    }

}
