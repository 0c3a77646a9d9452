/*
 * Builds requests for app statistics views: account counts, class activity, class and app
 * activation, activation detail, course usage, and usage by type and course. Ids 0 to 5 are GET
 * requests with the target id in the URL, and the company flag picks between a companyId query and
 * an id in the path. Id 6 posts a UTF-8 form to a fixed URL. buildCallback maps each id to the
 * JSON class that JsonBeanResponseListener parses.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.RowData;
import cn.rallatra.mforce.logic.transport.data.RowsResponse;
import cn.rallatra.mforce.logic.transport.data.UsageStatResponse;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class StatisticsRequestor extends HttpTask {
    
    @Override
    protected final String buildUrl(int id, Request request) {
        final int ID_GET_APPS_ACCOUNT_STATISTICS_LIST = 0;
        final int ID_GET_APPS_CLASSES_STATISTICS_LIST = 1;
        final int ID_GET_APPS_CLASSES_ACTIVATED_STATISTICS_LIST = 2;
        final int ID_GET_APPS_ACTIVATED_STATISTICS_LIST = 3;
        final int ID_GET_APPS_STATISTICS_DETAIL_LIST = 4;
        final int ID_GET_APPS_USAGE_STATISTICS_LIST = 5;
        final int ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE = 6;
        
        // Cast before the switch, so request data for every id, including 6 and unknown ids, must
        // implement StatisticsScope.
        final StatisticsScope scope = (StatisticsScope) request.getData();
        String url = null;
        final boolean forOrg = scope.isCompany();
        switch (id) {
        case ID_GET_APPS_ACCOUNT_STATISTICS_LIST:
            // A company scope with id "42" gives /rest/statistics/accounts.json?companyId=42;
            // otherwise the id becomes the path segment, /rest/statistics/accounts/42.json. Ids 1
            // to 3 follow the same pattern.
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/accounts.json?companyId=%1$s" : "/rest/statistics/accounts/%1$s.json",
                    scope.getId());
            break;
        case ID_GET_APPS_CLASSES_STATISTICS_LIST:
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/classesActive.json?companyId=%1$s" : "/rest/statistics/classesActive/%1$s.json",
                    scope.getId());
            break;
        case ID_GET_APPS_CLASSES_ACTIVATED_STATISTICS_LIST:
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/classesActivation.json?companyId=%1$s" : "/rest/statistics/classesActivation/%1$s.json",
                    scope.getId());
            break;
        case ID_GET_APPS_ACTIVATED_STATISTICS_LIST:
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/appActive.json?companyId=%1$s" : "/rest/statistics/appActive/%1$s.json",
                    scope.getId());
            break;
        case ID_GET_APPS_STATISTICS_DETAIL_LIST:
            // Id 4 needs AppActiveDetailScope data; the indexed placeholders let the two templates
            // use the arguments in different orders.
            AppActiveDetailScope detailScope = (AppActiveDetailScope) request.getData();
            // With id "7", detail "d" and type "t", a company scope gives
            // /rest/statistics/appActive/detail/d.json?companyId=7&type=t, and otherwise
            // /rest/statistics/appActive/7/d.json?type=t.
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/appActive/detail/%2$s.json?companyId=%1$s&type=%3$s" : 
                        "/rest/statistics/appActive/%1$s/%2$s.json?type=%3$s",
                    detailScope.getId(), detailScope.getDetailId(), detailScope.getType());
            break;
        case ID_GET_APPS_USAGE_STATISTICS_LIST:
            // Both forms pass the id as a query parameter; only its name changes, companyId or
            // clientId.
            url = ServerUrls.formatApiUrl(forOrg ? 
                    "/rest/statistics/courses.json?companyId=%1$s" : "/rest/statistics/courses.json?clientId=%1$s", 
                    scope.getId());
            break;
        case ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE:
            // The URL carries no parameters; the id, type and course travel in the POST body built
            // by buildEntity.
            url = ServerUrls.buildUrl("/rest/statistics/useStatistics.json");
            break;        
        default:
            url = super.buildUrl(id, request);
            break;
        }
        
        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        String method = null;
        switch (id) {
        // These literal numbers must match the ID_ constants declared in the other methods.
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            method = "GET";
            break;
        case 6:
            method = "POST";
            break;
        
        default:
            method = super.getMethod(id, request);
            break;
        }
        
        return method;
    }
    
    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        final int ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE = 6;
        HttpEntity entity = null;
        switch (id) {
        // Id 6 requires UsageStatisticsScope data, and the company flag chooses the name of the id
        // field just as in buildUrl.
        case ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE:
            final UsageStatisticsScope scope = (UsageStatisticsScope) request.getData();
            final ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            final String key = scope.isCompany() ? "companyId" : "clientId";
            nvps.add(new BasicNameValuePair(key, scope.getId()));
            nvps.add(new BasicNameValuePair("type", scope.getType()));
            // For company id "42", type "t" and course "c" the encoded body is
            // companyId=42&type=t&course=c.
            nvps.add(new BasicNameValuePair("course", scope.getCourse()));
            try {
                entity = new UrlEncodedFormEntity(nvps, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the error is logged and the entity stays null.
                AppLogger.logError("StaticticsRequestor", 
                        "getBody ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE error", e);
            }           
            break;
        // Ids 0 to 5 are GET requests, so their body comes from the parent.
        default:
            entity = super.buildEntity(id, request);
            break;
        }
        
        return entity;
    }
    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        final int ID_GET_APPS_ACCOUNT_STATISTICS_LIST = 0;
        final int ID_GET_APPS_CLASSES_STATISTICS_LIST = 1;
        final int ID_GET_APPS_CLASSES_ACTIVATED_STATISTICS_LIST = 2;
        final int ID_GET_APPS_ACTIVATED_STATISTICS_LIST = 3;
        final int ID_GET_APPS_STATISTICS_DETAIL_LIST = 4;
        final int ID_GET_APPS_USAGE_STATISTICS_LIST = 5;
        final int ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE = 6;
        
        Class<?> clazz = null;
        // The switch has no default, so any other id leaves clazz null when the listener is built.
        switch (id) {
        case ID_GET_APPS_ACCOUNT_STATISTICS_LIST:
        case ID_GET_APPS_CLASSES_STATISTICS_LIST:
        case ID_GET_APPS_CLASSES_ACTIVATED_STATISTICS_LIST:
        case ID_GET_APPS_ACTIVATED_STATISTICS_LIST:
        case ID_GET_APPS_STATISTICS_DETAIL_LIST:
            // Ids 0 to 4 share one rows response shape; id 5 parses as RowData and id 6 as
            // UsageStatResponse.
            clazz = RowsResponse.class;
            break;
        case ID_GET_APPS_USAGE_STATISTICS_LIST:
            clazz = RowData.class;
            break;
        case ID_GET_APP_USAGE_STATUS_BY_TYPE_AND_COURSE:
            clazz = UsageStatResponse.class;
            break;
        }
        
        final HttpResultCallback callback = new JsonBeanResponseListener(clazz);
        return callback;
    }

}
