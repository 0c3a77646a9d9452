/*
 * Carries two ids, a user sync payload and a token for UserRequestor's registration requests.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.UserSyncData;

public interface UserRequestInfo {

    public String getFirstId();

    public String getSecondId();

    public UserSyncData getPayload();
    
    public String getToken();
}
