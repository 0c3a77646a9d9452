/*
 * Serves as the receiving end of the `ServiceCallback` binder interface. `asInterface` returns the
 * local object when caller and callee share a process, and otherwise a proxy. `onTransact` unpacks
 * transaction codes 1–4 from the parcel, calls the matching abstract method, and writes any result
 * into the reply.
 */
package cn.rallatra.mforce;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceCallbackStub extends Binder implements ServiceCallback {
	
	public ServiceCallbackStub() {
		// Registering the descriptor lets `queryLocalInterface` in the same process return this
		// object instead of a proxy.
		this.attachInterface(this, "cn.rallatra.mforce.IServiceCallback");
	}
	
	public static ServiceCallback asInterface(IBinder obj) {
		if(obj == null) {
			return null;
		} else {
			IInterface iin = obj.queryLocalInterface("cn.rallatra.mforce.IServiceCallback");
			// A binder from another process has no local interface, so it is wrapped in
			// `ServiceCallbackProxy`.
			return iin != null && iin instanceof ServiceCallback?(ServiceCallback)iin: new ServiceCallbackProxy(obj);
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch(code) {
		case 1:
			data.enforceInterface("cn.rallatra.mforce.IServiceCallback");
			Intent intent = null;
			// A leading int of 0 marks a null intent, and any other value means an intent parcel
			// follows. `dispatchIntent` can therefore receive null.
			if (data.readInt() != 0)
				intent = Intent.CREATOR.createFromParcel(data);
			this.dispatchIntent(intent);
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("cn.rallatra.mforce.IServiceCallback");
			// The read order must match the sender's write order exactly: two strings, then three
			// longs.
			String module = data.readString();
			String eventId = data.readString();
			long userId = data.readLong();
			long token = data.readLong();
			long extra = data.readLong();
			this.reportEvent(module, eventId, userId, token, extra);
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("cn.rallatra.mforce.IServiceCallback");
			boolean active = this.isServiceActive();
			reply.writeNoException();
			// The reply carries the exception header first, then the boolean encoded as 1 or 0.
			reply.writeInt(active?1:0);
			return true;
		case 4:
			data.enforceInterface("cn.rallatra.mforce.IServiceCallback");
			int state = this.getServiceState();
			reply.writeNoException();
			reply.writeInt(state);
			return true;
		// The interface query answers with the descriptor and does no `enforceInterface` check.
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString("cn.rallatra.mforce.IServiceCallback");
			return true;
		default:
			// Unknown codes fall through to `Binder`'s default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
