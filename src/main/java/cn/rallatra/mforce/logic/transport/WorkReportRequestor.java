/*
 * Builds GET requests for an organisation's work report summary, by month (id 0) or by year (id
 * 1), each parsed as JsonRowData. Ids are redeclared in every method and must stay equal across
 * them. Other ids fall back to the parent's URL and body and use POST.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.JsonRowData;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

import org.apache.http.HttpEntity;

public class WorkReportRequestor extends HttpTask {

    @Override
    protected final String buildUrl(int id, Request request) {
        final int ID_GET_SUMMARY_REPORT = 0;
        final int ID_GET_SUMMARY_PERIOD_REPORT = 1;

        String url = null;

        switch (id) {
        case ID_GET_SUMMARY_REPORT:
            final WorkReportSummaryScope summaryMonthScope = (WorkReportSummaryScope) request.getData();
            // Id 0 needs WorkReportSummaryScope data: org "5", year "y1" and month "m3" give
            // /rest/workreport/summary/5/y1/m3.json.
            url = ServerUrls.formatApiUrl("/rest/workreport/summary/%s/%s/%s.json", summaryMonthScope.getOrgId(),
                    summaryMonthScope.getYear(), summaryMonthScope.getMonth());
            break;
        case ID_GET_SUMMARY_PERIOD_REPORT:
            final WorkReportPeriodScope summaryYearScope = (WorkReportPeriodScope) request.getData();
            // Id 1 needs WorkReportPeriodScope data and drops the month segment, giving
            // /rest/workreport/summary/5/y1.json.
            url = ServerUrls.formatApiUrl("/rest/workreport/summary/%s/%s.json", summaryYearScope.getOrgId(),
                    summaryYearScope.getYear());
            break;
        default:
            url = super.buildUrl(id, request);
            break;
        }

        return url;
    }

    @Override
    protected final String getMethod(int id, Request request) {
        final int ID_GET_SUMMARY_REPORT = 0;
        final int ID_GET_SUMMARY_PERIOD_REPORT = 1;

        String method = null;

        switch (id) {
        case ID_GET_SUMMARY_REPORT:
        case ID_GET_SUMMARY_PERIOD_REPORT:
            method = "GET";
            break;

        default:
            method = "POST";
            break;
        }

        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int id, Request request) {
        // Both handled ids are GET, so this only delegates; because it is final, subclasses cannot
        // add a body.
        return super.buildEntity(id, request);
    }

    @Override
    protected final HttpResultCallback buildCallback(int id, Request request) {
        final int ID_GET_SUMMARY_REPORT = 0;
        final int ID_GET_SUMMARY_PERIOD_REPORT = 1;

        Class<?> clazz = null;
        switch (id) {
        case ID_GET_SUMMARY_REPORT:
        case ID_GET_SUMMARY_PERIOD_REPORT:
            clazz = JsonRowData.class;
            break;

        // Other ids leave clazz null for the listener.
        default:
            break;
        }

        final HttpResultCallback callback = new JsonBeanResponseListener(clazz);
        return callback;
    }

}
