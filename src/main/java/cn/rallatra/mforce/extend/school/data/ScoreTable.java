/*
 * Score table response extending BaseResp, holding the string lists tableTitle and dataMapKey, a
 * list of ScoreRow entries in rows, and class and grade summary figures. Getters return the stored
 * lists themselves, so a caller that modifies one changes this table.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

/**
 * Score table json model
 *
 */
public final class ScoreTable extends BaseResp {
	private Integer totalCount;
	private String gradeMaxScore;
	private List<String> tableTitle;
	private String classMaxScore;
	private String classAvgScore;
	private String gradeAvgScore;
	private Integer classRank;
	private List<String> dataMapKey;
	private List<ScoreRow> rows;
	
	public final List<String> getTableTitle() {
		return tableTitle;
	}
	
	/**
	 * Stores the given list reference, so rows added to it later appear in getRows.
	 */
	public final void setRows(List<ScoreRow> rows) {
		this.rows = rows;
	}
	
	public final List<String> getDataMapKey() {
		return dataMapKey;
	}
	
	public final List<ScoreRow> getRows() {
		return rows;
	}
	
	public final String getGradeMaxScore() {
		return gradeMaxScore;
	}
	
	public final String getClassMaxScore() {
		return classMaxScore;
	}
	
	public final String getClassAvgScore() {
		return classAvgScore;
	}
	
	public final String getGradeAvgScore() {
		return gradeAvgScore;
	}
	
	public final Integer getClassRank() {
		return classRank;
	}
}
