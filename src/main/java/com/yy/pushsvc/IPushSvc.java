/*
 * Carries every call across processes as a Parcel. The Proxy writes the interface token and the
 * arguments under a fixed transaction code. On the other side, onTransact checks the token, reads
 * the arguments back in the same order, calls the concrete Stub subclass, and writes a
 * no-exception header plus any result. A caller in the same process gets the Stub itself and skips
 * parcelling entirely. The codes and the argument order on both sides form the wire contract, so
 * they must change together, and every call blocks the caller until the service returns.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of HJPushService, written in the form the aidl tool generates (Stub, Proxy,
 * asInterface). Apps call it through PushMgr.
 */
public interface IPushSvc extends IInterface {

	public int getRemoteServiceVersion() throws RemoteException;

	public String getPackageName() throws RemoteException;

	public String getClassName() throws RemoteException;

	public void doAppAuthentication(int appKey, byte[] ticket, String packageName, int version,
			boolean useNewVersion, byte[] appNetworkAccess, String logoPath,
			String notificationStartActivityPackageName, String notificationStartActivityClassName)
			throws RemoteException;

	public void setReceivers(int appKey, List<ComponentName> receivers) throws RemoteException;

	public void setAppMgr(byte[] appMgrBuf) throws RemoteException;

	public void msgReceived(long msgID) throws RemoteException;

	public void msgOpened(long msgID) throws RemoteException;

	public void appBind(int appID, String account, byte[] ticket) throws RemoteException;

	public void appUnbind(int appID, String account, byte[] ticket) throws RemoteException;

	public void stopServiceAndDeregister(int appKey) throws RemoteException;

	public void test() throws RemoteException;

	public String getToken() throws RemoteException;

