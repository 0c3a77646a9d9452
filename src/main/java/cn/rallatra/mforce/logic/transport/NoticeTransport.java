/*
 * Builds three GET notice queries: read counts for a notice, the persons of a notice within a
 * class, and a notice's selected persons. Ids 0 and 1 parse MsgOrgMemberResp and id 2 parses
 * MessageListResponse. Other ids use the base URL and method with a null response class.
 */
package cn.rallatra.mforce.logic.transport;

import org.apache.http.client.methods.HttpGet;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.MessageListResponse;
import cn.rallatra.mforce.logic.transport.data.MsgOrgMemberResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class NoticeTransport extends HttpTask {
    @Override
    protected final String buildUrl(int id, Request request) {
        String url;

        // The cast happens before the switch, so every id, unknown ones included, needs
        // NoticeParams data. Null data throws NullPointerException and any other type throws
        // ClassCastException.
        NoticeParams noticeIdHolder = (NoticeParams) request.getData();
        String userId = noticeIdHolder.getUserId();
        String noticeId = noticeIdHolder.getNoticeId();
        switch (id) {
            case 0:
                url = ServerUrls.formatApiUrl("/rest/notice/listReadCountById/%1$s/%2$s.json",
                        userId, noticeId);
                break;
            case 1:
                // For example, user "u", class "k" and notice "n" give the API base followed by
                // /rest/notice/listPersonsById/u/k/n.json.
                url = ServerUrls.formatApiUrl("/rest/notice/listPersonsById/%1$s/%2$s/%3$s.json",
                        userId, noticeIdHolder.getClassId(), noticeId);
                break;
            case 2:
                url = ServerUrls.formatApiUrl("/rest/notice/listSelectedPersons/%1$s.json",
                        noticeId);
                break;
            default:
                url = super.buildUrl(id, request);
        }

        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        String method;
        switch (id) {
            case 0:
            case 1:
            case 2:
                method = HttpGet.METHOD_NAME;
                break;
            default:
                method = super.getMethod(id, request);
        }
        return method;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        // Ids outside 0 to 2 keep this null.
        Class<?> responseClass = null;
        switch (id) {
            case 0:
            case 1:
                responseClass = MsgOrgMemberResp.class;
                break;
            case 2:
                responseClass = MessageListResponse.class;
                break;
        }

        return new JsonBeanResponseListener(responseClass);
    }
}
