/*
 * Response wrapper exposing one UserSyncData through getPimInfo.
 */
package cn.rallatra.mforce.logic.transport.data;

public class PimInfoResponse extends BaseResp{
    private UserSyncData pimInfo;

    public final UserSyncData getPimInfo() {
        return pimInfo;
    }
}
