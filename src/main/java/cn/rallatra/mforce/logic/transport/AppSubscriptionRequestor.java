/*
 * Builds requests that list app subscriptions and update them either in bulk or one at a time.
 * Each HttpTask hook switches on the same request id: 0 is a GET list, 1 posts a JSON array, 2
 * posts one subscription as JSON, and buildCallback picks the response class. Ids outside 0 to 2
 * fall back to the parent for URL and body, use POST, and fail in buildCallback.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.data.AppMenuResp;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.extend.school.data.SubscribeInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class AppSubscriptionRequestor extends HttpTask {

    @Override
    protected final String buildUrl(int id, Request request) {
        // These ids are redeclared in every method, so their values must stay identical across
        // buildUrl, getMethod, buildEntity and buildCallback.
        final int ID_GET_SUBSCRIPTION_LIST = 0;
        final int ID_UPDATE_SUBSCRIPTIONS = 1;
        final int ID_UPDATE_SUBSCRIPTION = 2;

        String url = null;
        switch (id) {
        case ID_GET_SUBSCRIPTION_LIST:
            url = ServerUrls.buildUrl("/service/app/select_apps.json");
            break;
        case ID_UPDATE_SUBSCRIPTIONS:
            url = ServerUrls.buildUrl("/service/app/subscribes.json");
            break;
        case ID_UPDATE_SUBSCRIPTION:
            url = ServerUrls.buildUrl("/service/app/subscribe.json");
            break;

        default:
            url = super.buildUrl(id, request);
            break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        final int ID_GET_SUBSCRIPTION_LIST = 0;
        final int ID_UPDATE_SUBSCRIPTION = 2;

        String method = null;
        switch (id) {
        case ID_GET_SUBSCRIPTION_LIST:
            method = "GET";
            break;
        case ID_UPDATE_SUBSCRIPTION:
            method = "POST";
            break;

        // Id 1 also lands here, so the bulk update is sent as POST.
        default:
            method = "POST";
            break;
        }

        return method;
    }
    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        final int ID_UPDATE_SUBSCRIPTIONS = 1;
        final int ID_UPDATE_SUBSCRIPTION = 2;

        HttpEntity entity = null;
        switch (id) {
        case ID_UPDATE_SUBSCRIPTIONS:
            // Id 1 requires request data implementing SchoolUnitListSource; any other type throws
            // ClassCastException before the try block.
            final SchoolUnitListSource source = (SchoolUnitListSource) request.getData();
            final ArrayList bodyInfo = source.getSchoolUnits();
            
            // The Gson from GsonHolder.getGsonExcludeStatic turns the whole list into one JSON
            // array body.
            final Gson gson = GsonHolder.getGsonExcludeStatic();
            try {
                final String strBody = gson.toJson(bodyInfo);
                final StringEntity strEntity = new StringEntity(strBody, "UTF-8");
                strEntity.setContentType("application/json; charset=utf-8");
                entity = strEntity;
            } catch (Exception e) {
                // Any failure in serialization or entity creation falls back to the parent's
                // entity instead of propagating.
                e.printStackTrace();
                entity = super.buildEntity(id, request);
            }
            break;
        case ID_UPDATE_SUBSCRIPTION:
            SchoolUnitSource schoolUnitSource = (SchoolUnitSource) request.getData();
            
            StringEntity strEntity = null;
            // Only UnsupportedCharsetException is caught below; an exception from toJson, or a
            // null unit, propagates to the caller.
            try {
                SubscribeInfo unit = schoolUnitSource.getSchoolUnit();             
                // Here the body comes from the subscription's own toJson rather than the shared
                // Gson, so SubscribeInfo defines its format.
                strEntity = new StringEntity(unit.toJson(), "UTF-8");
                strEntity.setContentType("application/json; charset=utf-8");
                entity = strEntity;
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
                entity = super.buildEntity(id, request);
            }
            break;
        default:
            entity = super.buildEntity(id, request);
            break;
        }
            
        return entity;
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        final int ID_GET_SUBSCRIPTION_LIST = 0;
        final int ID_UPDATE_SUBSCRIPTIONS = 1;
        final int ID_UPDATE_SUBSCRIPTION = 2;

        Class<?> clazz = null;
        switch (id) {
        case ID_GET_SUBSCRIPTION_LIST:
            clazz = AppMenuResp.class;
            break;
        case ID_UPDATE_SUBSCRIPTIONS:
            clazz = BaseResp.class;
            break;
        case ID_UPDATE_SUBSCRIPTION:
            clazz = MsgListResp.class;
            break;

        default:
            // Unknown ids throw rather than build a listener with no target class.
            throw new IllegalArgumentException();
        }

        final HttpResultCallback callback = new JsonBeanResponseListener(clazz);
        return callback;
    }
}
