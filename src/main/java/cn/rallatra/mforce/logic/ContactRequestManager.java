/*
 * Queues contact requests over HTTP. Each public method packs its arguments into a payload object,
 * tags a Request with a numeric type and passes it to a ContactRequestQueue that is created on
 * first use. Callers' callbacks are chained behind this manager's own onResult, and each method
 * returns true only when the queue accepts the request.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.data.ParentInfoResp;

public final class ContactRequestManager extends ContextHolder implements ResultCallback {
    private ContactRequestQueue queue;

    public ContactRequestManager(Context context) {
        super(context);
    }

    /**
     * Does nothing itself; it is only the first link in the chain built by wrapCallback.
     */
    @Override
    public final void onResult(Result result) {
    }

    public final boolean submitBatch(ParentInfoResp body, ResultCallback callback) {
        ObjectPayload request = new ObjectPayload();
        request.setPayload(body);

        return enqueue(2050, request,
                wrapCallback(callback));
    }

    /**
     * The id goes in as the parent id of the key-value payload with a null child. queryByName does
     * the reverse and puts its key in the child slot with a null parent.
     */
    public final boolean fetchById(String id, ResultCallback callback) {
        return enqueue(2049,
                createRequest(id, null),
                wrapCallback(callback));
    }

    public final boolean fetchByPair(String key, String value, ResultCallback callback) {
        return enqueue(2048, createRequest(key, value),
                wrapCallback(callback));
    }

    public final boolean removeById(String id, ResultCallback callback) {
        TextPayload request = new TextPayload();
        request.setText(id);

        return enqueue(2051, request,
                wrapCallback(callback));
    }

    public final boolean queryByName(String key, ResultCallback callback) {
        return enqueue(2052,
                createRequest(null, key),
                wrapCallback(callback));
    }

    private boolean enqueue(int type, Object payload, ResultCallback action) {
        // The queue is built on first use, and every later request from this manager reuses it.
        if (queue == null) {
            queue = new ContactRequestQueue();
        }

        Request request = new Request();
        request.setId(type);
        request.setData(payload);
        request.setCallback(action);

        // A negative result from executeAsyncForId is reported as false.
        return queue.executeAsyncForId(request) >= 0;
    }

    private KeyValuePayload createRequest(String key, String value) {
        KeyValuePayload request = new KeyValuePayload();
        request.setKey(key);
        request.setValue(value);

        return request;
    }

    private ResultCallback wrapCallback(ResultCallback callback) {
        return new ChainedResultCallback(this, callback);
    }
}
