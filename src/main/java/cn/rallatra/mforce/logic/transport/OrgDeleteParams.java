/*
 * Delete data for OrgRequest event 3; null values become empty strings.
 */
package cn.rallatra.mforce.logic.transport;

public interface OrgDeleteParams {

    String getOrgId();

    String getOrgName();

    String getStatus();

    String getTimestamp();
}
