/*
 * Sends a request with id 5 describing one app message. sendMessage puts the app id, message id,
 * current user id and, if recorded, the message's lruTs value into a Bundle. It then hands the
 * Bundle to a DirectMessageSender or, without one, to ServiceCalls. buildRequest turns such a
 * Bundle into a Request carrying a RequestWithTimestamp. The class is a process-wide singleton
 * built from the first context passed in.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.db.MessageLruRecord;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.ServiceCalls;

public class HttpRequestManager extends ContextHolder implements ResultCallback {

    private static HttpRequestManager instance = null;

    private HttpRequestManager(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance using double-checked locking. Later calls ignore their
     * context argument and return the first instance.
     */
    public static HttpRequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(Result result) {

    }

    /**
     * Only requestId 5 is handled, and any other id returns null. The Bundle must carry the keys
     * written by sendMessage. The timestamp is set only when the Bundle contains it, so otherwise
     * it stays null.
     */
    public static Request buildRequest(int requestId,
                                       Bundle bundle, String sessionId, String requestUid) {
        Request request = null;
        switch (requestId) {
            case 5:
                request = new Request();
                String msgId = bundle.getString("msg_id");
                String appId = bundle.getString("app_id");
                RequestWithTimestamp receiptRequest = new RequestWithTimestamp();
                receiptRequest.setMsgId(msgId);
                receiptRequest.setAppId(appId);
                receiptRequest.setRequestId(requestUid);
                receiptRequest.setSessionId(sessionId);
                receiptRequest.setUserId(bundle.getString("user_id"));
                if (bundle.containsKey("timestamp")) {
                    receiptRequest.setTimestamp(bundle.getString("timestamp"));
                }
                request.setData(receiptRequest);
                break;
        }
        // The id is stamped after the switch, so every built request carries the id it was asked
        // for.
        if (request != null) {
            request.setId(requestId);
        }
        return request;
    }

    /**
     * A provided dms takes precedence over ServiceCalls. If ServiceCalls throws, the exception is
     * logged rather than passed on and the result is false.
     */
    private static boolean sendRequest(Bundle bundle, String tag,
                                       DirectMessageSender dms) {
        boolean success = false;
        if (dms != null) {
            success = dms.sendMessageDefault(bundle, tag);
        } else {
            try {
                success = ServiceCalls.sendRequest(
                    5, bundle, tag);
            } catch (Exception e) {
                AppLogger.logErrorMessage("HttpMqttManager",
                    String.format("call error. requestId: %d",
                        Integer.valueOf(5)));
            }
        }
        return success;
    }

    public boolean sendMessage(String appId, String msgId, String tag, DirectMessageSender dms) {
        boolean success = false;
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putString("msg_id", msgId);
        // Looks up the stored lruTs column for this message, app and current user. An empty value
        // leaves the timestamp key out, so buildRequest skips setTimestamp.
        String lrutTs = MessageLruRecord.getColumnValue(getContext(),
            msgId, appId, UserInfo.getInstance().getUserId(),
            "lruTs");
        if (!StringUtil.isEmpty(lrutTs)) {
            bundle.putString("timestamp", lrutTs);
        }
        bundle.putString("user_id", UserInfo.getInstance().getUserId());
        // The result is true only if the chosen sender reports success.
        success = sendRequest(bundle, tag, dms);

        return success;
    }

}
