/*
 * Sends relation actions (add, remove, accept, reject, block, and detailed add or update) as
 * asynchronous requests, each tagged with a numeric id from 4864 to 4870 that RelationTransport
 * later turns into an action index. Every public method builds a payload, wraps the caller's
 * callback in a ChainedResultCallback together with this client, and hands both to sendRequest,
 * which reports whether the transport accepted the request.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;

public final class FriendRequestClient extends ContextHolder implements ResultCallback {

    /**
     * Created on the first send and reused by every later call on this client.
     */
    private RelationTransport transport;

    public FriendRequestClient(final Context context) {
        super(context);
    }

    private ResultCallback wrapListener(ResultCallback listener) {
        return new ChainedResultCallback(this, listener);
    }

    /**
     * Packs id, payload and callback into one Request; true means executeAsyncForId returned a
     * non-negative value, false a negative one.
     */
    private boolean sendRequest(final int id, final Object data, ResultCallback listener) {
        if (transport == null) {
            transport = new RelationTransport();
        }

        Request request = new Request();

        request.setId(id);
        request.setData(data);
        request.setCallback(listener);

        return transport.executeAsyncForId(request) >= 0;
    }

    /**
     * The simple actions pass the current user's id from UserInfo through the RelationRequest
     * constructor; id 4864 maps to action 0 in RelationTransport.
     */
    public final boolean addFriend(String name, boolean type, ResultCallback listener) {
        return sendRequest(4864, new RelationRequest(name, type, UserInfo
                .getInstance().getUserId()), wrapListener(listener));
    }

    /**
     * The payload is filled by setters, with course stored as the value and role as the remark; id
     * 4868 maps to action 4.
     */
    public final boolean addFriendWithDetails(String name, boolean type, String course,
            String role, int priority, ResultCallback listener) {
        AddRelationRequest request = new AddRelationRequest();
        request.setName(name);
        request.setFlag(type);
        request.setValue(course);
        request.setRemark(role);
        request.setPriority(priority);
        return sendRequest(4868, request, wrapListener(listener));
    }

    public final boolean removeFriend(String name, boolean type, ResultCallback listener) {
        return sendRequest(4865, new RelationRequest(name, type, UserInfo
                .getInstance().getUserId()), wrapListener(listener));
    }

    /**
     * Same payload fields as addFriendWithDetails but in an UpdateRelationRequest, sent as id
     * 4870, which maps to action 6.
     */
    public final boolean updateFriendWithDetails(String name, boolean type, String course,
            String role, int priority, ResultCallback listener) {
        UpdateRelationRequest request = new UpdateRelationRequest();
        request.setName(name);
        request.setFlag(type);
        request.setValue(course);
        request.setRemark(role);
        request.setPriority(priority);
        return sendRequest(4870, request, wrapListener(listener));
    }

    public final boolean acceptFriend(String name, boolean type, ResultCallback listener) {
        return sendRequest(4866, new RelationRequest(name, type, UserInfo
                .getInstance().getUserId()), wrapListener(listener));
    }

    public final boolean rejectFriend(String name, boolean type, ResultCallback listener) {
        return sendRequest(4867, new RelationRequest(name, type, UserInfo
                .getInstance().getUserId()), wrapListener(listener));
    }

    public final boolean blockFriend(String name, boolean type, ResultCallback listener) {
        return sendRequest(4869, new RelationRequest(name, type, UserInfo
                .getInstance().getUserId()), wrapListener(listener));
    }

    /**
     * Ignores any result passed to it.
     */
    @Override
    public final void onResult(Result result) {
    }

}
