package cn.rallatra.mforce.utils;

import android.content.Context;
import android.os.RemoteException;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.ICoreService;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * The few network helpers still called under this name; the rest live in NetworkUtils2.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * Writes the sender fields of an outgoing message.
     */
    public static void setValues(MqttMessage message) {
        NetworkUtils2.fillHeader(message);
    }

    /**
     * State of the push connection: 0 disconnected (also without network or service), 1
     * connecting, 2 connected.
     */
    public static int getConnectStatus() throws RemoteException {
        if (!NetworkUtils2.isNetworkAvailable(MForceApp.getInstance())) {
            return 0;
        }
        ICoreService service = MForceApp.obtainCoreService();
        return service == null ? 0 : service.getStatus();
    }
}
