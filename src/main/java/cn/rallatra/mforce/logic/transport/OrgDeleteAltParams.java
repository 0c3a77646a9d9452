/*
 * Delete data for OrgRequest event 5; null values become empty strings.
 */
package cn.rallatra.mforce.logic.transport;

public interface OrgDeleteAltParams {

    String getOrgId();

    String getOrgName();

    String getStatus();

    String getTimestamp();
}
