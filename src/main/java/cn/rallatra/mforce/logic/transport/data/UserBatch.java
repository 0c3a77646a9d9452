/*
 * Carries a public, directly assigned users list of UserIdRef entries.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;

public final class UserBatch {
    public ArrayList<UserIdRef> users;

}
