/*
 * Keeps `MForceApp`'s shared service fields (`serviceBound`, `coreService`, `serviceCallback`) in
 * step with the binding. Every change is made while holding the app object's monitor. On connect
 * it wraps the binder and registers a callback object with the service. Each real change of bind
 * state is announced through a local broadcast.
 */
package cn.rallatra.mforce;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.mforce.logic.services.CoreServiceStub;
import cn.rallatra.mforce.utils.AppLogger;

final class MForceServiceConnection implements ServiceConnection {
	final MForceApp app;
	
	MForceServiceConnection(MForceApp app) {
		this.app = app;
	}

	private void notifyBindChanged() {
		Intent intent = new Intent("cn.soldalix.mforce.action.SERVICE_BIND_CHANGED");
		LocalBroadcastManager.getInstance(this.app).sendBroadcast(intent);
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		AppLogger.logInfo("MForceAppEvent", String.format("onServiceConnected()"));
		// The `serviceBound` guard turns a repeated connect notification into a no-op. The
		// callback object is created once and reused across reconnects. A failed registration is
		// only logged, and the bind is still recorded and broadcast.
		synchronized (this.app) {
			if (!this.app.serviceBound) {
				this.app.serviceBound = true;
				this.app.coreService = CoreServiceStub.asInterface(service);
				if (this.app.serviceCallback == null) {
					this.app.serviceCallback = new ServiceCallbackImpl(this.app);
				}

				try {
					this.app.coreService.registerCallback(
							this.app.serviceCallback);
				} catch (Exception e) {
					AppLogger.logError("MForceAppEvent",
							"setServiceCallback error.", e);
				}

				this.notifyBindChanged();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		AppLogger.logInfo("MForceAppEvent", "onServiceDisconnected()");
		synchronized (this.app) {
			// The broadcast is sent only when the state actually flips from bound to unbound.
			if (this.app.serviceBound) {
				this.app.serviceBound = false;
				this.app.coreService = null;
				this.notifyBindChanged();
			}
		}
	}
}
