package cn.rallatra.mforce.widget.adapter;

import java.util.ArrayList;

import cn.rallatra.mforce.extend.school.data.ScoreRow;

/**
 * Result of collecting table input: rows with at least one value, whether any cell had text, and
 * whether a required cell was blank.
 */
public final class ReportTableResult {
	private ArrayList<ScoreRow> rows;
	private boolean complete;
	private boolean emptyCell;

	public ReportTableResult(ArrayList<ScoreRow> paramArrayList, boolean paramBoolean1, boolean paramBoolean2) {
		this.rows = paramArrayList;
		this.complete = paramBoolean1;
		this.emptyCell = paramBoolean2;
	}

	public final ArrayList<ScoreRow> getRows() {
		return this.rows;
	}

	public final boolean isComplete() {
		return this.complete;
	}

	public final boolean hasEmptyCell() {
		return this.emptyCell;
	}
}
