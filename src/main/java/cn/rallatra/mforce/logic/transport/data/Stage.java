/*
 * Base stage record with a Long id, name, description and status; CompanyStage extends it with a
 * company id.
 */
package cn.rallatra.mforce.logic.transport.data;

public class Stage {
	private String stageDesc;
	private String stageName;
	/**
	 * id is a boxed Long and stays null until set, unlike StageRef's primitive stageId.
	 */
	private Long id;
	/**
	 * status is a field of its own here, because Stage does not extend BaseEntity.
	 */
	private String status;

	public final Long getId() {
		return this.id;
	}

	public final void setId(final Long id) {
		this.id = id;
	}

	public final void setStatus(final String status) {
		this.status = status;
	}

	public final String getStageName() {
		return this.stageName;
	}

	public final void setStageName(final String stageName) {
		this.stageName = stageName;
	}

	public final String getStageDesc() {
		return this.stageDesc;
	}

	public final void setStageDesc(final String stageDesc) {
		this.stageDesc = stageDesc;
	}

	public final String getStatus() {
		return this.status;
	}
}
