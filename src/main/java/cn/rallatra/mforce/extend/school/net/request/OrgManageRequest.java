/*
 * Sends the org management calls. Four student-based listings and a class dismissal go by GET,
 * creating an organisation goes by POST and modifying one by PUT, and all answers are read as
 * PimInfoResult. The request id picks the URL and the method, and for add and modify also a JSON
 * body built from SaveParams. The request data must match the id: StudentParams for listings,
 * DismissParams for dismissal and SaveParams for saves, otherwise the casts throw
 * ClassCastException.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.data.PimInfoHolder;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.android.framework.http.HttpResultCallback;

import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class OrgManageRequest extends HttpTask {

    private static final int REQUEST_LIST_STUDENT_POSITIONS = 0;
    private static final int REQUEST_LIST_PARENTS_RELATION = 1;
    private static final int REQUEST_ADD_ORG = 2;
    private static final int REQUEST_MODIFY_ORG = 3;
    private static final int REQUEST_LIST_COURSES = 4;
    private static final int REQUEST_LIST_ORG_POSITIONS = 5;
    private static final int REQUEST_DISMISS_ORG = 6;

    @Override
    protected final HttpResultCallback buildCallback(int requestId, Request request) {
        // Stays null for ids outside the seven below, so the listener then gets no response class
        // instead of an exception being raised.
        Class<?> responseClass = null;
        switch (requestId) {
            case REQUEST_ADD_ORG:
            case REQUEST_MODIFY_ORG:
            case REQUEST_DISMISS_ORG:
            case REQUEST_LIST_COURSES:
            case REQUEST_LIST_ORG_POSITIONS:
            case REQUEST_LIST_PARENTS_RELATION:
            case REQUEST_LIST_STUDENT_POSITIONS:
                responseClass = PimInfoResult.class;
                break;
        }
        return new JsonBeanResponseListener(responseClass);
    }

    @Override
    protected final String buildUrl(int requestId, Request request) {
        String url;
        switch (requestId) {
            case REQUEST_LIST_STUDENT_POSITIONS:
                // There is no null check: null request data throws NullPointerException here and
                // in every formatted case.
                StudentParams params = (StudentParams) request.getData();
                url = ServerUrls.formatApiUrl("/rest/org/listStudentPositions/%1$s.json", params.getStudentId());
                break;
            case REQUEST_LIST_PARENTS_RELATION:
                // studentParams is declared here and assigned again in the later cases, which
                // share the switch scope.
                StudentParams studentParams = (StudentParams) request.getData();
                url = ServerUrls.formatApiUrl("/rest/org/listParentsRelation/%1$s.json", studentParams.getStudentId());
                break;
            case REQUEST_LIST_COURSES:
                studentParams = (StudentParams) request.getData();
                // studentId s9 gives /rest/org/listCourse/s9.json.
                url = ServerUrls.formatApiUrl("/rest/org/listCourse/%1$s.json", studentParams.getStudentId());
                break;
            case REQUEST_LIST_ORG_POSITIONS:
                studentParams = (StudentParams) request.getData();
                url = ServerUrls.formatApiUrl("/rest/org/listOrgPositions/%1$s.json", studentParams.getStudentId());
                break;
            case REQUEST_DISMISS_ORG:
                DismissParams dismissParams = (DismissParams) request.getData();
                // Dismissal takes its id from DismissParams and sends it as a GET with the id in
                // the path.
                url = ServerUrls.formatApiUrl("/rest/org/dismissClass/%1$s.json", dismissParams.getId());
                break;
            case REQUEST_ADD_ORG:
                // Add and modify carry no id in the URL. They use buildUrl rather than
                // formatApiUrl, and their data travels in the body from buildEntity.
                url = ServerUrls.buildUrl("/rest/org/add.json");
                break;
            case REQUEST_MODIFY_ORG:
                url = ServerUrls.buildUrl("/rest/org/modify.json");
                break;
            default:
                url = super.buildUrl(requestId, request);
                break;
        }
        return url;
    }

    @Override
    protected final String getMethod(int requestId, Request request) {
        String method;
        switch (requestId) {
            case REQUEST_LIST_PARENTS_RELATION:
            case REQUEST_LIST_STUDENT_POSITIONS:
            case REQUEST_LIST_COURSES:
            case REQUEST_LIST_ORG_POSITIONS:
            case REQUEST_DISMISS_ORG:
                method = "GET";
                break;
            // Modify is PUT and add is POST, while both build the same kind of body.
            case REQUEST_MODIFY_ORG:
                method = "PUT";
                break;
            case REQUEST_ADD_ORG:
                method = "POST";
                break;
            default:
                method = super.getMethod(requestId, request);
                break;
        }
        return method;
    }

    @Override
    protected final HttpEntity buildEntity(int requestId, Request request) {
        HttpEntity entity;
        switch (requestId) {
            case REQUEST_MODIFY_ORG:
            case REQUEST_ADD_ORG:
                SaveParams params = (SaveParams) request.getData();
                // Set before the try so that a caught charset failure leaves null as the returned
                // entity.
                entity = null;
                try {
                    // The payload is wrapped in a PimInfoHolder before serialising, so the body is
                    // the holder's JSON and not the bare payload.
                    PimInfoHolder data = new PimInfoHolder();
                    data.setPimInfo(params.getPayload());

                    Gson gson = GsonHolder.getGsonExcludeStatic();
                    String json = gson.toJson(data);
                    // The body is encoded as UTF-8, and the content type names the same charset.
                    StringEntity jsonEntity = new StringEntity(json, HTTP.UTF_8);
                    jsonEntity.setContentType("application/json; charset=utf-8");
                    entity = jsonEntity;
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Other ids get the HttpTask default entity.
                entity = super.buildEntity(requestId, request);
                break;
        }
        return entity;
    }
}
