/*
 * Query data for the read-users lookup: a message id plus an optional timestamp.
 */
package cn.rallatra.mforce.logic.transport.http;

public interface ReadedUsersQuery extends MessageIdHolder {

    /**
     * @return the timestamp
     */
    public String getTimestamp();
}
