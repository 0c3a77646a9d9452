/*
 * Read-only result holding a token, a company account and a user list, filled from JSON.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class PimInfo {
    private String token;

    public final String getCompanyAccount() {
        return companyAccount;
    }

    public final List<PinyinUserInfo> getUsers() {
        return this.users;
    }

    private String companyAccount;
    private List<PinyinUserInfo> users;

    public final String getToken() {
        return token;
    }
}
