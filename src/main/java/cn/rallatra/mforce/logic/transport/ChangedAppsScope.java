/*
 * Supplies the user id and optional timestamp that AppListRequestor puts in the changed-apps
 * query.
 */
package cn.rallatra.mforce.logic.transport;

public interface ChangedAppsScope {
    public String getUserId();
    
    public String getTimestamp();
}
