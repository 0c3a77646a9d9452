/*
 * Grade summary table whose rows do not react to clicks.
 */
package cn.rallatra.mforce.widget.adapter;

public class ExamSummaryNoSelectTable extends GradeExamSummaryTable{
	@Override
	protected final boolean isRowClickable()
	{
		return false;
	}
}
