/*
 * Exposes one account string that UserRequestor places in the workbench-users query.
 */
package cn.rallatra.mforce.logic.transport;

public interface AccountScope {
    public String getAccount();
}
