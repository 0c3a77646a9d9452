package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * The business of a company: how many accounts it has, the description of its package and the
 * packages of the user.
 */
public class BusinessInfo {
    private Long userId;
    private long accountAmount;
    private String description;
    private List<UserPackage> userPackages;

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final long getAccountAmount() {
        return accountAmount;
    }

    public final String getDescription() {
        return description;
    }

    public final List<UserPackage> getUserPackages() {
        return userPackages;
    }

    public final void setUserPackages(List<UserPackage> userPackages) {
        this.userPackages = userPackages;
    }
}
