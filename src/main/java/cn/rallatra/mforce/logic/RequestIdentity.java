/*
 * Identity a request exposes: its request id and its user id.
 */
package cn.rallatra.mforce.logic;

public interface RequestIdentity {

    /**
     * 获取请求ID
     */
    String getRequestId();

    /**
     * 获取用户ID
     */
    String getUserId();

}
