/*
 * UserSyncData with an extra pkgIds string set through its setter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class PackageUserData extends UserSyncData {
    public final void setPkgIds(String value) {
        pkgIds = value;
    }

    private String pkgIds;
}
