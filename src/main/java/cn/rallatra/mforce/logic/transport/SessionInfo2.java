/*
 * Declares read access to a key and its matching secret.
 */
package cn.rallatra.mforce.logic.transport;

public interface SessionInfo2 {
    public String getKey();

    public String getSecret();
}
