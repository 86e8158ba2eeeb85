/*
 * Bridge to the native library. The constructor stores the event handler and then calls
 * nativeInit, and native code calls onEvent, which forwards the event type and bytes to that
 * handler. The other members are static native entry points for requests, setup, logging, the
 * watcher and service start and stop.
 */
package com.yy.pushsvc.jni;

import com.yy.pushsvc.util.PushLog;

public class nativeHelper {
	private INativeEventHandler eventHandler = null;
	
	public nativeHelper(INativeEventHandler handler) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "nativeHelper init");
		// The handler is stored before nativeInit, so onEvent has a target as soon as native code
		// can call it.
		eventHandler = handler;
		nativeInit();
	}
	
	public void onEvent(int eventType, byte[] binIn) {
		eventHandler.onEvent(eventType, binIn);
	}
	
	public native void nativeInit();

	public static native void test();

	public static native void setTestFlag();

	public static native int isJNIWatcherExist(int pid, byte[] watcherName);

	public static native int startJNIWatcher(byte[] pkgName, byte[] curProcName, byte[] SMFilePath, byte[] LockPath,
			int uid);

	public static native int stopJNIWatcher(int uid);

	public static native void sendRequest(int i, byte[] b);

	public static native void setup(char wAppID, byte[] str_token, byte[] str_deviceID, byte[] str_deviceModel,
			int randNo, byte[] str_net, long lUid);

	public static native void setJNILogInfo(byte[] dirPath, byte[] fileName);

	public static native void setAPIP(byte[] ip);

	public static native void startService();

	public static native void stopService();

	public static native void nativeStart();
	
	public static native void setCrashInfo(int isCrash, int curCount, byte[] errorStr);
}
