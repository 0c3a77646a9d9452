/*
 * Org id and timestamp for the prefix listing URL of OrgRequest event 0.
 */
package cn.rallatra.mforce.logic.transport;

public interface OrgPrefixParams {

	String getOrgId();

	String getTimestamp();
}
