package cn.rallatra.mforce.logic;

/**
 * Outcome of IpCamManager.startVideo and switchHDSD. Code 0 means playing, with the play handle;
 * any other code (9 start, 10 switch) is the failed step, with the SDK error as detail code.
 */
public final class StartVideoResult {

    private final int code;
    private final int detailCode;
    private final int handle;

    public StartVideoResult(int code, int detailCode) {
        this.code = code;
        this.detailCode = detailCode;
        this.handle = 0;
    }

    public StartVideoResult(int handle) {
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
