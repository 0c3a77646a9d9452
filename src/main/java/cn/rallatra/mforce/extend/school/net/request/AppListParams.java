/*
 * Supplies the company id and an optional timestamp for app listing.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface AppListParams {

    String getCompanyId();

    String getTimestamp();
}
