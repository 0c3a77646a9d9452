/*
 * Org payload that OrgRequest wraps as the body for events 2 and 6.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.UserSyncData;

public interface OrgEntryParams {

	UserSyncData getOrg();
}
