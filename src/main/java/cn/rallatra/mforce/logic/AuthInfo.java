/*
 * Mutable credential holder that serves as NoticeParams by mapping its fields onto that interface:
 * getUserId returns the access key, getNoticeId the secret key and getClassId the token.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.NoticeParams;

public final class AuthInfo implements NoticeParams {
    private String accessKey;
    private String secretKey;
    private String token;
    private String extra;


    @Override
    public String getUserId() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    @Override
    public String getNoticeId() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String getClassId() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * extra is outside the NoticeParams mapping and is reachable only through its own getter and
     * setter.
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
