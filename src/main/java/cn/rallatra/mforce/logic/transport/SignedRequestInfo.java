/*
 * Supplies login header values: authorization, date, client id and an optional user id.
 */
package cn.rallatra.mforce.logic.transport;

public interface SignedRequestInfo {
    public String getAuthorization();

    public String getDate();

    public String getClientId();

    public String getUserId();
}
