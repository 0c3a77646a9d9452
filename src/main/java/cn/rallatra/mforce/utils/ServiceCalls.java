/*
 * Thin static wrappers that forward each call to the core service from
 * MForceApp.obtainCoreService() and return its answer. Each call except isServiceAvailable
 * dereferences the service directly, so a null service throws NullPointerException rather than
 * RemoteException.
 */
package cn.rallatra.mforce.utils;

import android.os.Bundle;
import android.os.RemoteException;

import cn.rallatra.mforce.MForceApp;

public final class ServiceCalls {
    public static int getVersion() throws RemoteException {
        return MForceApp.obtainCoreService().getStatus();
    }

    public static boolean sendRequest(int type, Bundle data, String requestId)
            throws RemoteException {
        // Unlike sendRequestAsync, this goes through notifyEventWithTarget with a null third
        // argument.
        return MForceApp.obtainCoreService().notifyEventWithTarget(type, data, null, requestId);
    }

    /**
     * Answers with the service's isCached result for key.
     */
    public static boolean deleteData(String key) throws RemoteException {
        return MForceApp.obtainCoreService().isCached(key);
    }

    public static boolean saveData(String key, String value)
            throws RemoteException {
        return MForceApp.obtainCoreService().setPreference(key, value);
    }

    /**
     * created is passed through unchanged to scheduleTask alongside key and value.
     */
    public static boolean saveDataWithExpiry(String key, String value,
                                             long created) throws RemoteException {
        return MForceApp.obtainCoreService().scheduleTask(key, value, created);
    }

    public static boolean deleteDataList(String[] keyList)
            throws RemoteException {
        return MForceApp.obtainCoreService().removeItems(keyList);
    }

    public static boolean isConnected() throws RemoteException {
        return MForceApp.obtainCoreService().isConnected();
    }

    public static boolean sendRequestAsync(int type, Bundle data,
                                           String requestId) throws RemoteException {
        return MForceApp.obtainCoreService().notifyEvent(type, data, requestId);
    }

    public static boolean cancelRequest(String requestId)
            throws RemoteException {
        // Answers with the service's checkPermission result for requestId.
        return MForceApp.obtainCoreService().checkPermission(requestId);
    }

    /**
     * The only call here that tolerates a missing service, so check it before calling the others.
     */
    public static boolean isServiceAvailable() {
        return MForceApp.obtainCoreService() != null;
    }

    public static boolean hasData(String key) throws RemoteException {
        // Answers with the service's cancelTask result for key.
        return MForceApp.obtainCoreService().cancelTask(key);
    }

    /**
     * Hands a message, as JSON, to the service to send (slot removeSession); the reply comes back
     * as the broadcast RECV_MQTT_MSG carrying the message's ref_id, a failure as
     * SEND_MESSAGE_DIRECTLY_FAILED.
     */
    public static boolean sendMessage(String messageJson) throws RemoteException {
        return MForceApp.obtainCoreService().removeSession(messageJson);
    }

    /**
     * Hands the same message object to NetworkUtils2.fillHeader and returns nothing.
     */
    public static void fillCommonFields(cn.rallatra.mforce.logic.transport.data.MqttMessage message) {
        NetworkUtils2.fillHeader(message);
    }
}
