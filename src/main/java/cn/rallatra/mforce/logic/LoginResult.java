package cn.rallatra.mforce.logic;

/**
 * Outcome of IpCamManager.loginEx. Code 0 means logged in, with the stream handle; code 7 means the
 * login failed, with the SDK error as detail code. The codes follow the play steps (device info 8,
 * start 9, switch 10).
 */
public final class LoginResult {

    private final int code;
    private final int detailCode;
    private final int handle;

    public LoginResult(int detailCode) {
        this.code = 7;
        this.detailCode = detailCode;
        this.handle = 0;
    }

    public LoginResult(int handle, byte unused) {
        this.code = 0;
        this.detailCode = 0;
        this.handle = handle;
    }

    public final int getCode() {
        return code;
    }

    public final int getDetailCode() {
        return detailCode;
    }

    public final int getHandle() {
        return handle;
    }
}