	public static abstract class Stub extends Binder implements IPushSvc {
		/**
		 * Every Proxy call writes this as the interface token, and enforceInterface checks it on
		 * receipt; both processes must use this exact string or each call is rejected.
		 */
		private static final String DESCRIPTOR = "com.yy.pushsvc.IPushSvc";

		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION and must match in the caller and
		 * service builds. Inserting a method in the middle shifts every later code, so an older
		 * peer would dispatch calls to the wrong method.
		 */
		static final int TRANSACTION_getRemoteServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getClassName = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_doAppAuthentication = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setReceivers = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setAppMgr = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_msgReceived = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_msgOpened = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_appBind = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_appUnbind = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_stopServiceAndDeregister = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_test = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 12;

		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface return it directly to same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local Stub when the binder lives in this process, a Proxy otherwise; null for a
		 * null binder.
		 */
		public static IPushSvc asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test rejects a different interface registered under the same
			// descriptor; such a binder is then treated as remote and wrapped.
			if (iin != null && iin instanceof IPushSvc) {
				return (IPushSvc) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is its own Binder, whereas a Proxy returns the remote binder it wraps.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without enforceInterface, since that
			// request carries no token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getRemoteServiceVersion: {
				// Throws SecurityException when the token at the head of data differs from
				// DESCRIPTOR, so nothing is read from a mismatched parcel.
				data.enforceInterface(DESCRIPTOR);
				int result = this.getRemoteServiceVersion();
				// The no-exception header must come before the result, because Proxy.call reads it
				// with readException before the caller reads the int.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getPackageName: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.getPackageName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getClassName: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.getClassName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_doAppAuthentication: {
				data.enforceInterface(DESCRIPTOR);
				// Reads must mirror the Proxy's writes exactly: int, byte array, string, int, int
				// flag, byte array, then three strings. One field out of place shifts every later
				// read.
				int appKey = data.readInt();
				// createByteArray gives null when the sender wrote a null array, so ticket may
				// arrive as null.
				byte[] ticket = data.createByteArray();
				String packageName = data.readString();
				int version = data.readInt();
				// The boolean travels as an int, 1 or 0, and any nonzero value reads as true.
				boolean useNewVersion = data.readInt() != 0;
				byte[] appNetworkAccess = data.createByteArray();
				String logoPath = data.readString();
				String activityPackageName = data.readString();
				String activityClassName = data.readString();
				this.doAppAuthentication(appKey, ticket, packageName, version, useNewVersion,
						appNetworkAccess, logoPath, activityPackageName, activityClassName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setReceivers: {
				data.enforceInterface(DESCRIPTOR);
				int appKey = data.readInt();
				// Builds a new list from the entries written by writeTypedList; a null list sent
				// by the Proxy arrives as null.
				List<ComponentName> receivers = data.createTypedArrayList(ComponentName.CREATOR);
				this.setReceivers(appKey, receivers);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAppMgr: {
				data.enforceInterface(DESCRIPTOR);
				this.setAppMgr(data.createByteArray());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_msgReceived: {
				data.enforceInterface(DESCRIPTOR);
				// Message ids travel as 64-bit longs, matching writeLong in the Proxy.
				this.msgReceived(data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_msgOpened: {
				data.enforceInterface(DESCRIPTOR);
				this.msgOpened(data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_appBind: {
				data.enforceInterface(DESCRIPTOR);
				// Same field order as the appUnbind case below; the two cases differ only in the
				// method they call.
				int appID = data.readInt();
				String account = data.readString();
				byte[] ticket = data.createByteArray();
				this.appBind(appID, account, ticket);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_appUnbind: {
				data.enforceInterface(DESCRIPTOR);
				int appID = data.readInt();
				String account = data.readString();
				byte[] ticket = data.createByteArray();
				this.appUnbind(appID, account, ticket);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopServiceAndDeregister: {
				data.enforceInterface(DESCRIPTOR);
				this.stopServiceAndDeregister(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_test: {
				data.enforceInterface(DESCRIPTOR);
				this.test();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getToken: {
				data.enforceInterface(DESCRIPTOR);
				// A null token from the implementation is written as a null string and read back
				// as null by the Proxy.
				String result = this.getToken();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			// Unknown codes go to Binder's default handling, which covers the framework's own
			// transactions and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPushSvc {
			/**
			 * The binder of the service process; every call goes through its transact.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Runs one transaction; the caller has written the arguments after the descriptor
			 * and reads any result from reply.
			 */
			private void call(int code, Parcel data, Parcel reply) throws RemoteException {
				// Flags 0 make the call synchronous, so the caller waits until the service
				// finishes. readException then rethrows any exception the service wrote back, and
				// transact itself throws RemoteException when the service process has died.
				mRemote.transact(code, data, reply, 0);
				reply.readException();
			}

			@Override
			public int getRemoteServiceVersion() throws RemoteException {
				// Both parcels come from the framework pool and go back in the finally block even
				// when the call throws; the result is read from reply before it is recycled.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					call(TRANSACTION_getRemoteServiceVersion, data, reply);
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getPackageName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					call(TRANSACTION_getPackageName, data, reply);
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getClassName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					call(TRANSACTION_getClassName, data, reply);
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void doAppAuthentication(int appKey, byte[] ticket, String packageName, int version,
					boolean useNewVersion, byte[] appNetworkAccess, String logoPath,
					String notificationStartActivityPackageName, String notificationStartActivityClassName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Writes the nine arguments in the order onTransact reads them, with
					// useNewVersion sent as an int 1 or 0.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appKey);
					data.writeByteArray(ticket);
					data.writeString(packageName);
					data.writeInt(version);
					data.writeInt(useNewVersion ? 1 : 0);
					data.writeByteArray(appNetworkAccess);
					data.writeString(logoPath);
					data.writeString(notificationStartActivityPackageName);
					data.writeString(notificationStartActivityClassName);
					call(TRANSACTION_doAppAuthentication, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setReceivers(int appKey, List<ComponentName> receivers) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appKey);
					// writeTypedList writes a count (-1 for a null list), then each ComponentName
					// flattened through its Parcelable form.
					data.writeTypedList(receivers);
					call(TRANSACTION_setReceivers, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setAppMgr(byte[] appMgrBuf) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null array is sent as length -1 and arrives as null, unlike
					// Marshallable.pushBytes, which writes null as empty.
					data.writeByteArray(appMgrBuf);
					call(TRANSACTION_setAppMgr, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void msgReceived(long msgID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(msgID);
					call(TRANSACTION_msgReceived, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void msgOpened(long msgID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(msgID);
					// Same layout as msgReceived; only the transaction code differs, so swapping
					// the two codes would swap the callbacks.
					call(TRANSACTION_msgOpened, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void appBind(int appID, String account, byte[] ticket) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The int, string, byte array order must match the TRANSACTION_appBind case in
					// onTransact.
					data.writeInt(appID);
					data.writeString(account);
					data.writeByteArray(ticket);
					call(TRANSACTION_appBind, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void appUnbind(int appID, String account, byte[] ticket) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appID);
					data.writeString(account);
					data.writeByteArray(ticket);
					call(TRANSACTION_appUnbind, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopServiceAndDeregister(int appKey) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appKey);
					call(TRANSACTION_stopServiceAndDeregister, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void test() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sends only the token, but still waits for the reply so that an exception
					// from the service surfaces here.
					call(TRANSACTION_test, data, reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getToken() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					call(TRANSACTION_getToken, data, reply);
					// Reads the string written after the no-exception header; it is null when the
					// service returned null.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
