/*
 * Adapts a CoreService to the ICoreService binder contract. CoreServiceStub.onTransact, or an
 * in-process caller that got this object from asInterface, invokes one of the interface methods
 * here. Each method forwards its arguments to a method on the service and hands back that method's
 * result unchanged. The interface method names and the service method names differ, so only this
 * class fixes which one maps to which.
 */
package cn.rallatra.mforce.logic.services;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import cn.rallatra.mforce.ServiceCallback;

/**
 * 
 * MForce CoreService的主功能Delegate。<br>
 * 
 * 此类通过弱引用(WeakReference)持有真正的Service，并将调用转发给它。
 * 
 */
final class CoreServiceDelegate extends CoreServiceStub {

	/**
	 * Held weakly, so this Binder staying reachable does not by itself keep the service object
	 * reachable.
	 */
	private WeakReference<CoreService> service;

	public CoreServiceDelegate(CoreService service) {
		this.service = new WeakReference<CoreService>(service);
	}

	/**
	 * Returns null once the service object has been garbage-collected; the forwarding methods call
	 * through the result without a check, so they need the service to be alive.
	 */
	private CoreService getService() {
		return service.get();
	}
	
	@Override
	public final void registerCallback(ServiceCallback callback) {
		getService().registerCallback(callback);
	}

	@Override
	public final boolean isConnected() {
		return getService().logout();
	}

	@Override
	public final boolean notifyEvent(final int eventId, final Bundle extras,
			final String type) {
		// The extras Bundle may be null when it came through the stub, which maps a zero presence
		// flag to null; it is handed on as is.
		return getService().sendMessage(eventId, extras, type);
	}
	
	@Override
	public final boolean notifyEventWithTarget(final int eventId, final Bundle extras, final String type, final String target) {
		return getService().sendMessageWithTarget(eventId, extras, type, target);
	}

	@Override
	public final boolean cancelTask(final String id) {
		return getService().requestData(id);
	}

	@Override
	public final boolean setPreference(final String key, final String value) {
		return getService().sendWithExtra(key, value);
	}

	@Override
	public final boolean scheduleTask(final String sColumn, final String sValue,
			final long nTime) {
		return getService().sendWithDelay(sColumn, sValue, nTime);
	}

	@Override
	public final boolean startTransfer(final String sUrl, final String sContent, final String sExt, int type, 
			String fileType, final String extra) {
		return getService().login(sUrl, sContent, sExt, type, fileType, extra);
	}

	@Override
	public final boolean startDownload(final String sUrl, final String sContent,
			final String sId, final long extra, final String type) {
		return getService().loginWithTime(sUrl, sContent, sId, extra, type);
	}

	@Override
	public final boolean setBackgroundMode(final boolean bOn) {
		return getService().setMessagingEnabled(bOn);
	}

	@Override
	public final boolean removeItems(final String[] ids) {
		return getService().subscribeTopics(ids);
	}

	@Override
	public final int getStatus() {
		return getService().getConnectionState();
	}

	@Override
	public final void unregisterCallback(final ServiceCallback callback) {
		getService().unregisterCallback();		
	}

	@Override
	public final boolean isCached(final String fileId) {
		return getService().sendRaw(fileId);
	}

	@Override
	public final void shutdown() {
		getService().reconnect();
	}

	@Override
	public final boolean checkPermission(final String fileId) {
		return getService().cancelSend(fileId);
	}

	@Override
	public final String getToken() {
		return getService().getCurrentUserId();
	}

	@Override
	public final boolean removeSession(final String id) {
		return getService().handleTopic(id);
	}

}
