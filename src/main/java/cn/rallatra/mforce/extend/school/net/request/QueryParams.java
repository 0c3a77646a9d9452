/*
 * Names the query, an optional timestamp, and which API version to call.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface QueryParams {

    String getQueryName();

    String getTimestamp();

    boolean isVersionOne();
}
