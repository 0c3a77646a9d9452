package cn.rallatra.mforce.logic;

import android.content.Context;

/**
 * The current user's role (kept in UserInfo at login) and whether the user may manage the
 * organization's contacts, which company (administrator) accounts may.
 */
public final class RoleHelper {

    private RoleHelper() {
    }

    /**
     * The role is read from UserManager, not from a context.
     */
    public static int getRole() {
        return UserManager.getUserRole();
    }

    /**
     * Only company accounts may manage contacts; the decision rests with UserManager.
     */
    public static boolean canManage(Context context, String userId) {
        return UserManager.isCompanyUser(context, userId);
    }
}
