/*
 * Fetches the replies of a work report (event 0, GET) and adds a reply (event 1, POST) against the
 * work report REST paths. Event 0 needs WorkReportReplyPathParams data for its three path values,
 * and event 1 needs WorkReportReplyParams for its body. Both events expect a BusinessItemsResp
 * response.
 */
package cn.rallatra.mforce.logic.transport;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.BusinessItemList;
import cn.rallatra.mforce.logic.transport.data.BusinessItemsResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

/**
 * Adjunct to get work report replies and add a reply.
 */
public class WorkReportReplyRequest extends HttpTask {

    @Override
    protected final String buildUrl(int event, Request request) {
        switch (event) {
            case 0: // reply data
            {
                WorkReportReplyPathParams params = (WorkReportReplyPathParams) request.getData();

                // Path order is report id, user id, reply id; report "r1", user "u2" and reply
                // "x3" give /reply/r1/u2/x3.json.
                return ServerUrls.formatApiUrl("/rest/workreport/reply/%s/%s/%s.json", //
                        params.getReportId(), params.getUserId(), params.getReplyId());
            }
            case 1: // add reply
            {
                return ServerUrls.buildUrl("/rest/workreport/reply/add.json");
            }
            default:
                return super.buildUrl(event, request);
        }
    }

    @Override
    protected final String getMethod(int event, Request request) {
        switch (event) {
            case 0:
                return "GET";
            default:
                // Any code other than 0 is POST, even codes that buildUrl sends to the base.
                return "POST";
        }
    }

    @Override
    protected final HttpEntity buildEntity(int event, Request request) {
        switch (event) {
            case 1:
            {
                // There is no null check: null data throws NullPointerException at getReplyItems.
                WorkReportReplyParams params = (WorkReportReplyParams) request.getData();

                StringEntity entity = null;
                BusinessItemList itemList = new BusinessItemList();
                // The reply items become the rows of a BusinessItemList, which builds its own JSON
                // through toJson.
                itemList.setRows(params.getReplyItems());

                try {
                    String json = itemList.toJson();
                    entity = new StringEntity(json, "UTF-8");
                    entity.setContentType("application/json; charset=utf-8");
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    // Unlike the other requests, a refused charset here returns a null entity
                    // rather than the base class entity.
                    e.printStackTrace();
                }
                return entity;
            }
            default:
                return super.buildEntity(event, request);
        }
    }

    @Override
    protected final HttpResultCallback buildCallback(int event, Request request) {
        // Other codes keep a null beanType.
        Class<?> beanType = null;
        switch (event) {
            case 0:
            case 1:
                beanType = BusinessItemsResp.class;
                break;
            default:
                break;
        }

        return new JsonBeanResponseListener(beanType);
    }
}
