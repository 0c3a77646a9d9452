package cn.rallatra.mforce.widget.adapter;

/**
 * Grade detail table of a class ("classDetailTable"), built like the exam summary table.
 */
public class ClassDetailTable extends GradeExamSummaryTable {
}
