/*
 * Lets one process drive another process's watcher object over Binder. Each Proxy method writes
 * the token and arguments, transacts synchronously under a fixed code, and rethrows any remote
 * exception. The Stub's onTransact validates the token, reads the same fields back and calls the
 * subclass. Most calls push state one way; getAppManager is the only call that returns data, as a
 * byte array. Codes and field order form the contract between the two builds, and a caller inside
 * the watcher's own process bypasses Parcels through asInterface.
 */
package com.yy.pushsvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of ServiceWatcher, written in the form the aidl tool generates (Stub, Proxy,
 * asInterface). HJPushService keeps the watcher informed through it.
 */
public interface ISvcWatcher extends IInterface {

	public void setPushServicePackageName(String name) throws RemoteException;

	public void setPushServiceAppKey(int appKey) throws RemoteException;

	public void setToken(String token) throws RemoteException;

	public void sendPushAppManager(byte[] appMgrBuf) throws RemoteException;

	public void bindPushService(String packageName) throws RemoteException;

	public void setJNIWatcherPid(int pid) throws RemoteException;

	public byte[] getAppManager() throws RemoteException;

	public void appRegistered(byte[] appInfoBuf) throws RemoteException;

	public void appUnregistered(int appKey) throws RemoteException;

	public void accountUnbind(int appKey, String account) throws RemoteException;

	public void accountBind(byte[] appInfoBuf) throws RemoteException;

	public void doNotRestartPushService() throws RemoteException;

	public void startNewPushService() throws RemoteException;

	public void setPushAppInfo(byte[] appInfoBuf) throws RemoteException;

	public void stopWatcher() throws RemoteException;

	public static abstract class Stub extends Binder implements ISvcWatcher {
		/**
		 * Must match on both ends; enforceInterface in onTransact rejects any parcel whose token
		 * differs.
		 */
		private static final String DESCRIPTOR = "com.yy.pushsvc.ISvcWatcher";

		/**
		 * Fifteen consecutive codes; reordering or inserting one shifts the rest and makes an
		 * older peer invoke the wrong method.
		 */
		static final int TRANSACTION_setPushServicePackageName = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setPushServiceAppKey = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setToken = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendPushAppManager = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_bindPushService = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setJNIWatcherPid = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getAppManager = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_appRegistered = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_appUnregistered = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_accountUnbind = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_accountBind = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_doNotRestartPushService = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_startNewPushService = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setPushAppInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_stopWatcher = IBinder.FIRST_CALL_TRANSACTION + 14;

