/*
 * Parameters for WaitForRequester.sendAddRequest. The work report id set through setTitle comes
 * back from getOrgId, the event id set through setSubtitle from getYear, and the event data set
 * through setSummary from getMonth. The type is stored as priority and read through getPriority.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.WorkReportSummaryScope;

public final class WaitForAddRequest implements WorkReportSummaryScope {
	
	private int priority;
	
	private String title;
	
	private String subtitle;
	
	private String summary;
	
	public final void setPriority(int type) {
		this.priority = type;
	}
	
	public final void setTitle(String workReportId) {
		this.title = workReportId;
	}
	
	public final void setSubtitle(String eventData) {
		this.subtitle = eventData;
	}
	
	public final void setSummary(String eventNotificationId) {
		this.summary = eventNotificationId;
	}
	
	public final int getPriority() {
		return priority;
	}

	@Override
	public final String getOrgId() {
		return title;
	}

	@Override
	public final String getYear() {
		return subtitle;
	}

	@Override
	public final String getMonth() {
		return summary;
	}
}
