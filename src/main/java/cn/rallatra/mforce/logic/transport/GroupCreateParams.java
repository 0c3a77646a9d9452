/*
 * Group create and modify data; OrgRequest reads getUserId on it for the group URL path.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.RequestIdentity;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

public interface GroupCreateParams extends RequestIdentity {

	UserSyncData getOrg();
}
