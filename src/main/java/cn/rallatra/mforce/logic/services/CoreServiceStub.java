/*
 * Server side of the ICoreService binder protocol, shared by in-process and cross-process callers.
 * The constructor registers the object under DESCRIPTOR, so asInterface hands back the object
 * itself when caller and service share a process, and a CoreServiceProxy around the binder
 * otherwise. For incoming transactions, onTransact checks the interface token and reads the
 * arguments in the order CoreServiceProxy wrote them. It then calls the interface method that a
 * subclass such as CoreServiceDelegate implements, and writes an exception-free header followed by
 * the result.
 */
package cn.rallatra.mforce.logic.services;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.rallatra.mforce.ServiceCallback;
import cn.rallatra.mforce.ServiceCallbackStub;

/**
 * 
 * Base IPC stub for services provider.
 * 
 */
public abstract class CoreServiceStub extends Binder implements ICoreService {

	/**
	 * Interface token written first in every request and checked by enforceInterface; it also
	 * answers INTERFACE_TRANSACTION. Client and server must use the same string.
	 */
	static final String DESCRIPTOR = "cn.rallatra.mforce.logic.services.ICoreService";

	/**
	 * Transaction codes start at IBinder.FIRST_CALL_TRANSACTION and must be the same numbers on
	 * both sides; their order is not the order of the methods in ICoreService, e.g. isConnected is
	 * FIRST_CALL_TRANSACTION + 10. Renumbering one breaks clients built against the old numbers.
	 */
	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

	static final int TRANSACTION_startTransfer = (IBinder.FIRST_CALL_TRANSACTION + 2);

