package cn.rallatra.mforce.extend.school.remote.api.data;

/**
 * The "actionInfo" object of one app-menu entry in the menu sync answer (request 2310), filled
 * by Gson: where the entry opens (its target), stored with the menu info.
 */
public class ActionInfo {
	private String target;

	public final String getTarget() {
		return this.target;
	}
}
