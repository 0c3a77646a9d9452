/*
 * One titled table in a timetable answer, holding a subtitle, a type, column titles, key lists and
 * rows, all filled only by deserialisation.
 */
package cn.rallatra.mforce.extend.school.data;

import java.util.List;

public final class TableBlock {
	private List<String> timeDataMapKey;
	private String type;
	private String subTitle;
	/**
	 * Each inner list is one row of cell strings; nothing here checks that rows have equal length.
	 */
	private List<List<String>> rows;
	private String title;
	private List<String> tableTitle;
	private List<String> dataMapKey;

	public final List<String> getTimeDataMapKey() {
		return this.timeDataMapKey;
	}

	public final String getType() {
		return this.type;
	}

	public final String getSubTitle() {
		return this.subTitle;
	}

	public final List<List<String>> getRows() {
		return this.rows;
	}

	public final String getTitle() {
		return this.title;
	}

	public final List<String> getTableTitle() {
		return this.tableTitle;
	}

	public final List<String> getDataMapKey() {
		return this.dataMapKey;
	}
}
