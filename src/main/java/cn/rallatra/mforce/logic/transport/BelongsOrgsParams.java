/*
 * Supplies the id that OrgRequest event 8 puts into the listBelongsOrgs URL path.
 */
package cn.rallatra.mforce.logic.transport;

public interface BelongsOrgsParams {

    String getOrgId();
}
