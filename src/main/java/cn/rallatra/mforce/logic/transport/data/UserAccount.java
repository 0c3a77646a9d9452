/*
 * Pairs a user id with a type id; both are primitive longs, so they default to 0 when unset.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class UserAccount {
    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long value) {
        userId = value;
    }

    public final void setTypeId(long val) {
        typeId = val;
    }

    private long userId;
    private long typeId;
}
