/*
 * Supplies company and user ids for the activity and vcard URLs.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface OrgParams {

    String getCompanyId();

    String getUserId();
}
