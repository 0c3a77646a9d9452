/*
 * Parameters for WaitForRequester.sendDeleteRequest. The work report id set through setTitle comes
 * back from getOrgId, and the event id set through setSubtitle comes back from getYear. The delete
 * type is stored as priority and read through getPriority.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.WorkReportPeriodScope;

public final class WaitForDeleteRequest implements WorkReportPeriodScope {
	
	private int priority;
	
	private String title;
	
	private String subtitle;
	
	public final void setPriority(int type) {
		this.priority = type;
	}
	
	public final void setTitle(String workReportId) {
		this.title = workReportId;
	}
	
	public final void setSubtitle(String eventData) {
		this.subtitle = eventData;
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
}
