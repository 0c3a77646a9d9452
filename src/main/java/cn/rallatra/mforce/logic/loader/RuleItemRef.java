package cn.rallatra.mforce.logic.loader;

/**
 * 简单用于标识一条规则配置项
 */
public final class RuleItemRef {
	/**
	 * Pairs a rule's control name with its app id; the resolver groups these by item category.
	 */
	private String control;
	private String appId;
	
	/**
	 * 配置名
	 */
	public final String getControl() {
		return control;
	}
	
	public final void setControl(String control) {
		this.control = control;
	}
	
	/**
	 * 应用唯一标识
	 */
	public final String getAppId() {
		return appId;
	}
	
	public final void setAppId(String appId) {
		this.appId = appId;
	}
}
