/*
 * One app category in the app-menu answer, with status, id, name, times, sort order and an item
 * count.
 */
package cn.rallatra.mforce.extend.school.data;

public class AppMenuType {
	private static final String TAG = "AppMenuType";
	private String status;
	private String id;
	private String lastModifyTime;
	private String name;
	private String createTime;
	private int count;
	private int sort;

	public final String getId() {
		return this.id;
	}

	/**
	 * count, id and name are settable, so callers can fill in or relabel a type after parsing;
	 * count reads 0 until it is set or supplied.
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getSort() {
		return this.sort;
	}

	public final String getStatus() {
		return this.status;
	}

	public final String getCreateTime() {
		return this.createTime;
	}

	public final String getLastModifyTime() {
		return this.lastModifyTime;
	}

	public final int getCount() {
		return this.count;
	}
}
