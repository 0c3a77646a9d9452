/*
 * Carries the rows ReportTableItem.submitData collected, with two flags: complete, true if any
 * cell was filled, and emptyCell, true if a counted cell was blank.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.ArrayList;

import cn.rallatra.mforce.extend.school.data.ScoreRow;

public final class ReportTableResult {
	private ArrayList<ScoreRow> rows;
	private boolean complete;
	private boolean emptyCell;

	public ReportTableResult(ArrayList<ScoreRow> scoreRows, boolean hasValue, boolean blankCell) {
		this.rows = scoreRows;
		this.complete = hasValue;
		this.emptyCell = blankCell;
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
