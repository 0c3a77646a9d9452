/*
 * Exposes one account id; UserRequestor reads it for mobile-check and account-lookup URLs.
 */
package cn.rallatra.mforce.logic.transport;

public interface AccountIdScope {
    public String getAccountId();
}
