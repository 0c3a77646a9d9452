/*
 * Client-side Binder proxy for the service callback. Each method writes the interface token and
 * its arguments into a pooled Parcel, calls transact with a fixed code from 1 to 4, rethrows any
 * remote exception from the reply, and then reads a result if the method returns one. Both parcels
 * are recycled in finally, so they go back to the pool even when transact or readException throws.
 * The codes and the order of writes must match the receiving side exactly.
 */
package cn.rallatra.mforce;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceCallbackProxy implements ServiceCallback {
	
	private IBinder binder;

	ServiceCallbackProxy(IBinder obj) {
		this.binder = obj;
	}

	@Override
	public final void dispatchIntent(Intent intent) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("cn.rallatra.mforce.IServiceCallback");
			// A leading 1 or 0 marks whether an Intent follows, so a null intent is sent as the 0
			// marker alone.
			if (intent != null) {
				_data.writeInt(1);
				intent.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}

			// Flags of 0 make this a blocking call that waits for the reply.
			this.binder.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final void reportEvent(String module, String eventId, long userId,
			long token, long extra) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("cn.rallatra.mforce.IServiceCallback");
			_data.writeString(module);
			_data.writeString(eventId);
			_data.writeLong(userId);
			_data.writeLong(token);
			_data.writeLong(extra);
			this.binder.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final boolean isServiceActive() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("cn.rallatra.mforce.IServiceCallback");
			this.binder.transact(3, _data, _reply, 0);
			_reply.readException();
			// Any nonzero int in the reply counts as true.
			boolean _result = _reply.readInt() != 0;
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return this.binder;
	}

	@Override
	public final int getServiceState() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		int result;
		try {
			_data.writeInterfaceToken("cn.rallatra.mforce.IServiceCallback");
			this.binder.transact(4, _data, _reply, 0);
			_reply.readException();
			result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return result;
	}
}
