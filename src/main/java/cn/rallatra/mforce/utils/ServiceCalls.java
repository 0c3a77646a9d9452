package cn.rallatra.mforce.utils;

import android.os.Bundle;
import android.os.RemoteException;

import cn.rallatra.mforce.MForceApp;

/**
 * Thin wrappers over the core service. Every method except isServiceAvailable dereferences the
 * service without a null check, so callers should check availability first. RemoteException is
 * passed on to the caller.
 */
public final class ServiceCalls {
    public static int getVersion() throws RemoteException {
        return MForceApp.obtainCoreService().getVersion();
    }

    public static boolean sendRequest(int type, Bundle data, String requestId)
            throws RemoteException {
        // The third argument is always null here.
        return MForceApp.obtainCoreService().sendRequest(type, data, null, requestId);
    }

    public static boolean deleteData(String key) throws RemoteException {
        return MForceApp.obtainCoreService().deleteData(key);
    }

    public static boolean saveData(String key, String value)
            throws RemoteException {
        return MForceApp.obtainCoreService().saveData(key, value);
    }

    public static boolean saveDataWithExpiry(String key, String value,
                                             long created) throws RemoteException {
        return MForceApp.obtainCoreService().saveDataWithExpiry(key, value, created);
    }

    public static boolean deleteDataList(String[] keyList)
            throws RemoteException {
        return MForceApp.obtainCoreService().deleteDataList(keyList);
    }

    public static boolean isConnected() throws RemoteException {
        return MForceApp.obtainCoreService().isConnected();
    }

    public static boolean sendRequestAsync(int type, Bundle data,
                                           String requestId) throws RemoteException {
        return MForceApp.obtainCoreService().sendRequestAsync(type, data, requestId);
    }

    public static boolean cancelRequest(String requestId)
            throws RemoteException {
        return MForceApp.obtainCoreService().cancelRequest(requestId);
    }

    /**
     * Null means the core service is not currently obtainable, and every other call here would
     * then throw.
     */
    public static boolean isServiceAvailable() {
        return MForceApp.obtainCoreService() != null;
    }

    public static boolean hasData(String key) throws RemoteException {
        return MForceApp.obtainCoreService().hasData(key);
    }
}
