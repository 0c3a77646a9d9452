/*
 * Write-only holder for one UserSyncData, set through setPimInfo.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class PimInfoHolder {
    private UserSyncData pimInfo;

    public final void setPimInfo(UserSyncData pimInfo) {
        this.pimInfo = pimInfo;
    }
}
