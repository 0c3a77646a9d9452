/*
 * Holds the pkges list of PackageItem entries that PackagesResponse returns as packagesInfo.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * 获取套餐信息.
 */
public final class PackageList {

    private List<PackageItem> pkges;

    /**
     * Getter of pkges.
     */
    public final List<PackageItem> getPkges() {
        return pkges;
    }

}
