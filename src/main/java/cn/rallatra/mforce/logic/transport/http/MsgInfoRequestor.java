/*
 * Builds and sends message requests. whichOne 0 posts a MessageInfo as JSON to the v2 message
 * service and parses the reply as MsgListResp; other values use HttpTask's URL with a GET. Every
 * whichOne still builds a body from the Request's MsgInfoRequest, so the Request data must be of
 * that type.
 */
package cn.rallatra.mforce.logic.transport.http;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public final class MsgInfoRequestor extends HttpTask {

    @Override
    protected final Result executeHttp(int whichOne, Request request, HttpRequestSpec rs,
            HttpResultCallback callback) {
        return HttpConnector.sendRequest(rs, callback);
    }

    @Override
    protected final String buildUrl(int whichOne, final Request req) {
        final String url;

        switch (whichOne) {
            case 0:
                url = ServerUrls.buildUrl("/service/v2/message.json");
                break;
            default:
                url = super.buildUrl(whichOne, req);
                break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int whichOne, Request request) {
        final String method;

        switch (whichOne) {
            case 0:
                method = "POST";
                break;
            default:
                method = "GET";
                break;
        }

        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int whichOne, final Request request) {
        HttpEntity entity = null;
        // Runs for every selector: Request data that is not a MsgInfoRequest fails the cast, and a
        // missing MessageInfo fails at the first setter.
        MsgInfoRequest req = (MsgInfoRequest) request.getData();
        MessageInfo info = req.getInfo();

        try {
            // The publisher is cleared on the caller's MessageInfo and stays null after the call.
            info.setPublisher(null);
            String msgId = info.getMsgId();
            // The id is nulled only while toJson runs, which keeps it out of the JSON body, and is
            // then put back so the caller's object keeps its id.
            info.setMsgId(null);
            StringEntity se = new StringEntity(info.toJson(), "UTF-8");
            info.setMsgId(msgId);
            se.setContentType("application/json; charset=utf-8");
            entity = se;
        } catch (final java.nio.charset.UnsupportedCharsetException e) {
            AppLogger.logError("HttpMsgInfoRequestor", "getBody error",
                    e);
        }

        return entity;
    }

    @Override
    protected final HttpResultCallback buildCallback(int whichOne, final Request request) {
        Class<?> jsonType = null;

        // Only 0 names a response type; any other value passes a null type to
        // JsonBeanResponseListener.
        switch (whichOne) {
            case 0:
                jsonType = MsgListResp.class;
                break;
        }

        return new JsonBeanResponseListener(jsonType);
    }

}
