package cn.rallatra.mforce.logic;

import android.content.Intent;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.logic.transport.data.UserResponse;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

/**
 * Login response handler, work with login action.
 */
final class LoginResponseHandler
        implements ResultCallback {

    private LoginCallback callback;

    private LoginManager manager;

    LoginResponseHandler(LoginManager manager, LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Handle Login response.
     */
    @Override
    public final void onResult(Result result) {

        // After quit, no intent is dispatched and the callback never fires.
        if (manager.quit) {
            AppLogger.logVerbose("LoginProcess", "handleResponse return cause quit.");
            return;
        }

        AppLogger.logInfo("LoginProcess", "handleResponse()");

        done:
        {
            // got job request for final result.
            Request request = result.getRequest();
            // Only request ids 0 (login) and 11 (experience registration) produce a result; any
            // other id is ignored.
            switch (request.getId()) {

                case 0:
                case 11: {
                    Intent intent;
                    // unique id of login action.
                    String actionUniqueId;
                    // user logging flag.
                    int unreadCount;

                    if (request.getId() == 11) {
                        // register as experience user.
                        intent = new Intent("cn.soldalix.mforce.action.EXPERIENCE_LOGIN");
                        // For id 11 the request data must be a ProfileInfo, and for id 0 a
                        // UserSession, or the cast fails.
                        actionUniqueId = ((ProfileInfo)request.getData()).getRemark();
                        unreadCount = 0;
                    } else {
                        intent = new Intent("cn.soldalix.mforce.action.LOGIN");
                        // user logging request.
                        UserSession userSession = (UserSession)request.getData();
                        actionUniqueId = userSession.getRemark();
                        unreadCount = userSession.getUnreadCount();
                    }

                    intent.putExtra("action_unique_id", actionUniqueId);

                    int resultCode = result.getErrorCode();
                    intent.putExtra("result_code", resultCode);

                    // transport channel status.
                    int channelStatus = result.getStatus();
                    intent.putExtra("transport_code", channelStatus);

                    // A transport code of 2 carries a server response for this request.
                    if (channelStatus == 2) {
                        // The data is cast to UserResponse only on this status; other statuses
                        // carry just the result and transport codes.
                        UserResponse userResponse = (UserResponse)result.getData();

                        // Server error code.
                        int errorCode = userResponse.getCode();
                        intent.putExtra("server_code", errorCode);

                        // server token id.
                        intent.putExtra("server_token", userResponse.getTokenId());

                        // server error message.
                        intent.putExtra("result_msg", userResponse.getMsg());


                        // Only result codes 1 and 2 attach the user id and user info. The user id
                        // extra later marks the login as done.
                        if (resultCode == 1 || resultCode == 2) {
                            // Login succeed in server, instance public server response info.

                            // user id in server.
                            intent.putExtra("login_user_id", userResponse.getUserId());
                            // user information.
                            intent.putExtra("user_info", GsonHolder.getGsonExcludeStatic().toJson(userResponse.getUserInfo()));

                        } else if (10012 == errorCode) {

                            // For error 10012, an identity list is attached only when non-empty,
                            // so readers of "identities" may find it absent.
                            List<CompanyUser> users = userResponse.getUsers();
                            if (users != null && !users.isEmpty()) {

                                // pass users to UI for user choose identity.
                                intent.putExtra("identities", GsonHolder.getGsonExcludeStatic().toJson(users));
                            }
                        }
                    }

                    // User info changes are announced only for result code 1, and never when
                    // unreadCount is 2.
                    if (unreadCount != 2
                            && resultCode == 1) {
                        // notify user information changed.
                        manager.loginService.notifyUserInfoChanged();
                    }

                    // Dispatch intent of final result to UI event handler.
                    ServiceCallbackInvoker serviceCallbackInvoker = manager.loginService;
                    // Detect logged in, force refresh user agent.
                    if (intent.hasExtra("login_user_id")) {
                        MForceApp.refreshUserAgent();
                        AppLogger.logServiceInfo();
                    }
                    serviceCallbackInvoker.dispatch(intent);

                    // When unreadCount is 2, the intent is still dispatched, but the callback and
                    // the push connection are skipped.
                    if (unreadCount != 2) {
                        if (callback != null) {
                            request.getData();
                            // Process the specified login work.
                            callback.onLoginResult(intent.getExtras());
                        }

                        if (resultCode == 1) {
                            AppLogger.logInfo("LoginProcess", "Login succeed. UserId: "
                                    + UserInfo.getInstance().getUserId());
                            // login succeed, establish the push connection.
                            manager.establishPushConnection();
                        }
                    }
                    break done;
                }
            }
        }
    }
}
