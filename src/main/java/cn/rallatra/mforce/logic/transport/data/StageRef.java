/*
 * Write-only link from a message id to a stage id; stageId is primitive, so it defaults to 0.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class StageRef {
	private long stageId;
	private String msgId;

	public final void setStageId(final long stageId) {
		this.stageId = stageId;
	}

	public final void setMsgId(final String msgId) {
		this.msgId = msgId;
	}
}
