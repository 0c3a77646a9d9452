/*
 * Client side of the ICoreService binder protocol. Each method packs its arguments into a Parcel
 * headed by the interface token DESCRIPTOR, sends it through the wrapped IBinder with the matching
 * TRANSACTION_ code from CoreServiceStub, and unpacks the reply. The write order here must be
 * exactly the order in which CoreServiceStub.onTransact reads the arguments, since a Parcel
 * carries no field names. Every reply starts with the exception header that the stub writes with
 * writeNoException, so readException comes before any result is read. Both parcels come from the
 * pool with obtain and go back with recycle in a finally block, even when transact or
 * readException throws.
 */
package cn.rallatra.mforce.logic.services;

import static cn.rallatra.mforce.logic.services.CoreServiceStub.*;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.rallatra.mforce.ServiceCallback;

/**
 * 
 * IPC proxy for a remote ICoreService.
 * 
 */
final class CoreServiceProxy implements ICoreService {

	/**
	 * The binder handed to CoreServiceStub.asInterface when no local ICoreService was found for
	 * DESCRIPTOR; every transaction goes through it, and asBinder returns it.
	 */
	private IBinder binder;

	CoreServiceProxy(final IBinder binder) {
		this.binder = binder;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#registerCallback(cn.rallatra.mforce.ServiceCallback)
	 */
	@Override
	public final void registerCallback(final ServiceCallback callback)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The stub's enforceInterface checks this token first, so a parcel carrying a
			// different token fails there with a SecurityException before any argument is read.
			_data.writeInterfaceToken(DESCRIPTOR);
			// A null callback is written as a null binder rather than failing here.
			_data
					.writeStrongBinder((callback != null) ? callback
							.asBinder() : null);
			// Flags 0 makes this a blocking two-way call: the thread waits until the service's
			// onTransact has filled the reply.
			binder.transact(TRANSACTION_registerCallback, _data, _reply, 0);
			// Rethrows an exception the remote side recorded in the reply header; when the stub
			// wrote writeNoException it simply consumes that header.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#isConnected()
	 */
	@Override
	public final boolean isConnected() throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(TRANSACTION_isConnected, _data, _reply, 0);
			_reply.readException();
			// Booleans travel as ints: the stub writes 1 for true and 0 for false, and any
			// non-zero value reads back as true.
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#notifyEvent(int, android.os.Bundle, java.lang.String)
	 */
	@Override
	public final boolean notifyEvent(final int eventId, final Bundle extras, final String type) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeInt(eventId);
			// A Bundle is written behind a presence flag: 1 followed by its contents, or just 0
			// for null. The stub reads the flag and builds the Bundle only when it is non-zero, so
			// writing the Bundle without the flag would make the stub read its first bytes as the
			// flag.
			if(extras != null){
				_data.writeInt(1);
				extras.writeToParcel(_data, 0);
			}else{
				_data.writeInt(0);
			}
			// Written after the Bundle, matching the stub's read order of eventId, flag, Bundle,
			// type.
			_data.writeString(type);
			binder.transact(TRANSACTION_notifyEvent, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	@Override
	public final boolean notifyEventWithTarget(final int eventId, final Bundle extras, final String type, final String target) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeInt(eventId);
			if(extras != null){
				_data.writeInt(1);
				extras.writeToParcel(_data, 0);
			}else{
				_data.writeInt(0);
			}
			_data.writeString(type);
			// The extra target string is the only wire difference from notifyEvent, and the call
			// uses its own transaction code.
			_data.writeString(target);
			binder.transact(TRANSACTION_notifyEventWithTarget, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#cancelTask(java.lang.String)
	 */
	@Override
	public final boolean cancelTask(final String id) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// A null id is written as a null string and reads back as null in the stub.
			_data.writeString(id);
			binder.transact(TRANSACTION_cancelTask, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#setPreference(java.lang.String, java.lang.String)
	 */
	@Override
	public final boolean setPreference(final String column, final String value)
			throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(column);
			_data.writeString(value);
			binder.transact(TRANSACTION_setPreference, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#scheduleTask(java.lang.String, java.lang.String, long)
	 */
	@Override
	public final boolean scheduleTask(final String column, final String value, final long timeOffset)
			throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(column);
			_data.writeString(value);
			// The time offset is a 64-bit long; the stub must read it with readLong, not readInt.
			_data.writeLong(timeOffset);
			binder.transact(TRANSACTION_scheduleTask, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#startTransfer(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, java.lang.String)
	 */
	@Override
	public final boolean startTransfer(final String sUrl, final String filePath, final String id, final int bytes,
			final String type, final String extra) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(sUrl);
			_data.writeString(filePath);
			_data.writeString(id);
			// The fourth field is an int, unlike startDownload whose fourth field is a long; each
			// side must use the matching width.
			_data.writeInt(bytes);
			_data.writeString(type);
			_data.writeString(extra);
			binder.transact(TRANSACTION_startTransfer, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#startDownload(java.lang.String, java.lang.String, java.lang.String, long, java.lang.String)
	 */
	@Override
	public final boolean startDownload(final String sUrl, final String sContent, final String id, final long time,
			final String platform) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Five fields in the order url, content, id, time, platform; the stub passes them to
			// startDownload in that same order.
			_data.writeString(sUrl);
			_data.writeString(sContent);
			_data.writeString(id);
			_data.writeLong(time);
			_data.writeString(platform);
			binder.transact(TRANSACTION_startDownload, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#setBackgroundMode(boolean)
	 */
	@Override
	public final boolean setBackgroundMode(final boolean bOn) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Encodes the flag as 1 or 0; the stub decodes it with readInt() != 0.
			_data.writeInt(bOn ? 1 : 0);
			binder.transact(TRANSACTION_setBackgroundMode, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#removeItems(java.lang.String[])
	 */
	@Override
	public final boolean removeItems(final String[] ids) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// writeStringArray stores the length before the elements and a null array as length
			// -1; the stub rebuilds the array with createStringArray, which gives null back for
			// that case.
			_data.writeStringArray(ids);
			binder.transact(TRANSACTION_removeItems, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#asBinder()
	 */
	@Override
	public final IBinder asBinder() {
		// Returns the wrapped binder itself, so passing this proxy on to another process sends the
		// same remote object.
		return binder;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#getStatus()
	 */
	@Override
	public final int getStatus() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(TRANSACTION_getStatus, data, reply, 0);
			reply.readException();
			// Returning from inside try still runs the finally block, so both parcels are recycled
			// after the int has been read.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#unregisterCallback(cn.rallatra.mforce.ServiceCallback)
	 */
	@Override
	public final void unregisterCallback(ServiceCallback pCallback) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Same encoding as registerCallback, with a null callback sent as a null binder.
			_data
					.writeStrongBinder((pCallback != null) ? pCallback
							.asBinder() : null);
			binder.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#isCached(java.lang.String)
	 */
	@Override
	public final boolean isCached(final String fileId) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(fileId);
			binder.transact(TRANSACTION_isCached, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#shutdown()
	 */
	@Override
	public final void shutdown() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Carries no arguments and reads no result; the reply is still read for its exception
			// header.
			binder.transact(TRANSACTION_shutdown, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}		
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#checkPermission(java.lang.String)
	 */
	@Override
	public final boolean checkPermission(final String id) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(id);
			binder.transact(TRANSACTION_checkPermission, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.rallatra.mforce.logic.services.ICoreService#getToken()
	 */
	@Override
	public final String getToken() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(TRANSACTION_getToken, data, reply, 0);
			reply.readException();
			// May be null if the service returned null, since readString mirrors writeString's
			// null marker.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean removeSession(final String id) throws RemoteException {
		boolean result = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Same one-string layout as cancelTask and checkPermission; only the transaction code
			// tells them apart.
			_data.writeString(id);
			binder.transact(TRANSACTION_removeSession, _data, _reply, 0);
			_reply.readException();
			result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}
	
}
