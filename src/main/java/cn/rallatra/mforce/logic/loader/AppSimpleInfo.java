/*
 * Holds the name, logo and raw show-rule string that AppIndexLoader copies from one app row when
 * simple info is requested; each field stays null until set.
 */
package cn.rallatra.mforce.logic.loader;

public final class AppSimpleInfo {
	private String name;
	private String logo;
	private String showRule;
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getLogo() {
		return logo;
	}
	public final void setLogo(String logo) {
		this.logo = logo;
	}
	public final String getShowRule() {
		return showRule;
	}
	public final void setShowRule(String showRule) {
		this.showRule = showRule;
	}
}
