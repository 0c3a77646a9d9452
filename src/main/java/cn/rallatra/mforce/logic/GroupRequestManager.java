/*
 * Builds and queues group requests. Each public method wraps its arguments in GroupParams or
 * GroupRequestBody, stamps a Request with a numeric type and passes it to a GroupRequestQueue
 * created on first use. Callers' callbacks are chained behind this manager's empty onResult, and
 * each method returns true only when the queue accepts the request.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.data.BusinessInfo;
import cn.rallatra.mforce.logic.transport.data.BusinessInfoResp;
import cn.rallatra.mforce.logic.transport.data.UserPackage;

import java.util.ArrayList;
import java.util.List;

public final class GroupRequestManager extends ContextHolder implements ResultCallback {
    private GroupRequestQueue queue;

    public GroupRequestManager(Context context) {
        super(context);
    }

    @Override
    public final void onResult(Result result) {
    }

    public final boolean fetchAll(ResultCallback action) {
        // fetchAll sends no payload, so the request data is null.
        return enqueue(1028, null, wrapCallback(action));
    }

    public final boolean fetchDetail(String target, ResultCallback action) {
        GroupParams request = newParams(target);

        return enqueue(1024, request, wrapCallback(action));
    }

    public final boolean updateInfo(String target, String action,
            ResultCallback callback) {
        // Here target goes into the summary slot and action into the avatar slot, not into the
        // title slot that the other calls use.
        GroupParams request = new GroupParams();
        request.setSummary(target);
        request.setAvatar(action);

        return enqueue(1030, request, wrapCallback(callback));
    }

    public final boolean updateMembers(String target, List<String> action,
            ResultCallback callback) {
        GroupRequestBody body = new GroupRequestBody();

        BusinessInfoResp data = new BusinessInfoResp();
        BusinessInfo business = new BusinessInfo();
        // target and every member must be decimal longs. Otherwise Long.parseLong throws
        // NumberFormatException before anything is queued.
        business.setUserId(Long.parseLong(target));

        List<UserPackage> users = new ArrayList<UserPackage>();
        // A null or empty member list still sends an empty package list rather than null.
        if (action != null && !action.isEmpty()) {
            UserPackage package0 = null;
            for (String user : action) {
                // Each member string becomes a package id; for example, ["12","34"] yields two
                // UserPackages with ids 12 and 34.
                package0 = new UserPackage();
                package0.setPkgId(Long.parseLong(user));
                users.add(package0);
            }
        }

        business.setUserPackages(users);

        data.setBusinessInfo(business);
        body.setData(data);

        return enqueue(1029, body, wrapCallback(callback));
    }

    public final boolean deleteGroup(String target, ResultCallback action) {
        GroupParams request = newParams(target);

        return enqueue(1025, request, wrapCallback(action));
    }

    public final boolean dismissGroup(String target, ResultCallback action) {
        GroupParams request = newParams(target);

        return enqueue(1026, request, wrapCallback(action));
    }

    public final boolean archiveGroup(String target, ResultCallback action) {
        GroupParams request = newParams(target);

        return enqueue(1027, request, wrapCallback(action));
    }

    /**
     * Shared by the detail, delete, dismiss and archive calls, which differ only in their request
     * type.
     */
    private static GroupParams newParams(String target) {
        GroupParams request = new GroupParams();
        request.setTitle(target);

        return request;
    }

    private boolean enqueue(int type, Object payload, ResultCallback action) {
        if (queue == null) {
            queue = new GroupRequestQueue();
        }

        Request request = new Request();
        request.setId(type);
        request.setData(payload);
        request.setCallback(action);

        return queue.executeAsyncForId(request) >= 0;
    }

    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }
}
