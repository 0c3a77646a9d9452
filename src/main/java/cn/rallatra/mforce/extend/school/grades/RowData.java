/*
 * A plain holder filled by BillTableBuilder and MessageListLoader and read by ProductRow.
 */
package cn.rallatra.mforce.extend.school.grades;

public final class RowData {
	public String recordId;
	public String productName;
	public String status;
	public String data;
	public String detail;
}
