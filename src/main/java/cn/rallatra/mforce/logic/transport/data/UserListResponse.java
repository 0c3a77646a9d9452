/*
 * Response wrapper that unwraps userData into its CompanyUser list, returning null when userData
 * is absent.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class UserListResponse extends BaseResp{
    private UserListData userData;

    public final List<CompanyUser> getUsers() {
        return userData!=null ? userData.getUsers() : null;
    }
}
