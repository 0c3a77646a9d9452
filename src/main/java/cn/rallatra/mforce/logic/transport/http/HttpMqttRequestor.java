/*
 * Maps a whichOne selector to the URL, HTTP method, request body and response callback for the
 * message REST endpoints, and sends the assembled request through HttpConnector. Each override
 * receives the same whichOne and Request, so the Request data must match the type the chosen case
 * casts to: DownloadRequest for 0 to 4 in buildEntity, and ReadedUsersQuery for 5 in buildUrl.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public final class HttpMqttRequestor extends HttpTask {

    @Override
    protected final Result executeHttp(int whichOne, Request request, HttpRequestSpec rs,
            HttpResultCallback callback) {
        return HttpConnector.sendRequest(rs, callback);
    }

    @Override
    protected final String buildUrl(int whichOne, final Request req) {
        final String url;

        // Only 1, 3, 4 and 5 have their own paths; 0, 2 and any other value post to publish.json.
        switch (whichOne) {
            case 1:
                url = ServerUrls.buildPathUrl("/rest/message/userinit.json");
                break;
            case 3:
                url = ServerUrls.buildPathUrl("/rest/message/list.json");
                break;
            case 4:
                url = ServerUrls.buildPathUrl("/rest/message/readed.json");
                break;
            case 5:
                // The message id fills the path template. A non-empty timestamp is added as the ts
                // query parameter; otherwise the URL has no query string.
                ReadedUsersQuery rur = (ReadedUsersQuery) req.getData();
                String ts = rur.getTimestamp();
                String msgId;

                if (!StringUtil.isEmpty(ts)) {
                    msgId = rur.getMessageId();
                    url = String.format("%s?ts=%s",
                            ServerUrls.formatServiceUrl("/rest/message/readedUsers/%s.json",
                                    msgId),
                            ts);
                } else {
                    msgId = rur.getMessageId();
                    url = ServerUrls.formatServiceUrl("/rest/message/readedUsers/%s.json",
                            msgId);
                }

                break;
            default:
                url = ServerUrls.buildPathUrl("/rest/message/publish.json");
                break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int whichOne, Request request) {
        final String method;

        // Only the read-users lookup (5) is a GET, which matches buildEntity giving it no body.
        switch (whichOne) {
            case 5:
                method = "GET";
                break;
            default:
                method = "POST";
                break;
        }

        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int whichOne, final Request request) {
        HttpEntity entity = null;

        // Values 0 to 4 send the DownloadRequest's savePath string unchanged as a UTF-8 JSON body;
        // every other value, including 5, gets no entity.
        switch (whichOne) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                DownloadRequest r = (DownloadRequest) request.getData();
                String body = r.getSavePath();

                try {
                    StringEntity se = new StringEntity(body, "UTF-8");
                    se.setContentType("application/json; charset=utf-8");
                    entity = se;
                } catch (final java.nio.charset.UnsupportedCharsetException e) {
                    AppLogger.logError("HttpMqttRequestor", "getBody error",
                            e);
                }

                break;
        }

        return entity;
    }

    @Override
    protected final HttpResultCallback buildCallback(int whichOne, final Request request) {
        final HttpResultCallback callback;

        // For 4 no callback is built, so its response is not parsed here; every other value gets a
        // fresh JsonResponseListener.
        switch (whichOne) {
            case 4:
                callback = null;
                break;
            default:
                callback = new JsonResponseListener();
                break;
        }

        return callback;
    }

}
