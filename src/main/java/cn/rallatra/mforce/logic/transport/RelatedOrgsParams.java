/*
 * Id that OrgRequest event 4 puts into the listRelatedOrgs URL path.
 */
package cn.rallatra.mforce.logic.transport;

public interface RelatedOrgsParams {

    String getOrgId();
}
