/*
 * Runs an experience-login registration off the calling thread: the values
 * LoginManager.experienceLogin passes are stored, and run hands them to the owner's session
 * registerAsync together with a LoginResponseHandler, which later reports the result.
 */
package cn.rallatra.mforce.logic;

/**
 * Work thread for do Experience Login request.
 */
final class ExperienceLoginThread extends Thread {

    final String account;

    final String userId;

    final String deviceId;

    final long experienceId;

    final String extra;

    final LoginCallback callback;

    final LoginManager owner;

    /**
     * Fields take experienceLogin's arguments in order: username, password, companyId,
     * experienceExpire, token.
     */
    ExperienceLoginThread(LoginManager owner, String account, String userId, String deviceId, long experienceId, String extra) {
        this.owner = owner;
        this.account = account;
        this.userId = userId;
        this.deviceId = deviceId;
        this.experienceId = experienceId;
        this.extra = extra;
        // With a null callback, LoginResponseHandler skips onLoginResult and reports only through
        // the intent it dispatches.
        this.callback = null;
    }

    @Override
    public final void run() {
        owner.loginSession.registerAsync(account, userId, deviceId, experienceId, extra,
                new LoginResponseHandler(owner, callback));
    }
}
