/*
 * Response wrapper carrying one PackageList in its packagesInfo field.
 */
package cn.rallatra.mforce.logic.transport.data;

public class PackagesResponse extends BaseResp {
    private PackageList packagesInfo;

    public final PackageList getPackagesInfo() {
        return packagesInfo;
    }
}