		public Stub() {
			// Registering under DESCRIPTOR makes queryLocalInterface return this object, so
			// same-process callers skip marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local Stub when the binder lives in this process, a Proxy otherwise; null for a
		 * null binder.
		 */
		public static ISvcWatcher asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISvcWatcher) {
				return (ISvcWatcher) iin;
			}
			// Any other binder is assumed remote and wrapped; the Proxy holds it without checking
			// its descriptor, so a mismatch shows up only when a call is made.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Descriptor queries carry no interface token, so this case skips
				// enforceInterface.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setPushServicePackageName: {
				data.enforceInterface(DESCRIPTOR);
				// readString returns null when the Proxy sent a null name.
				String name = data.readString();
				this.setPushServicePackageName(name);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPushServiceAppKey: {
				data.enforceInterface(DESCRIPTOR);
				int appKey = data.readInt();
				this.setPushServiceAppKey(appKey);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setToken: {
				data.enforceInterface(DESCRIPTOR);
				String token = data.readString();
				this.setToken(token);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendPushAppManager: {
				data.enforceInterface(DESCRIPTOR);
				// createByteArray allocates a fresh array of the sent length, or returns null if
				// the sender passed null.
				byte[] appMgrBuf = data.createByteArray();
				this.sendPushAppManager(appMgrBuf);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_bindPushService: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				this.bindPushService(packageName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setJNIWatcherPid: {
				data.enforceInterface(DESCRIPTOR);
				int pid = data.readInt();
				this.setJNIWatcherPid(pid);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAppManager: {
				data.enforceInterface(DESCRIPTOR);
				// This is the only case that writes a payload: first the header from
				// writeNoException, then the array, which Proxy.getAppManager reads in that order.
				byte[] result = this.getAppManager();
				reply.writeNoException();
				reply.writeByteArray(result);
				return true;
			}
			case TRANSACTION_appRegistered: {
				data.enforceInterface(DESCRIPTOR);
				byte[] appInfoBuf = data.createByteArray();
				this.appRegistered(appInfoBuf);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_appUnregistered: {
				data.enforceInterface(DESCRIPTOR);
				int appKey = data.readInt();
				this.appUnregistered(appKey);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_accountUnbind: {
				data.enforceInterface(DESCRIPTOR);
				// appKey comes before account, the order in which the Proxy's accountUnbind writes
				// them.
				int appKey = data.readInt();
				String account = data.readString();
				this.accountUnbind(appKey, account);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_accountBind: {
				data.enforceInterface(DESCRIPTOR);
				byte[] appInfoBuf = data.createByteArray();
				this.accountBind(appInfoBuf);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_doNotRestartPushService: {
				// The no-argument cases still enforce the token, since a parcel meant for another
				// interface could carry a colliding code.
				data.enforceInterface(DESCRIPTOR);
				this.doNotRestartPushService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startNewPushService: {
				data.enforceInterface(DESCRIPTOR);
				this.startNewPushService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPushAppInfo: {
				data.enforceInterface(DESCRIPTOR);
				byte[] appInfoBuf = data.createByteArray();
				this.setPushAppInfo(appInfoBuf);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopWatcher: {
				data.enforceInterface(DESCRIPTOR);
				this.stopWatcher();
				reply.writeNoException();
				return true;
			}
			}
			// Codes outside this set fall through to Binder's default handler.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISvcWatcher {
			/**
			 * The remote watcher binder; its transact blocks until the other process replies.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void setPushServicePackageName(String name) throws RemoteException {
				// Each Proxy method takes both parcels from the pool and recycles them in finally,
				// so an exception from transact or readException does not leak them.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(name);
					// With flags 0 the call waits for the remote method to finish, and
					// readException then rethrows anything it threw, so failures appear in this
					// caller instead of being lost.
					mRemote.transact(TRANSACTION_setPushServicePackageName, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPushServiceAppKey(int appKey) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appKey);
					mRemote.transact(TRANSACTION_setPushServiceAppKey, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setToken(String token) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null token is sent as a null string and reaches setToken as null.
					data.writeString(token);
					mRemote.transact(TRANSACTION_setToken, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendPushAppManager(byte[] appMgrBuf) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The buffer is written with its length; a null buffer is sent as -1 and
					// arrives as null.
					data.writeByteArray(appMgrBuf);
					mRemote.transact(TRANSACTION_sendPushAppManager, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void bindPushService(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(TRANSACTION_bindPushService, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setJNIWatcherPid(int pid) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pid);
					mRemote.transact(TRANSACTION_setJNIWatcherPid, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] getAppManager() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getAppManager, data, reply, 0);
					// The header must be consumed before the array; reading the array first would
					// take the status word as its length.
					reply.readException();
					// Returns a new array, or null if the watcher returned null.
					return reply.createByteArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void appRegistered(byte[] appInfoBuf) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(appInfoBuf);
					mRemote.transact(TRANSACTION_appRegistered, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void appUnregistered(int appKey) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(appKey);
					mRemote.transact(TRANSACTION_appUnregistered, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void accountUnbind(int appKey, String account) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// appKey is written before account, matching the read order in the
					// TRANSACTION_accountUnbind case.
					data.writeInt(appKey);
					data.writeString(account);
					mRemote.transact(TRANSACTION_accountUnbind, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void accountBind(byte[] appInfoBuf) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// accountBind, appRegistered and setPushAppInfo share the same single-array
					// layout, so only the code tells them apart; a wrong code would pass every
					// check and run the other method.
					data.writeByteArray(appInfoBuf);
					mRemote.transact(TRANSACTION_accountBind, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void doNotRestartPushService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Carries only the token and is still synchronous, so by the time this returns
					// the watcher has finished handling it.
					mRemote.transact(TRANSACTION_doNotRestartPushService, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startNewPushService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startNewPushService, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPushAppInfo(byte[] appInfoBuf) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(appInfoBuf);
					mRemote.transact(TRANSACTION_setPushAppInfo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopWatcher() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Returns once the remote stopWatcher has run; if the watcher process is
					// already dead, transact throws RemoteException instead.
					mRemote.transact(TRANSACTION_stopWatcher, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
