/*
 * Adjusts the parent UserRequestor for this app's requests in three places. executeHttp sends
 * types 9, 14 and 15 straight to HttpConnector and leaves every other type to the parent.
 * buildHeaders adds session headers to type 0 requests, whose data must be a UserSession.
 * resolveId keeps types 0 to 15 as they are, turns a type 6 request into 16 when its StaffInfo has
 * status 1, and leaves other types to the parent.
 */
package cn.rallatra.mforce.logic;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.UserRequestor;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

/**
 * Requestor that adds session headers and remaps request ids.
 */
final class MemberHelper extends UserRequestor
{
    MemberHelper()
    {
    }

    @Override
    protected final Result executeHttp(int type, Request request, HttpRequestSpec spec, HttpResultCallback callback)
    {
        switch (type)
        {
            case 9:
            case 14:
            case 15:
                return HttpConnector.sendRequest(spec, callback);
        }

        return super.executeHttp(type, request, spec, callback);
    }

    @Override
    protected final Header[] buildHeaders(int type, Request request)
    {
        // For type 0, extra headers are built only when the session is marked as user-init or has
        // a company account; otherwise the parent's headers are returned unchanged, even when a
        // user id is set.
        switch (type)
        {
            case 0:
                // The cast requires type 0 requests to carry a UserSession; any other data type
                // throws ClassCastException here.
                UserSession userSession = (UserSession) request.getData();
                String companyAccount = userSession.getCompanyAccount();
                String userId = userSession.getLocalUserId();

                if (userSession.isUserInit() || !StringUtil.isEmpty(companyAccount))
                {
                    int count = 0;

                    Header[] headers = super.buildHeaders(type, request);

                    // A null array from the parent counts as zero headers, so the new array holds
                    // only the added ones.
                    int len = headers != null ? headers.length : 0;

                    // The size counts one slot for each header that will be written. Example: 2
                    // parent headers with userInit set, company account "c1" and user id "u1" give
                    // 2+1+1+1 = 5 slots.
                    int headerCount = len + (userSession.isUserInit() ? 1 : 0);

                    if (!StringUtil.isEmpty(companyAccount))
                    {
                        headerCount++;
                    }

                    if (!StringUtil.isEmpty(userId))
                    {
                        headerCount++;
                    }

                    Header[] result = new Header[headerCount];

                    if (len > 0)
                    {
                        System.arraycopy(headers, 0, result, 0, headers.length);
                    }

                    // count tracks how many extra headers have been placed, so each later header
                    // lands right after the previous one. In the five-slot example this gives
                    // index 2 "userinit", index 3 "id" and index 4 "companyAccount".
                    if (userSession.isUserInit())
                    {
                        result[len + 0] = new BasicHeader("userinit", "1");
                        count = 1;
                    }

                    if (!StringUtil.isEmpty(companyAccount))
                    {
                        // The header named "id" carries the company account value.
                        result[len + count] = new BasicHeader("id", companyAccount);
                        count++;
                    }

                    if (!StringUtil.isEmpty(userId))
                    {
                        // The header named "companyAccount" carries the session's local user id.
                        result[len + count] = new BasicHeader("companyAccount", userId);
                    }

                    return result;
                }
        }

        return super.buildHeaders(type, request);
    }

    @Override
    protected final int resolveId(int type, Request data)
    {
        // Every type from 0 to 15 maps to itself, so changing one mapping means editing its own
        // case; type 6 is the only one whose result depends on the request data.
        switch (type)
        {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                // Type 6 requests must carry a StaffInfo, and a status of 1 sends them under id
                // 16. Any other status keeps id 6.
                if (((StaffInfo) data.getData()).getStatus() == 1)
                {
                    type = 16;
                }
                break;
            case 7:
                type = 7;
                break;
            case 8:
                type = 8;
                break;
            case 9:
                type = 9;
                break;
            case 10:
                type = 10;
                break;
            case 11:
                type = 11;
                break;
            case 12:
                type = 12;
                break;
            case 13:
                type = 13;
                break;
            case 14:
                type = 14;
                break;
            case 15:
                type = 15;
                break;
            // Types outside 0 to 15 are resolved by the parent.
            default:
                type = super.resolveId(type, data);
                break;
        }

        return type;
    }
}
