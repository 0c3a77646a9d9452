package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.GroupCreateParams;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;

/**
 * Data of the group requests (784 create, 785 modify): the group data, the user it is sent for,
 * and the caller's tag, which comes back as the request id.
 */
public final class PimTagRequest implements GroupCreateParams {

    private UserSyncData pimInfo;
    private String userId;
    private String tag;

    @Override
    public final UserSyncData getOrg() {
        return pimInfo;
    }

    public final void setPimInfo(UserSyncData pimInfo) {
        this.pimInfo = pimInfo;
    }

    @Override
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The caller's tag comes back as the request id, so the answer can be matched to the request
     * that set it.
     */
    @Override
    public final String getRequestId() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }
}
