/*
 * Package-private holder of the users list that UserListResponse unwraps. Its private constructor
 * leaves creation to reflection.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

final class UserListData {

    /**
     * 用户列表.
     */
    private List<CompanyUser> users;

    private UserListData() {
    }

    /**
     * Getter of users.
     */
    public final List<CompanyUser> getUsers() {
        return users;
    }

}
