/*
 * Drives the organization and group REST calls: an integer event code, 0 to 11, selects the URL,
 * HTTP verb, JSON body and response parser in four overrides that must agree on that code. The
 * request data object is cast to a different params interface per event, so callers must pass the
 * matching type or a ClassCastException is thrown. Bodies are built only for events 1, 2, 6, 10
 * and 11. All other events, and any failed body build, go to the HttpTask base.
 */
package cn.rallatra.mforce.logic.transport;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.android.framework.http.HttpTask;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.PimInfoHolder;
import cn.rallatra.mforce.logic.transport.data.GroupResponse;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.PimInfoWrapper;
import cn.rallatra.mforce.logic.transport.http.JsonBeanResponseListener;
import cn.rallatra.mforce.logic.transport.http.JsonResponseListener;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.android.framework.util.StringUtil;

/**
 * Adjunct to send organization create, modify and delete request to server.
 */
public class OrgRequest extends HttpTask {

    @Override
    protected final String buildUrl(int event, Request request) {
        switch (event) {
            case 0: // list prefixes
                {
                    // There is no null check: null data throws NullPointerException here.
                    OrgPrefixParams prefixParams = (OrgPrefixParams) request.getData();
                    return ServerUrls.formatApiUrl("/rest/org/prefixs/%1$s.json?t=%2$s", //
                            prefixParams.getOrgId(), prefixParams.getTimestamp());
                }
            case 1: // add organization
                // This local is not in braces, so its scope spans the whole switch; later unbraced
                // cases must use distinct names, which is why userId, userImeiStr, schoolIdStr,
                // uId and userIdentity all differ.
                String step = ((OrgStepParams) request.getData()).getStep();
                // A step that StringUtil.isEmpty does not report as empty is added as the step
                // query value; otherwise the plain add URL is used.
                if (!StringUtil.isEmpty(step)) {
                    return ServerUrls.formatApiUrl("/rest/org/add.json?step=%1$s", step);
                }
                return ServerUrls.buildUrl("/rest/org/add.json");
            case 2: // modify organization
                return ServerUrls.buildUrl("/rest/org/modify.json");
            case 3: // delete organization
                {
                    OrgDeleteParams delParams = (OrgDeleteParams) request.getData();
                    String orgId = delParams.getOrgId();
                    String orgName = delParams.getOrgName();
                    String status = delParams.getStatus();
                    String timestamp = delParams.getTimestamp();
                    // The path takes orgId, and the query values orgId, status and t take orgName,
                    // status and timestamp in that order; each null is passed as an empty string.
                    return ServerUrls.formatApiUrl("/rest/org/delete/%1$s.json?orgId=%2$s&status=%3$s&t=%4$s", //
                            orgId != null ? orgId : "", //
                            orgName != null ? orgName : "", //
                            status != null ? status : "", //
                            timestamp != null ? timestamp : "");
                }
            case 4: // list related organizations
                String userId = ((RelatedOrgsParams) request.getData()).getOrgId();
                return ServerUrls.formatApiUrl("/rest/org/listRelatedOrgs/%1$s.json", //
                        userId);
            case 5: // delete organization
                {
                    // Same URL as event 3, but read from OrgDeleteAltParams instead of
                    // OrgDeleteParams.
                    OrgDeleteAltParams delParams = (OrgDeleteAltParams) request.getData();
                    String orgId = delParams.getOrgId();
                    String orgName = delParams.getOrgName();
                    String status = delParams.getStatus();
                    String timestamp = delParams.getTimestamp();
                    return ServerUrls.formatApiUrl("/rest/org/delete/%1$s.json?orgId=%2$s&status=%3$s&t=%4$s", //
                            orgId != null ? orgId : "", //
                            orgName != null ? orgName : "", //
                            status != null ? status : "", //
                            timestamp != null ? timestamp : "");
                }
            // Case order has no effect because each branch returns, so event 8 can sit before 6
            // and 7.
            case 8: // list belonging organizations
                String userImeiStr = ((BelongsOrgsParams) request.getData()).getOrgId();
                return ServerUrls.formatApiUrl("/rest/org/listBelongsOrgs/%1$s.json", //
                        userImeiStr);
            case 6: // set system admin
                return ServerUrls.buildUrl("/rest/org/settingSystemAdmin.json");
            case 7: // list system admins
                String schoolIdStr = ((SystemAdminParams) request.getData()).getSchoolId();
                return ServerUrls.formatApiUrl("/rest/org/listSystemAdmin/%1$s.json", //
                        schoolIdStr);
            case 10: // create group
                // Group events 10 and 11 put the user id from GroupCreateParams in the path and
                // send the group org as the body.
                String uId = ((GroupCreateParams) request.getData()).getUserId();
                return ServerUrls.formatApiUrl("/rest/org/createGroup/%1$s.json", //
                        uId);
            case 11: // modify group
                String userIdentity = ((GroupCreateParams) request.getData()).getUserId();
                return ServerUrls.formatApiUrl("/rest/org/modifyGroup/%1$s.json", //
                        userIdentity);
            case 9: // organization contacts
                OrgContactsParams contactsParams = (OrgContactsParams) request.getData();
                // The two placeholders take orgId and then pageIndex, in that order.
                return ServerUrls.formatApiUrl("/rest/org/contacts/%s/%s.json",//
                        contactsParams.getOrgId(), contactsParams.getPageIndex());
            default:
                return super.buildUrl(event, request);
        }
    }

