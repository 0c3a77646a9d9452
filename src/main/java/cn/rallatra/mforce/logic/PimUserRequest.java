package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgEntryParams;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

/**
 * Data of the contact update requests (770, 774, 775, 780): the contact data to send and the user
 * it is sent for, which onResult stores the answer under.
 */
public final class PimUserRequest implements OrgEntryParams {

    private UserSyncData pimInfo;
    private String userId;

    /**
     * The reference set by setPimInfo is returned as is, so changes made to that object after it
     * is set are what gets sent.
     */
    @Override
    public final UserSyncData getOrg() {
        return pimInfo;
    }

    public final void setPimInfo(UserSyncData pimInfo) {
        this.pimInfo = pimInfo;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
