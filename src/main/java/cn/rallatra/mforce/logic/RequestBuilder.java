package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.Bundle;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.logic.transport.http.DownloadRequest;

/**
 * Builds the request of an action the screens send at once (ServiceCalls.sendRequest, run by
 * MessageSender2.executeAction): 5 read receipts, 783 contacts (re)load, 784 create a group, 785
 * modify a group. The bundle keys are those the senders fill; extra is the caller's request id,
 * which comes back as ref_id. Any other id gives null.
 */
public final class RequestBuilder {

    private static Context context;

    private RequestBuilder() {
    }

    public static void init(Context c) {
        // Only the first call stores a context; later calls change nothing. The application
        // context is kept so that no screen is held by this static field.
        if (context == null) {
            context = c.getApplicationContext();
        }
    }

    public static Request build(int actionId, Bundle bundle, String userId, String extra) {
        Request request = null;
        switch (actionId) {
            case 5:
                // Read receipts (5) are built by HttpRequestManager from the same arguments.
                request = HttpRequestManager.buildRequest(actionId, bundle, userId, extra);
                break;
            case 783: {
                // The contacts of the user as a 505050 sync message (request 2 of
                // HttpMqttRequestor); the answer's contacts are stored by ContactManager.
                MqttMessage message = new MqttMessage();
                message.setAppId("505050");
                message.setType("3004");
                // A bundle without "user_id" falls back to the caller's user id.
                message.setFromUserId(bundle.getString("user_id", userId));
                message.setRefId(extra);
                DownloadRequest body = new DownloadRequest();
                // The download body reuses its slots: the user id goes in as the uri and the
                // message's lenient JSON as the save path, next to the message itself.
                body.setUri(message.getFromUserId());
                body.setSavePath(message.toJsonLenient());
                body.setBody(message);
                request = new Request();
                request.setId(2);
                request.setData(body);
                break;
            }
            case 784:
            case 785: {
                // Group create (784) and modify (785), sent by ResultCodeMapper to
                // /rest/org/createGroup and /rest/org/modifyGroup.
                PimTagRequest body = new PimTagRequest();
                body.setPimInfo(UserSyncData.parse(bundle.getString("pim_info")));
                String pimUserId = bundle.getString("user_id");
                // A missing "user_id" in the bundle falls back to the caller's user id. The same
                // goes for the pim_info key, which is parsed as given.
                body.setUserId(pimUserId != null ? pimUserId : userId);
                // The tag carries the caller's request id, in the same way ref_id does for 783.
                body.setTag(extra);
                request = new Request();
                // The request keeps the action id (784 or 785) so the sender can tell create from
                // modify.
                request.setId(actionId);
                request.setData(body);
                break;
            }
        }
        return request;
    }
}
