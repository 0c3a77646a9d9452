/*
 * Supplies the user id for the homepage and the social id for item URLs.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface SocialParams {

    String getUserId();

    String getSocialId();
}
