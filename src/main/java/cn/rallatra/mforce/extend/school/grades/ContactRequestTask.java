/*
 * Runs the contact requests built by SchoolContactManager. resolveId turns each public request id
 * into a private index, and executeHttp sends the prepared HTTP spec through HttpConnector. Ids
 * 1280 to 1286 map in order to indices 0 to 6; any other id is left to OrgManageRequest's own
 * mapping.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.net.request.OrgManageRequest;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

/**
 * 通讯录请求任务
 * 
 */
final class ContactRequestTask extends OrgManageRequest {

    /**
     * Callers put the public id on a Request; the paired _IDX constant is what resolveId returns
     * for it.
     */
    public static final int REQUEST_GET_CONTACT = 1280;
    private static final int REQUEST_GET_CONTACT_IDX = 0;

    public static final int REQUEST_GET_CONTACT_LIST = 1281;
    private static final int REQUEST_GET_CONTACT_LIST_IDX = 1;

    public static final int REQUEST_SAVE_CONTACT = 1282;
    private static final int REQUEST_SAVE_CONTACT_IDX = 2;
    
    public static final int REQUEST_UPDATE_CONTACT = 1283;
    private static final int REQUEST_UPDATE_CONTACT_IDX = 3;
    
    public static final int REQUEST_REMOVE_CONTACT = 1284;
    private static final int REQUEST_REMOVE_CONTACT_IDX = 4;
    
    public static final int REQUEST_ADD_RELATION = 1285;
    private static final int REQUEST_ADD_RELATION_IDX = 5;
    
    public static final int REQUEST_REMOVE_RELATION = 1286;
    private static final int REQUEST_REMOVE_RELATION_IDX = 6;
    
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected Result executeHttp(int index, Request request,
            HttpRequestSpec httpSpec, HttpResultCallback callback) {
        // index and request are not used; the spec and callback go to HttpConnector unchanged and
        // its Result is returned as is.
        return HttpConnector.sendRequest(httpSpec, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int resolveId(int id, Request request) {
        // -1 is only a starting value; every branch of the switch assigns ret.
        int ret = -1;
        switch (id) {
            case REQUEST_GET_CONTACT:
                ret = REQUEST_GET_CONTACT_IDX;
                break;
            case REQUEST_GET_CONTACT_LIST:
                ret = REQUEST_GET_CONTACT_LIST_IDX;
                break;
            case REQUEST_SAVE_CONTACT:
                ret = REQUEST_SAVE_CONTACT_IDX;
                break;
            case REQUEST_UPDATE_CONTACT:
                ret = REQUEST_UPDATE_CONTACT_IDX;
                break;
            case REQUEST_REMOVE_CONTACT:
                ret = REQUEST_REMOVE_CONTACT_IDX;
                break;
            case REQUEST_ADD_RELATION:
                ret = REQUEST_ADD_RELATION_IDX;
                break;
            case REQUEST_REMOVE_RELATION:
                ret = REQUEST_REMOVE_RELATION_IDX;
                break;
            default:
                // Ids outside this set, such as 1279 or 1287, are resolved by the parent rather
                // than here.
                ret = super.resolveId(id, request);
                break;
        }

        return ret;
    }

}
