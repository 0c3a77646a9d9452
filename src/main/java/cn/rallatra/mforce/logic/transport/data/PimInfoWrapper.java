/*
 * Response wrapper with the same single pimInfo field as PimInfoResponse.
 */
package cn.rallatra.mforce.logic.transport.data;

public class PimInfoWrapper extends BaseResp{
    private UserSyncData pimInfo;

    public final UserSyncData getPimInfo() {
        return pimInfo;
    }
}
