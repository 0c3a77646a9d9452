/*
 * A Stage tied to a company through an extra companyId string; the rest of the stage data comes
 * from Stage.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class CompanyStage extends Stage {
	private String companyId;

	public final void setCompanyId(final String companyId) {
		this.companyId = companyId;
	}

	public final String getCompanyId() {
		return this.companyId;
	}
}
