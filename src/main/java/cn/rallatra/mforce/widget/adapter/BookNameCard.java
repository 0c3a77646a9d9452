package cn.rallatra.mforce.widget.adapter;

/**
 * Book name row of a report card ("cardTitleShow"): the GrowReportCard row, which shows the book name of the report.
 */
public class BookNameCard extends GrowReportCard {
}
