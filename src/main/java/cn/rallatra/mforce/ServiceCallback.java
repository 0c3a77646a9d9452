/*
 * Binder interface to a remote service that forwards intents and events and reports whether the
 * service is active and its state.
 */
package cn.rallatra.mforce;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {
	void dispatchIntent(Intent intent) throws RemoteException;
	void reportEvent(String module, String eventId, long userId, long token, long extra) throws RemoteException;
	boolean isServiceActive() throws RemoteException;
	int getServiceState() throws RemoteException;
}
