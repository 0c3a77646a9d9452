package cn.rallatra.mforce.extend.school.remote.api.data;

/**
 * One app-menu type (group) in the menu sync answer (request 2310), filled by Gson. status "d"
 * (see AppManager.isDeleteMarker) deletes the stored type, "3" updates it. sortOrder is an
 * Integer and stays null when absent.
 */
public class MenuTypeItem {
	private String typeId;
	private String name;
	private Integer sortOrder;
	private String status;
	private String lastModifyTime;
	private String remark;

	public final String getTypeId() {
		return this.typeId;
	}

	public final String getName() {
		return this.name;
	}

	public final Integer getSortOrder() {
		return this.sortOrder;
	}

	public final String getStatus() {
		return this.status;
	}

	public final String getLastModifyTime() {
		return this.lastModifyTime;
	}

	public final String getRemark() {
		return this.remark;
	}
}
