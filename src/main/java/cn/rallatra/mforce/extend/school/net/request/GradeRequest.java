/*
 * Builds GET requests for four kinds of grade report and parses each answer into ScoreInfo. The
 * request id picks the callback and the URL template, GradeParams from the request data fills in
 * the path, and HttpConnector sends the prepared spec.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;

public class GradeRequest extends HttpTask {

    /**
     * Ids 1 to 4 select the report; each template below uses a different subset of the params.
     */
    private static final int REQUEST_CLASS_GRADE = 1;
    private static final int REQUEST_STUDENT_GRADE = 2;
    private static final int REQUEST_PARENT_GRADE = 3;
    private static final int REQUEST_OTHERS_CLASS_GRADE = 4;

    @Override
    protected final HttpResultCallback buildCallback(int requestId, Request request) {
        switch (requestId) {
            case REQUEST_CLASS_GRADE:
            case REQUEST_STUDENT_GRADE:
            case REQUEST_PARENT_GRADE:
            case REQUEST_OTHERS_CLASS_GRADE:
                return new JsonBeanResponseListener(ScoreInfo.class);
        }
        // Any other id has no response type and fails with IllegalArgumentException.
        throw new IllegalArgumentException();
    }

    @Override
    protected final String buildUrl(int requestId, Request request) {
        GradeParams params = (GradeParams) request.getData();

        String url = "";
        // Without params the URL is empty, and the default branch is skipped as well.
        if (params == null) {
            return url;
        }
        String classId = params.getClassId();
        String gradeId = params.getGradeId();
        String termId = params.getTermId();
        switch (requestId) {
            case REQUEST_CLASS_GRADE:
                // The order is grade, class, term: gradeId g1, classId c2 and termId t3 give
                // /rest/grade/g1/c2/t3.json, which is then passed to formatApiUrl.
                url = ServerUrls.formatApiUrl("/rest/grade/%1$s/%2$s/%3$s.json", gradeId, classId, termId);
                break;
            case REQUEST_STUDENT_GRADE:
                url = ServerUrls.formatApiUrl("/rest/grade/%1$s.json", gradeId);
                break;
            case REQUEST_PARENT_GRADE:
                url = ServerUrls.formatApiUrl("/rest/grade/parent/%1$s/%2$s.json", gradeId, classId);
                break;
            case REQUEST_OTHERS_CLASS_GRADE:
                // Uses only classId; gradeId and termId are ignored.
                url = ServerUrls.formatApiUrl("/rest/grade/otherclass/%1$s.json", classId);
                break;
            default:
                url = super.buildUrl(requestId, request);
                break;
        }
        return url;
    }

    @Override
    protected final String getMethod(int requestId, Request request) {
        // Every id, known or not, uses GET.
        return "GET";
    }

    @Override
    protected final Result executeHttp(int requestId, Request request,
                                 HttpRequestSpec spec, HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }

}
