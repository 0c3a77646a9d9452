package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Hands each received message (pushed over MQTT, or the body of an HTTP answer) to the manager
 * that stores it: app 515151 is the IM, app 505050 the contacts, types 2001/2002 the notices,
 * type 18 the server configs, a stage list the sales stages, and every other app message goes to
 * AppMsgManager. Kick-out (6) and the UI notices (12, 13, 14) are left to the caller.
 */
public final class MqttMessageDispatcher {

    private static final String TAG = "MqttMessageDispatcher";

    private static final String APP_IM = "515151";
    private static final String APP_CONTACTS = "505050";

    private final Context context;

    public MqttMessageDispatcher(Context context) {
        // Keeps the application context when there is one, so the dispatcher does not hold on to
        // an Activity passed in; the given context is used only when getApplicationContext returns
        // null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    /**
     * A pushed message. The topic is kept on the message when it carries none of its own.
     */
    public final DispatchResult handleRemoteMessage(String topic, JsonObject json, String userId) {
        MqttMessage message = parse(json);
        if (message == null) {
            return new DispatchResult(DispatchResult.CODE_ERROR, null);
        }
        // A topic the message carries itself wins; the subscription topic only fills the gap.
        if (message.getTopic() == null) {
            message.setTopic(topic);
        }
        return dispatch(message, userId, false, -1, null);
    }

    /**
     * The body of an HTTP answer to a sent message. The sent message is the parent of what the
     * answer holds (replies and lists refer to it).
     */
    public final DispatchResult handleMessage(JsonObject root, MqttMessage sent, int requestId,
            String userId) {
        MqttMessage message = parse(root);
        if (message == null) {
            return new DispatchResult(DispatchResult.CODE_ERROR, null);
        }
        return dispatch(message, userId, true, requestId, sent);
    }

    /**
     * As handleMessage, but a message that could not be stored counts as an error (-2), so the
     * caller takes its failure path and the request is retried.
     */
    public final DispatchResult handleMessageStrict(JsonObject root, MqttMessage sent,
            int requestId, String userId) {
        DispatchResult result = handleMessage(root, sent, requestId, userId);
        // Only a failed store becomes an error; unhandled and stored results pass through
        // unchanged.
        if (result.getCode() == DispatchResult.CODE_FAILED) {
            return new DispatchResult(DispatchResult.CODE_ERROR, result.getMessage());
        }
        return result;
    }

    /**
     * Whether the message's content is a stage list object. A batch's content is a list, which
     * getContent can't give as text.
     */
    private static boolean holdsStageList(MqttMessage message) {
        try {
            String content = message.getContent();
            // Only content starting with "{" is parsed, so a list or plain text gives false;
            // malformed JSON also gives false instead of throwing.
            return content != null && content.trim().startsWith("{")
                    && new JsonParser().parse(content).getAsJsonObject().has("stageList");
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static MqttMessage parse(JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            return MqttMessage.parse(json.toString());
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "parse message error.", e);
            return null;
        }
    }

    private DispatchResult dispatch(MqttMessage message, String userId, boolean noPush, int flag,
            MqttMessage parent) {
        String type = message.getType();
        // These types are returned before the user check, so kick-out and the UI notices reach the
        // caller even when no user is known.
        if ("6".equals(type) || "12".equals(type) || "13".equals(type) || "14".equals(type)) {
            return new DispatchResult(DispatchResult.CODE_UNHANDLED, message);
        }
        // Without a user nothing can be stored, so the message counts as failed;
        // handleMessageStrict turns this into an error.
        if (StringUtil.isEmpty(userId)) {
            AppLogger.logWarning(TAG, String.format("no user for message type %s", type));
            return new DispatchResult(DispatchResult.CODE_FAILED, message);
        }
        String appId = message.getAppId();
        boolean stored;
        try {
            // The app id is checked before the type, so an IM or contacts message with type 2001,
            // 2002 or 18 still goes to its app's manager.
            if (APP_IM.equals(appId)) {
                stored = IMManager.getInstance(context).processRemoteMessage(message, userId);
            } else if (APP_CONTACTS.equals(appId)) {
                stored = new ContactManager(context).saveSyncMessage(message, userId,
                        "3004".equals(type));
            } else if ("2001".equals(type) || "2002".equals(type)) {
                MsgInfoManager.getInstance(context).saveNotify(message, userId);
                stored = true;
            } else if (("3002".equals(type) || "3007".equals(type))
                    && holdsStageList(message)) {
                // The sales stages (asked with 3007 by the stage form, changed with 3002) are kept
                // in the stage table, not as an app message.
                stored = new SalesStageSaver(context).saveStageMessages(message, userId);
            } else if ("18".equals(type)) {
                stored = ServerConfigManager.saveConfigs(context, message,
                        ServerConfigManager.parseConfigs(message.getContent()), type, userId);
            } else {
                // A 3010 batch of several apps also holds IM entries, which only IMManager stores.
                boolean imStored = !"3010".equals(type)
                        || IMManager.getInstance(context).processRemoteMessage(message, userId);
                stored = AppMsgManager.getInstance(context).processRemoteMessage(message, userId,
                        noPush, flag, parent) && imStored;
            }
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, String.format("dispatch error, type: %s, appId: %s", type, appId), e);
            stored = false;
        }
        return new DispatchResult(stored ? DispatchResult.CODE_STORED : DispatchResult.CODE_FAILED,
                message);
    }
}
