package cn.rallatra.mforce.logic.transport.data;

/**
 * Wraps one AppConfigResp under the userApp key. It is null when absent.
 */
public class UserAppResponse extends BaseResp{
    private AppConfigResp userApp;

    public final AppConfigResp getUserApp() {
        return userApp;
    }
}
