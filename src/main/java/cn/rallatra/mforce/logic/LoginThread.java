package cn.rallatra.mforce.logic;

/**
 * Work thread for do Login request.
 */
final class LoginThread extends Thread {
    final LoginManager owner;

    final String account;

    final String userId;

    final String deviceId;

    final int loginType;

    final String secret;

    final String extra;

    final LoginCallback callback;

    /**
     * Fields keep login's argument order (account, user name, password, notify mode, token, token
     * type), whatever their names say.
     */
    LoginThread(LoginManager owner, String account, String userId, String deviceId, int loginType, String secret, String extra, LoginCallback callback) {
        this.owner = owner;
        this.account = account;
        this.userId = userId;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.secret = secret;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The session reports back through LoginResponseHandler, which dispatches the result
        // intent.
        owner.loginSession.login(account, userId, deviceId, loginType, secret, extra,
                new LoginResponseHandler(owner, callback));
    }
}
