/*
 * Write-only holder for one numeric user id, the element type of UserBatch.users.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class UserIdRef {
    private long id;

    public final void setId(long _id) {
        this.id = _id;
    }
}