    @Override
    protected final String getMethod(int event, Request request) {
        // Reads are GET; add, admin setting and group create are POST; modify and group modify are
        // PUT; both deletes are DELETE; unknown codes go to the base.
        switch (event) {
            case 0:
            case 4:
            case 7:
            case 8:
            case 9:
                return "GET";
            case 1:
            case 6:
            case 10:
                return "POST";
            case 2:
            case 11:
                return "PUT";
            case 3:
            case 5:
                return "DELETE";
            default:
                return super.getMethod(event, request);
        }
    }

    @Override
    protected final HttpEntity buildEntity(int event, Request request) {
        switch (event) {
            case 1:
            {
                OrgStepParams stepParams = (OrgStepParams) request.getData();
                // A null data object skips the body; the break then reaches the base class entity.
                if (stepParams != null) {
                    // All three body branches share this shape: the org is wrapped in a
                    // PimInfoHolder, turned into JSON and sent as UTF-8 application/json.
                    PimInfoHolder dataHolder = new PimInfoHolder();
                    dataHolder.setPimInfo(stepParams.getOrg());

                    String json = GsonHolder.getGsonExcludeStatic().toJson(dataHolder);

                    try {
                        StringEntity entity = new StringEntity(json, "UTF-8");
                        entity.setContentType("application/json; charset=utf-8");
                        return entity;
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        // A refused charset is only printed; the break then hands the event to the
                        // base entity.
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2:
            case 6:
            {
                // Events 2 and 6 both read OrgEntryParams, so the admin setting sends the same
                // kind of org body as modify.
                OrgEntryParams entryParams = (OrgEntryParams) request.getData();
                if (entryParams != null) {
                    PimInfoHolder dataHolder = new PimInfoHolder();
                    dataHolder.setPimInfo(entryParams.getOrg());

                    String json = GsonHolder.getGsonExcludeStatic().toJson(dataHolder);

                    try {
                        StringEntity entity = new StringEntity(json, "UTF-8");
                        entity.setContentType("application/json; charset=utf-8");
                        return entity;
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 10:
            case 11:
            {
                // Create group and modify group share this body; only the URL and the verb differ.
                GroupCreateParams groupParams = (GroupCreateParams) request.getData();
                if (groupParams != null) {
                    PimInfoHolder dataHolder = new PimInfoHolder();
                    dataHolder.setPimInfo(groupParams.getOrg());

                    String json = GsonHolder.getGsonExcludeStatic().toJson(dataHolder);

                    try {
                        StringEntity entity = new StringEntity(json, "UTF-8");
                        entity.setContentType("application/json; charset=utf-8");
                        return entity;
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

        // Reached for events without a body (0, 3, 4, 5, 7, 8, 9), for unknown codes, for null
        // data and for charset failures.
        return super.buildEntity(event, request);
    }

    @Override
    protected final HttpResultCallback buildCallback(int event, Request request) {
        // Codes not listed, such as 12, leave beanType null and still get a
        // JsonBeanResponseListener.
        Class<?> beanType = null;
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                beanType = PimInfoResponse.class;
                break;
            case 9:
                beanType = GroupResponse.class;
                break;
            case 10:
            case 11:
                // The group events return a JsonResponseListener, which has no bean type, instead
                // of the bean listener.
                return new JsonResponseListener();
            case 0:
                // The prefix list parses into PimInfoWrapper, unlike the other org events.
                beanType = PimInfoWrapper.class;
                break;
        }

        return new JsonBeanResponseListener(beanType);
    }
}
