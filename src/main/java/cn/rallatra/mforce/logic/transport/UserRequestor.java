/*
 * Builds account requests: login, password reset, verification code send and check, mobile and
 * registration checks, trial registration, package and demo lists, user lookup by account, use
 * steps and workbench users. Each HttpTask hook switches on the integer request id and casts the
 * request data to the interface that id needs, so a data type that does not match the id throws
 * ClassCastException. buildUrl picks the endpoint and getMethod picks GET or POST. buildHeaders
 * adds client and auth headers, buildEntity fills form or JSON bodies, and buildCallback names the
 * JSON class to parse.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.DemoResponse;
import cn.rallatra.mforce.logic.transport.data.RelationResp;
import cn.rallatra.mforce.logic.transport.data.PackagesResponse;
import cn.rallatra.mforce.logic.transport.data.PimInfoHolder;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.logic.transport.data.UserListResponse;
import cn.rallatra.mforce.logic.transport.data.UserResponse;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class UserRequestor extends HttpTask {
    
    @Override
    protected final String buildUrl(int id, Request request) {
        // Ids are local constants in each method, so a value changed here must change in every
        // method that declares it. Id 6 is ID_CHECK_REGISTER here and ID_REGISTER in buildEntity.
        // Id 16 is ID_REGISTER_BY_TOKEN here and ID_REGISTER_THIRD in buildHeaders and
        // buildEntity.
        final int ID_LOGIN = 0;

        final int ID_CHECK_VCODE = 7;
        final int ID_CHECK_VCODE_MOBILE = 8;
        final int ID_CHECK_MOBILE = 5;
        final int ID_CHECK_REGISTER = 6;
        final int ID_REGISTER_BY_TOKEN = 16;
        
        final int ID_TRY_REG = 11;
        final int ID_TRY_GET_VCODE = 12;

        final int ID_RESET_PASSWORD = 2;
        final int ID_GET_VCODE = 3;
        final int ID_CHECK_VCODE_RESET = 4;

        final int ID_GET_PACKAGES = 9;
        final int ID_GET_DEMOS = 10;

        final int ID_GET_USER_BY_USERNAME = 13;
        final int ID_GET_USER_USE_STEPS = 14;
        
        final int ID_GET_WORKBENCH_USERS = 15;
        
        String url = null;
        switch (id) {
        case ID_CHECK_VCODE: {
            PairIdScope scope = (PairIdScope) request.getData();
            // ServerUrls templates are filled with String.format: the primary id fills the first
            // placeholder and the secondary id the second.
            url = String.format(ServerUrls.vcodeCheckUrl, scope.getPrimaryId(), scope.getSecondaryId());
            break;
        }
        case ID_CHECK_VCODE_MOBILE: {
            IdScope scope = (IdScope) request.getData();
            // The same id is passed as both format arguments; String.format ignores an argument
            // the template does not use.
            url = String.format(ServerUrls.vcodeCheckMobileUrl, scope.getId(), scope.getId());
            break;
        }
        case ID_CHECK_MOBILE: {
            AccountIdScope loginInfo = (AccountIdScope) request.getData();
            url = String.format(ServerUrls.mobileCheckUrl, loginInfo.getAccountId());
            break;
        }
        case ID_CHECK_REGISTER: {
            UserRequestInfo loginInfo = (UserRequestInfo) request.getData();
            // Id 6 puts both ids in the URL, while the user payload goes into the JSON body built
            // in buildEntity.
            url = String.format(ServerUrls.registerUrl, loginInfo.getFirstId(), loginInfo.getSecondId());
            break;
        }
        case ID_REGISTER_BY_TOKEN: {
            UserRequestInfo loginInfo = (UserRequestInfo) request.getData();
            // Only the second id is in the URL; the token, when present, travels as a tokenId
            // header.
            url = String.format(ServerUrls.registerByTokenUrl, loginInfo.getSecondId());
            break;
        }
        case ID_TRY_GET_VCODE: {
            IdScope loginInfo = (IdScope) request.getData();
            // Same pattern as id 8: one id supplies both arguments.
            url = String.format(ServerUrls.tryVcodeUrl, loginInfo.getId(), loginInfo.getId());
            break;
        }
        case ID_RESET_PASSWORD: {
            SessionRequestInfo loginInfo = (SessionRequestInfo) request.getData();
            // Only the mobile is in the URL; the code and passwords go in the form body and the
            // token in the headers.
            url = String.format(ServerUrls.changePasswordUrl, loginInfo.getMobile());
            break;
        }        
        case ID_CHECK_VCODE_RESET: {
            SessionRequestInfo loginInfo = (SessionRequestInfo) request.getData();
            // Code verification carries both mobile and code in the URL and is sent as GET.
            url = String.format(ServerUrls.vcodeVerifyUrl, loginInfo.getMobile(), loginInfo.getVcode());
            break;
        }
        case ID_GET_VCODE: {
            SessionRequestInfo loginInfo = (SessionRequestInfo) request.getData();
            url = String.format(ServerUrls.vcodeUrl, loginInfo.getMobile());
            break;
        }
        case ID_TRY_REG: {
            // Trial registration uses a fixed URL; its inputs go in the ClientId header and a form
            // body.
            url = ServerUrls.tryAuthUrl;
            break;
        }
        case ID_GET_PACKAGES: {
            url = ServerUrls.packageListUrl;
            break;
        }
        case ID_GET_DEMOS: {
            url = ServerUrls.demosListUrl;
            break;
        }
        // Login is a GET on a fixed URL; its credentials go only in the signed headers from
        // buildHeaders.
        case ID_LOGIN: {
            url = ServerUrls.authUrl;
            break;
        }
        case ID_GET_USER_BY_USERNAME:
            final AccountIdScope username = (AccountIdScope) request.getData();
            // Account "acc1" gives /rest/org/user/account/acc1.json.
            url = ServerUrls.formatApiUrl("/rest/org/user/account/%1$s.json", username.getAccountId());
            break;
            
        case ID_GET_USER_USE_STEPS:{
            final UseStepScope useStepScope = (UseStepScope)request.getData();
            // Org "o1" and step "s2" give /rest/org/useStep/o1/s2.json.
            url = ServerUrls.formatApiUrl("/rest/org/useStep/%1$s/%2$s.json", useStepScope.getOrgId(), useStepScope.getStepId());
            break;
        }
        
        case ID_GET_WORKBENCH_USERS:{
            final AccountScope accountScope = (AccountScope)request.getData();
            // Account "acc1" gives /rest/aas/users.json?account=acc1.
            url = ServerUrls.formatApiUrl("/rest/aas/users.json?account=%1$s", accountScope.getAccount());
            break;
        }

        default:
            // Unlisted ids take the parent's URL.
            url = super.buildUrl(id, request);
            break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        final int ID_LOGIN = 0;
        final int ID_CHECK_VCODE = 7;
        final int ID_CHECK_VCODE_MOBILE = 8;
        final int ID_CHECK_MOBILE = 5;
        final int ID_CHECK_VCODE_RESET = 4;
        final int ID_GET_VCODE = 3;
        final int ID_GET_PACKAGES = 9;
        final int ID_GET_DEMOS = 10;
        final int ID_TRY_GET_VCODE = 12;
        final int ID_GET_USER_BY_USERNAME = 13;
        final int ID_GET_USER_USE_STEPS = 14;
        final int ID_GET_WORKBENCH_USERS = 15;

        // Twelve ids only read data and use GET; ids 2, 6, 11 and 16 and any other id fall to POST
        // because they carry a body.
        String method = null;
        switch (id) {
        case ID_LOGIN:
        case ID_CHECK_VCODE:
        case ID_CHECK_VCODE_MOBILE:
        case ID_CHECK_MOBILE:
        case ID_CHECK_VCODE_RESET:
        case ID_GET_VCODE:
        case ID_GET_PACKAGES:
        case ID_GET_DEMOS:
        case ID_TRY_GET_VCODE:
        case ID_GET_USER_BY_USERNAME:
        case ID_GET_USER_USE_STEPS:
        case ID_GET_WORKBENCH_USERS:
            method = "GET";
            break;

        default:
            method = "POST";
            break;
        }

        return method;
    }
    
    /**
     * Unlike the other hooks this one is not final, so a subclass can still override it.
     */
    @Override
    protected Header[] buildHeaders(int id, Request request) {
        final int ID_LOGIN = 0;
        final int ID_RESET_PASSWORD = 2;
        final int ID_GET_VCODE = 3;
        
        final int ID_REGISTER_THIRD = 16;

        final int ID_TRY_REG = 11;

        Header[] headers = null;
        switch (id) {
        case ID_TRY_REG: {
            final RegistrationInfo loginInfo = (RegistrationInfo) request.getData();
            // Trial registration sends only the client id as a header; the rest goes in the form
            // from buildEntity.
            headers = new Header[] {
                new BasicHeader("ClientId", loginInfo.getClientId())
            };
            break;
        }
        case ID_LOGIN: {
            // Login requires SignedRequestInfo data; the authorization and date values are sent as
            // given, not computed here.
            final SignedRequestInfo loginInfo = (SignedRequestInfo) request.getData();
            final String userId = loginInfo.getUserId();

            final boolean sendUserId = !StringUtil.isEmpty(userId);
            // The array is sized to the headers actually set, 3 or 4, so no slot is left null. An
            // empty or null user id gives 3 headers; user "u1" gives 4, with userId last.
            int headerCount = 3;
            if (sendUserId) {
                headerCount++;
            }

            headers = new Header[headerCount];
            headers[0] = new BasicHeader("Authorization", loginInfo.getAuthorization());
            headers[1] = new BasicHeader("Date", loginInfo.getDate());
            headers[2] = new BasicHeader("ClientId", loginInfo.getClientId());
            
            if (sendUserId) {
                headers[3] = new BasicHeader("userId", userId);
            }

            break;
        }
        case ID_REGISTER_THIRD: {
            final UserRequestInfo requestInfo = (UserRequestInfo) request.getData();
            final String tokenId = requestInfo.getToken();
            // A non-empty token becomes the only header; an empty or null one falls back to the
            // parent's headers.
            if (!StringUtil.isEmpty(tokenId)) {
                headers = new Header[] {
                    new BasicHeader("tokenId", tokenId)
                };
                break;
            }
            headers = super.buildHeaders(id, request);
            break;
        }
        case ID_RESET_PASSWORD:
        case ID_GET_VCODE: {
            // Reset password and get-code share this branch: the client id is always sent and the
            // token only when non-empty, giving 1 or 2 headers.
            final SessionRequestInfo loginInfo = (SessionRequestInfo) request.getData();
            final String tokenId = loginInfo.getTokenId();

            final boolean sendToken = !StringUtil.isEmpty(tokenId);
            int headerCount = 1;
            if (sendToken) {
                headerCount++;
            }

            headers = new Header[headerCount];
            headers[0] = new BasicHeader("ClientId", loginInfo.getClientId());
            if (sendToken) {
                headers[1] = new BasicHeader("tokenId", tokenId);
            }

            break;
        }

        default:
            // Other ids, including register (6), get the parent's headers.
            headers = super.buildHeaders(id, request);
            break;
        }

        return headers;
    }
    
    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        final int ID_RESET_PASSWORD = 2;
        final int ID_TRY_REG = 11;
        final int ID_REGISTER = 6;
        final int ID_REGISTER_THIRD = 16;
        
        HttpEntity loginEntity = null;
        switch (id) {
        case ID_TRY_REG: {
            final RegistrationInfo registrationInfo = (RegistrationInfo) request.getData();
            final ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // Field order is kept in the encoded body, for example
            // vcode=1&demoId=d&mobile=m&name=n.
            nvps.add(new BasicNameValuePair("vcode", registrationInfo.getVcode()));
            nvps.add(new BasicNameValuePair("demoId", registrationInfo.getDemoId()));
            nvps.add(new BasicNameValuePair("mobile", registrationInfo.getMobile()));
            nvps.add(new BasicNameValuePair("name", registrationInfo.getName()));
            try {
                loginEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 is rejected, the stack trace is printed and the parent's entity is
                // used.
                e.printStackTrace();
                loginEntity = super.buildEntity(id, request);
            }
            break;
        }
        case ID_REGISTER:
        case ID_REGISTER_THIRD:{
            // Ids 6 and 16 both require UserRequestInfo. The payload is wrapped in PimInfoHolder,
            // so the JSON carries it under the holder's field rather than at top level.
            final UserRequestInfo sessionInfo = (UserRequestInfo) request.getData();
            
            StringEntity strEntity = null;
            try {
                final PimInfoHolder pimInfoHolder = new PimInfoHolder();
                pimInfoHolder.setPimInfo(sessionInfo.getPayload());
                String strBody = GsonHolder.getGsonExcludeStatic().toJson(pimInfoHolder);
                strEntity = new StringEntity(strBody, "UTF-8");
                strEntity.setContentType("application/json; charset=utf-8");
                loginEntity = strEntity;
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                // A charset failure here prints the trace and leaves loginEntity null, with no
                // fallback to the parent.
                e.printStackTrace();
            }
            break;
        }
        case ID_RESET_PASSWORD: {
            final SessionRequestInfo loginInfo = (SessionRequestInfo) request.getData();
            final ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // The code is optional: an empty or null vcode is left out, so the body may hold only
            // pwd and repwd.
            if (!StringUtil.isEmpty(loginInfo.getVcode())) {
                nvps.add(new BasicNameValuePair("vcode", loginInfo.getVcode()));
            }
            // pwd and repwd are always added, after the optional vcode.
            nvps.add(new BasicNameValuePair("pwd", loginInfo.getPassword()));
            nvps.add(new BasicNameValuePair("repwd", loginInfo.getRepassword()));
            try {
                loginEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                loginEntity = super.buildEntity(id, request);
            }
            break;
        }
        
        default:
            // GET ids and any others take the parent's body.
            loginEntity = super.buildEntity(id, request);
            break;
        }

        return loginEntity;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        final int ID_LOGIN = 0;

        final int ID_CHECK_VCODE = 7;

        final int ID_CHECK_VCODE_MOBILE = 8;
        final int ID_CHECK_MOBILE = 5;
        final int ID_CHECK_REGISTER = 6;
        final int ID_REGISTER_BY_TOKEN = 16;
        
        final int ID_CHECK_VCODE_RESET = 4;
        final int ID_RESET_PASSWORD = 2;
        final int ID_GET_VCODE = 3;

        final int ID_TRY_REG = 11;
        final int ID_TRY_GET_VCODE = 12;

        final int ID_GET_PACKAGES = 9;
        final int ID_GET_DEMOS = 10;

        final int ID_GET_USER_BY_USERNAME = 13;
        final int ID_GET_USER_USE_STEPS = 14;
        final int ID_GET_WORKBENCH_USERS = 15;
        
        // Ids that only report success or failure parse into BaseResp; each lookup gets its own
        // response class.
        Class<?> clazz = null;
        switch (id) {        
        case ID_CHECK_VCODE:
        case ID_CHECK_VCODE_MOBILE:
        case ID_CHECK_VCODE_RESET:
        case ID_RESET_PASSWORD:
        case ID_GET_VCODE:
        case ID_TRY_GET_VCODE:
        case ID_GET_USER_USE_STEPS:
            clazz = BaseResp.class;
            break;        

        case ID_CHECK_MOBILE:
            clazz = RelationResp.class;
            break;

        // Both registration ids, 6 and 16, parse into PimTokenResp.
        case ID_CHECK_REGISTER:
        case ID_REGISTER_BY_TOKEN:
            clazz = PimTokenResp.class;
            break;
        
        case ID_GET_PACKAGES:
            clazz = PackagesResponse.class;
            break;

        case ID_GET_DEMOS:
            clazz = DemoResponse.class;
            break;

        // Trial registration and login both yield a UserResponse.
        case ID_TRY_REG:
        case ID_LOGIN:
            clazz = UserResponse.class;
            break;
        
        case ID_GET_USER_BY_USERNAME:
            clazz = PimInfoResponse.class;
            break;
            
        case ID_GET_WORKBENCH_USERS:
            clazz = UserListResponse.class;
            break;
        
        // Unlisted ids leave clazz null, which is still passed to JsonBeanResponseListener.
        default:
            break;
        }

        // One listener type serves all ids; only the target class differs.
        final HttpResultCallback callback = new JsonBeanResponseListener(clazz);
        return callback;
    }

}
