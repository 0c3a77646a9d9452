/*
 * Org payload and optional step query value for OrgRequest event 1.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.UserSyncData;

public interface OrgStepParams {

	UserSyncData getOrg();

	String getStep();
}
