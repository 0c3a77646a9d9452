package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.cache.MqttManager;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * User login manager work for establish a push connection and login Mforce-core with username/password.
 */
public final class LoginManager {

    /**
     * Application context.
     */
    private Context context;

    /**
     * User session manager.
     */
    UserManager loginSession;

    /**
     * The push client for do core Push connection.
     */
    private MqttManager pushClient;

    /**
     * common services entry point.
     */
    ServiceCallbackInvoker loginService;

    /**
     * Flag of quit state.
     */
    boolean quit;

    /**
     * re-login counter.
     */
    private int reLoginCount = 0;

    /**
     * Constructor.
     */
    public LoginManager(Context context, UserManager loginSession,
                        MqttManager pushClient, ServiceCallbackInvoker loginService) {
        this.context = context;
        this.loginSession = loginSession;
        this.pushClient = pushClient;
        this.loginService = loginService;
    }

    /**
     * Describe active network detail information for analyze issue of login.
     */
    public static String describeActiveNetwork(Context context) {
        // With no active network, getActiveNetworkInfo returns null, and the description is then
        // "inactive".
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return describeNetwork(connMgr.getActiveNetworkInfo());
    }

    /**
     * Describe network detail information for analyze issue of login.
     * e.g. GPRS, EDGE, etc
     *
     * @param networkInfo the network info
     * @return a comma divided string contains network detail information
     */
    public static String describeNetwork(NetworkInfo networkInfo) {
        String state = "inactive";
        if (networkInfo != null) {
            StringBuilder b = new StringBuilder();
            b.append(networkInfo.getType()).append(",");
            String tyName = networkInfo.getTypeName();
            b.append(tyName != null ? tyName : "").append(",");
            b.append(networkInfo.getSubtype()).append(",");
            String stName = networkInfo.getSubtypeName();
            b.append(stName != null ? stName : "").append(",");
            String ext = networkInfo.getExtraInfo();
            b.append(ext != null ? ext : "");
            state = b.toString();
        }
        return state;
    }

    /**
     * Read the identity list passed with a login result intent.
     *
     * @return the identities, or null if absent or unparsable
     */
    public static List<CompanyUser> getIdentities(Intent intent) {
        if (intent.hasExtra("identities")) {
            String json = intent.getStringExtra("identities");
            if (!StringUtil.isEmpty(json)) {
                // The type token carries the generic List element type, which a plain class
                // literal would lose.
                Type type = new IdentityListTypeToken().getType();
                // Any parse failure is logged and turns into null, so callers must handle null
                // both for a missing extra and for bad JSON.
                try {
                    return GsonHolder.getGsonExcludeStatic().fromJson(json, type);
                } catch (Exception e) {
                    AppLogger.logError("LoginProcess", "getIdentities fromJson error", e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Read the user information passed with a login result intent.
     *
     * @return the user information, or null if absent or unparsable
     */
    public static CompanyUser getUserInfo(Intent intent) {
        if (intent.hasExtra("user_info")) {
            String json = intent.getStringExtra("user_info");
            if (!StringUtil.isEmpty(json)) {
                try {
                    return GsonHolder.getGsonExcludeStatic().fromJson(json, CompanyUser.class);
                } catch (Exception e) {
                    AppLogger.logError("LoginProcess", "getUserInfo fromJson error", e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Restore the login information and establish the push connection asynchronously.
     */
    public final boolean start() {
        boolean flag = false;
        // restore login information from local cache.
        if (UserManager.restoreLoginInfo(context)) {
            // notify user information changed.
            loginService.notifyUserInfoChanged();
            // establish push connection asynchronously.
            new PushConnectThread(this).start();
            flag = true;
        }
        return flag;
    }

    /**
     * Login to Mforce core server, asynchronously.
     */
    public final boolean login(String account, String userName, String password, int notifyMode,
                                String token, String tokenType, LoginCallback callback) {

        boolean result;

        // Once quit has set quit, no login thread is started and the caller gets false.
        if (quit) {
            AppLogger.logVerbose("LoginProcess", "login return false cause quit.");
            result = false;
        } else {
            AppLogger.logInfo("LoginProcess", "login(" + userName + ")" +
                    ' ' + describeActiveNetwork(context));
            // A new explicit login resets the automatic re-login counter.
            reLoginCount = 0;

            // login Mforce-core asynchronously.
            new LoginThread(this, account, userName, password, notifyMode, token, tokenType, callback).start();

            result = true;
        }

        return result;
    }

    /**
     * Register as experience user and login Mforce-core with username and password, asynchronously.
     */
    public final boolean experienceLogin(String username, String password, String companyId, long experienceExpire, String token) {
        boolean result;

        // Same rule as login: after quit, nothing starts and the result is false.
        if (quit) {
            AppLogger.logVerbose("LoginProcess", "experienceLogin return false cause quit.");

            result = false;
        } else {
            AppLogger.logInfo("LoginProcess", "experienceLogin(" + username + ")" +
                    ' ' + describeActiveNetwork(context));
            reLoginCount = 0;

            new ExperienceLoginThread(this, username, password, companyId, experienceExpire, token).start();

            result = true;
        }

        return result;
    }

    /**
     * Quit application.
     */
    public final void quit() {

        AppLogger.logInfo("LoginProcess", "quit()");

        // The flag is set before disconnecting, so threads still running see quit and stop early.
        quit = true;

        if (pushClient != null) {
            pushClient.disconnect(false);
        }
    }

    /**
     * Establish push connection.
     */
    final void establishPushConnection() {
        // Entry from either the start thread or a successful login response; after quit it does
        // nothing.
        if (quit) {
            AppLogger.logVerbose("LoginProcess", "establishPushConnection return cause quit.");
            return;
        }

        AppLogger.logInfo("LoginProcess", "establishPushConnection()");

        UserInfo loginUser = UserInfo.getInstance();
        // get user id.
        String clientId = loginUser.getUserId();

        // get protocol context.
        String connUrl = loginUser.getEmail();
        String userName = loginUser.getRealName();
        String password = loginUser.getToken();
        String tokenId = loginUser.getPhone();

        int resultCode = pushClient.connect(connUrl, userName, password,
                tokenId, clientId);

        if (resultCode == 100) {

            // If quit was set while connecting or the current user id no longer matches the one
            // used to connect, the new connection is dropped.
            if (quit || !StringUtil.equalsNonNull(clientId, loginUser.getUserId())) {
                AppLogger.logVerbose("LoginProcess",
                        "disableConnect in establishPushConnection cause quit.");

                pushClient.disconnect(false);
            }

            // reset re-login counter.
            reLoginCount = 0;
        } else if (resultCode == -1
                || resultCode == -2) {
            // nothing to do for these result codes.

        } else if (resultCode == 4) {
            // The switch sees the count before this failure. Values 0 and 1 try an auto-login with
            // the stored account, and higher values do nothing.
            switch (reLoginCount++) {
                case 0:
                case 1:
                    AppLogger.logInfo("LoginProcess", "reLogin cause REASON_CODE_FAILED_AUTHENTICATION");
                    // failed authentication connect to the server.
                    // attempt to auto login by the stored account.
                    LoginAccount account = LoginAccount.querySignedInAccount(context);
                    if (account != null) {
                        // The stored password is decoded before reuse. Mode 0, the stored user id
                        // as token, no token type and no callback are passed.
                        int count = reLoginCount;
                        login(account.getCompanyAccount(), account.getAccountName(),
                                StringCipher.decode(account.getPassword()),
                                0, account.getUserId(), null, null);
                        reLoginCount = count;
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
