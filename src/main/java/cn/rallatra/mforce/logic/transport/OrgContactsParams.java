/*
 * Org id and page index for the paged contacts URL of OrgRequest event 9.
 */
package cn.rallatra.mforce.logic.transport;

public interface OrgContactsParams {

    String getOrgId();

    String getPageIndex();
}
