package cn.rallatra.mforce.utils;

import android.os.RemoteException;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.ICoreService;

/**
 * State of the push connection; the device's network helpers live in NetworkUtils2.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * State of the push connection: 0 disconnected (also without network or service), 1
     * connecting, 2 connected.
     */
    public static int getConnectStatus() throws RemoteException {
        // Without a device network the answer is 0 at once and the service is not asked, whatever
        // status it holds.
        if (!NetworkUtils2.isNetworkAvailable(MForceApp.getInstance())) {
            return 0;
        }
        ICoreService service = MForceApp.obtainCoreService();
        return service == null ? 0 : service.getStatus();
    }
}
