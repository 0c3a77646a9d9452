/*
 * Plain holder pairing an AppMenuType rule configuration with its list of AppMenuInfo rule items;
 * it only stores and returns the references it is given.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.logic.db.AppMenuType;

import java.util.List;

public final class ShowCfgHolder {
	private AppMenuType ruleConfig;
	private List<AppMenuInfo> ruleItems;
	public final AppMenuType getRuleConfig() {
		return ruleConfig;
	}
	public final void setRuleConfig(AppMenuType ruleConfig) {
		this.ruleConfig = ruleConfig;
	}
	public final void setRuleItems(List<AppMenuInfo> ruleItems) {
		this.ruleItems = ruleItems;
	}
	public final List<AppMenuInfo> getRuleItems() {
		return ruleItems;
	}
}
