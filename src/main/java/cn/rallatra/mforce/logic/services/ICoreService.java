/*
 * Contract shared by CoreServiceStub, CoreServiceProxy and CoreServiceDelegate. Each method
 * declared here throws RemoteException because a caller may be holding a proxy, where any call can
 * fail in transport.
 */
package cn.rallatra.mforce.logic.services;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import cn.rallatra.mforce.ServiceCallback;

/**
 * 
 * Service core interface.
 * 
 */
public interface ICoreService extends IInterface {
	
	/**
	 * 注册Service回调
	 */
	void registerCallback(final ServiceCallback callback) throws RemoteException;

	/**
	 * 取消注册Service回调
	 */
	void unregisterCallback(final ServiceCallback callback) throws RemoteException;

	/**
	 * None of these methods is one-way: through the proxy, each call blocks the caller until the
	 * service has answered, even the void ones.
	 */
	boolean isConnected() throws RemoteException;

	/**
	 * extras may be null; the binder encoding carries a presence flag for it.
	 */
	boolean notifyEvent(final int eventId, final Bundle extras,
			final String type) throws RemoteException;
	
	boolean notifyEventWithTarget(final int eventId, final Bundle extras,
			final String type, final String target) throws RemoteException;

	boolean cancelTask(final String id) throws RemoteException;

	boolean setPreference(final String column, final String value)
			throws RemoteException;

	boolean scheduleTask(final String column, final String value,
			final long timeOffset) throws RemoteException;

	boolean startTransfer(final String url, final String filePath,
			final String id, final int bytes, String type, final String extra)
			throws RemoteException;

	boolean startDownload(final String sUrl, final String sContent,
			final String sId, final long nExtra, final String type)
			throws RemoteException;

	boolean setBackgroundMode(final boolean on)
			throws RemoteException;

	/**
	 * A null array is allowed by the encoding and reaches the service as null.
	 */
	boolean removeItems(final String[] ids) throws RemoteException;

	int getStatus() throws RemoteException;

	boolean isCached(final String id) throws RemoteException;

	void shutdown() throws RemoteException;

	boolean checkPermission(final String string) throws RemoteException;

	String getToken() throws RemoteException;

	boolean removeSession(final String id) throws RemoteException;

}
