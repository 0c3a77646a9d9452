/*
 * Runs grade requests: resolveId maps REQUEST_GRADE_REPORTS (2304) to index 1 and
 * REQUEST_UPDATE_MESSAGE (2306) to index 2 and hands any other id to QueryRequest, while
 * executeHttp sends the prepared spec through HttpConnector.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.net.request.QueryRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

/**
 * 成绩请求任务
 * 
 */
final class GradeRequestTask extends QueryRequest {

    /**
     * Index 0 is not claimed here, and 2305 has no case, so it goes to the parent mapping.
     */
    public static final int REQUEST_GRADE_REPORTS = 2304;
    private static final int REQUEST_GRADE_REPORTS_IDX = 1;

    public static final int REQUEST_UPDATE_MESSAGE = 2306;
    private static final int REQUEST_UPDATE_MESSAGE_IDX = 2;

    /**
     * {@inheritDoc}
     */
    @Override
    protected Result executeHttp(int index, Request request,
            HttpRequestSpec httpSpec, HttpResultCallback callback) {
        // Only the spec and callback are used; the Result comes straight from HttpConnector.
        return HttpConnector.sendRequest(httpSpec, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int resolveId(int id, Request request) {
        int ret = -1;
        switch (id) {
            case REQUEST_GRADE_REPORTS:
                ret = REQUEST_GRADE_REPORTS_IDX;
                break;
            case REQUEST_UPDATE_MESSAGE:
                ret = REQUEST_UPDATE_MESSAGE_IDX;
                break;
            default:
                ret = super.resolveId(id, request);
                break;
        }

        return ret;
    }

}
