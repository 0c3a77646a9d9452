package cn.rallatra.mforce.logic.transport.data;

/**
 * Wraps one AppConfig under the userApp key. It is null when absent.
 */
public class UserAppResponse extends BaseResp{
    private AppConfig userApp;

    public final AppConfig getUserApp() {
        return userApp;
    }
}