	static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);

	static final int TRANSACTION_setPreference = (IBinder.FIRST_CALL_TRANSACTION + 4);

	static final int TRANSACTION_cancelTask = (IBinder.FIRST_CALL_TRANSACTION + 5);

	static final int TRANSACTION_scheduleTask = (IBinder.FIRST_CALL_TRANSACTION + 6);

	static final int TRANSACTION_isCached = (IBinder.FIRST_CALL_TRANSACTION + 7);

	static final int TRANSACTION_checkPermission = (IBinder.FIRST_CALL_TRANSACTION + 8);

	static final int TRANSACTION_removeItems = (IBinder.FIRST_CALL_TRANSACTION + 9);

	static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 10);

	static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 11);

	static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 12);

	static final int TRANSACTION_getToken = (IBinder.FIRST_CALL_TRANSACTION + 13);

	static final int TRANSACTION_removeSession = (IBinder.FIRST_CALL_TRANSACTION + 14);

	static final int TRANSACTION_notifyEventWithTarget = (IBinder.FIRST_CALL_TRANSACTION + 15);
	
	static final int TRANSACTION_notifyEvent = (IBinder.FIRST_CALL_TRANSACTION + 16);
	
	static final int TRANSACTION_setBackgroundMode = (IBinder.FIRST_CALL_TRANSACTION + 17);

	public CoreServiceStub() {
		// Lets queryLocalInterface on this Binder return this object for DESCRIPTOR, which
		// asInterface relies on to skip the proxy in-process.
		this.attachInterface(this, DESCRIPTOR);
	}

	 /**
     * Cast an IBinder object into an ICoreService interface,
     * generating a proxy if needed.
     */
    public static ICoreService asInterface(final IBinder binder) {

    	ICoreService result = null;

        // A null binder yields null, so callers must check the result.
        if (binder == null) {
            return null;
        }

        final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        // Same process: the binder is the stub itself and is cast directly, so calls run without
        // parceling. Otherwise a proxy marshals each call.
        if ((iin != null) && (iin instanceof ICoreService)) {
            result = (ICoreService) iin;
        } else {
            result = new CoreServiceProxy(binder);
        }

        return result;

    }
	
    @Override
    public IBinder asBinder() {
        return this;
    }
    
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

		boolean result;

		switch (code) {

		// Lets the framework ask which interface the binder implements; it is answered with
		// DESCRIPTOR without checking a token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			result = true;
			break;

		case TRANSACTION_startTransfer:
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads happen in writing order: url,
			// path, id, int, type, extra.
			boolean result0 = startTransfer(data.readString(),
					data.readString(), data.readString(), data.readInt(),
					data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt((result0) ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_startDownload:
			data.enforceInterface(DESCRIPTOR);
			// The fourth value is read as a long here, where startTransfer reads an int.
			result0 = startDownload(data.readString(), data.readString(),
					data.readString(), data.readLong(), data.readString());
			reply.writeNoException();
			reply.writeInt((result0) ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_setPreference:
			data.enforceInterface(DESCRIPTOR);
			result0 = setPreference(data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt((result0) ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_cancelTask:
			data.enforceInterface(DESCRIPTOR);
			result0 = cancelTask(data.readString());
			reply.writeNoException();
			reply.writeInt((result0) ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_scheduleTask:
			data.enforceInterface(DESCRIPTOR);
			result0 = scheduleTask(data.readString(), data.readString(), data
					.readLong());
			reply.writeNoException();
			reply.writeInt((result0) ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_isCached:
			data.enforceInterface(DESCRIPTOR);
			result0 = isCached(data.readString());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_checkPermission:
			data.enforceInterface(DESCRIPTOR);
			result0 = checkPermission(data.readString());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_removeItems:
			data.enforceInterface(DESCRIPTOR);
			result0 = removeItems(data.createStringArray());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_isConnected:
			data.enforceInterface(DESCRIPTOR);
			result0 = isConnected();
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_getStatus:
			data.enforceInterface(DESCRIPTOR);
			int nState = getStatus();
			reply.writeNoException();
			reply.writeInt(nState);
			result = true;
			break;

		case TRANSACTION_registerCallback:
			data.enforceInterface(DESCRIPTOR);
			// Turns the received binder into a ServiceCallback via ServiceCallbackStub.asInterface
			// before passing it on.
			ServiceCallback callback = ServiceCallbackStub
					.asInterface(data
							.readStrongBinder());
			registerCallback(callback);
			reply.writeNoException();
			result = true;
			break;

		case TRANSACTION_unregisterCallback:
			data.enforceInterface(DESCRIPTOR);
			callback = ServiceCallbackStub
					.asInterface(data.readStrongBinder());
			unregisterCallback(callback);
			reply.writeNoException();
			result = true;
			break;

		case TRANSACTION_shutdown:
			data.enforceInterface(DESCRIPTOR);
			// Void methods still write the no-exception header, because the proxy always calls
			// readException on the reply.
			shutdown();
			reply.writeNoException();
			result = true;
			break;

		case TRANSACTION_getToken:
			data.enforceInterface(DESCRIPTOR);
			String sSessionId = getToken();
			reply.writeNoException();
			reply.writeString(sSessionId);
			result = true;
			break;

		case TRANSACTION_removeSession:
			data.enforceInterface(DESCRIPTOR);
			result0 = removeSession(data.readString());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		case TRANSACTION_notifyEventWithTarget:
			data.enforceInterface(DESCRIPTOR);
			// The presence flag is read before deciding whether to build a Bundle from the
			// following bytes; a zero flag passes null, and the type and target strings are read
			// right after it.
			result0 = notifyEventWithTarget(data.readInt(),
					(0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null,
					data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;
			
		case TRANSACTION_notifyEvent:
			data.enforceInterface(DESCRIPTOR);
			result0 = notifyEvent(data.readInt(),
					(0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null,
					data.readString());
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;
		case TRANSACTION_setBackgroundMode:
			data.enforceInterface(DESCRIPTOR);
			result0 = setBackgroundMode(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result0 ? 1 : 0);
			result = true;
			break;

		default:
			// Unknown codes go to Binder.onTransact, which handles the framework's own codes and
			// returns false for the rest.
			result = super.onTransact(code, data, reply, flags);
		}

		return result;

	}
	
}
