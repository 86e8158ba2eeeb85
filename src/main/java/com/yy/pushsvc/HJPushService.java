/*
 * Runs one background push connection that several client apps on the device share. It loads a
 * native library, starts a native watcher process, registers client apps through an AIDL binder
 * and relays server messages back to them. Binder calls, broadcasts and native callbacks become
 * numbered events posted through EvtHandler to the main thread. There, sendEventToService handles
 * a few of them itself and passes the rest to the current State object. App records live in
 * PushAppManager, are mirrored into PushDBHelper and are copied to a bound ISvcWatcher in another
 * package. onCreate must finish before onStartCommand's one-time setup can restore the token,
 * device info and app list and send a PushSvcInfo to native code.
 */
package com.yy.pushsvc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.PushDBHelper.PushDeviceInfo;
import com.yy.pushsvc.jni.PushNativeEventHandler;
import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.msg.InternalRegCaredAppKey;
import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.JNIPushLog;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushSvcInfo;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;
import com.yy.pushsvc.receiver.PushNetworkChangeReceiver;
import com.yy.pushsvc.receiver.PushServiceBroadcastReceiver;
import com.yy.pushsvc.sm.State;
import com.yy.pushsvc.sm.StateConnecting;
import com.yy.pushsvc.sm.StateInit;
import com.yy.pushsvc.threadtask.TaskCheckNetworkAccess;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.NetworkAccessUtil.AppNetworkAccess;
import com.yy.pushsvc.util.NetworkAccessUtil.ENetworkAccess;
import com.yy.pushsvc.util.NetworkAccessUtil.ENetworkStatus;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;
import com.yy.sdk.crashreport.CrashReport;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class HJPushService extends Service {
	/**
	 * Assigned only at the very end of onCreate's success path, so instance() returns null before
	 * that and also when the library failed to load or the start-count check made the service
	 * stop.
	 */
	static private HJPushService mInstance = null;

	private PushKeepaliveMgr mKeepaliveMgr = null;
	private Push2AppMsgSender mPush2AppSender = null;
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the service; Android constructs services on the main thread, so every event posted here runs
	 * there in posting order.
	 */
	private EvtHandler mEventHandler = new EvtHandler(this);
	private NetworkTransceiver networkTransceiver = null;

	/**
	 * Stays null until the first onStartCommand setup, so events that reach sendEventToService
	 * before then are not passed to any state; states may swap themselves in through setState.
	 */
	private State state;

	/**
	 * Maps app key to registration ticket, filled by event 200 and emptied by event 201; a
	 * TreeMap, so setTokenID walks it in ascending key order.
	 */
	private Map<Integer, byte[]> mRegisteredAppToTicketList = new TreeMap<Integer, byte[]>();
	private LinkedHashMap<Integer, TreeSet<String>> mVersionToPackageName = new LinkedHashMap<Integer, TreeSet<String>>();

	private int mCurrentMaxVersion = -1;

	/**
	 * Always the same object as this once onCreate has finished; the anonymous receiver,
	 * connection and binder classes read it, so it is null in any callback that runs before that
	 * point.
	 */
	private HJPushService mPushService = null;

	private PushAppManager mAppManager = new PushAppManager();
	/**
	 * Guards the one-time setup in onStartCommand; later starts only retry the watcher binding.
	 */
	private Boolean mInit = false;

	/**
	 * Stays -1 until startJNIWatcher returns; a positive pid is stored in the database so that the
	 * next onCreate can stop the old process first.
	 */
	private int mJNIWatcherPid = -1;

	/**
	 * The last ConnectivityManager type seen, or -1 before any; seeded from the network receiver
	 * in onCreate and read by onNetworkChanged and doAppAuthenticationRes.
	 */
	private int mLastAvailableNetworkStatus = -1;

	private static final String TAG = "HJPushService";

	/**
	 * Starts at -1; isChannelStateLogined treats the value 1 as logged in.
	 */
	private Integer mChannelState = -1;

	private PushServiceThreadPool mThreadPool = new PushServiceThreadPool();
	private Timer mTimer = new Timer();

	private PushNetworkChangeReceiver networkReceiver;

	/**
	 * Created by initRestartTimer and cancelled by doStopService; stays null when onCreate stopped
	 * before arming the alarm.
	 */
	private PendingIntent mRestartPendingIntent = null;

	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected or resetWatcher; every
	 * remote call on it is wrapped for RemoteException.
	 */
	private ISvcWatcher mWatcher = null;
	private boolean mbConnected2Watcher = false;
	/**
	 * Set true when this package hosts the watcher itself, which stops onServiceDisconnected from
	 * trying to restart a remote one.
	 */
	private boolean mIStopWatcher = false;
	private String mStopWatcherPackageName = null;
	/**
	 * Lets tryNotifyNewServiceStarted send its notice only once per service instance.
	 */
	private boolean mFirstLogin = true;
	private String mWatcherPackageName = null;
	/**
	 * A value of -1 means no watcher app has been chosen, and onServiceDisconnected then does not
	 * rebind.
	 */
	private int mWatcherAppKey = -1;

	private Push2WatcherMsgSender mPush2WatcherMsgSender = null;

	private Boolean mStopService = false;

	private boolean mShouldGetAppManagerFromWatcher = false;

	/**
	 * Becomes true only when getAppMgrFromDB found a stored app list.
	 */
	private boolean mGetAppManagerFromDB = false;

	/**
	 * Current delay in milliseconds for the next network-access check;
	 * startCheckNetworkAccessTimer doubles it and wraps it back to the initial 30 s.
	 */
	private long mCheckNetworkAccessCurrentDelay = CHECK_NETWORK_INITIAL_DELAY;
	private long mCheckNetworkAccessCurrentTimes = 1;

	private final static int mCrashTimes = 2;
	private final static int mCrashTimeLag = 300;

	/**
	 * Passed both to native startJNIWatcher and to the watcher start intent.
	 */
	private final static int mJNIWatcherRestartTimelag = 1;
	/**
	 * Period of the restart alarm in seconds, multiplied by 1000 for AlarmManager, which gives
	 * 300000 ms.
	 */
	private final static int mRestartTimerDelay = 300;////seconds
	/**
	 * checkShouldExist counts a start as a quick restart when it comes within this many seconds of
	 * the previously recorded start.
	 */
	private final static long mStartTimeLag = 60/* seconds */;
	private final static int mStartTimes = 5;

	/**
	 * Sent as the platform field of the PushSvcInfo that onStartCommand passes to native code.
	 */
	private static byte PLATFORM_ID_ANDROID = 0;

	/**
	 * Bit masks tested against msgType of messages whose appKey is 0; the simple-message bit is
	 * checked first, so a type with both bits set is handled as a simple notification.
	 */
	private static int BROADCAST_MSG_SIMPLE_MSG_CMD_MASK = 0x01;
	private static int BROADCAST_MSG_OPEN_URL_CMD_MASK = 0x02;

	/**
	 * Initial delay of 30000 ms; with a multiple of 2 and a cap of 5 steps, the checks run 30, 60,
	 * 120, 240 and 480 seconds apart, then the cycle starts again.
	 */
	static private final long CHECK_NETWORK_INITIAL_DELAY = (30 * 1000);
	static private final int MAX_TIMELAG_INCREMENT_TIMES = 5;
	static private final int TIMELAG_INCREMENT_MULTIPLE = 2;

	/**
	 * Created in onCreate before the native library is loaded, so the start-count check and
	 * doStopService can use it even when loading fails.
	 */
	private PushDBHelper mDbHelper = null;
	private String tokenID;

	/**
	 * Together with tokenID these are set all at once or cleared all at once by setDeviceInfo and
	 * resetDeviceInfo; only onStartCommand fills them alone, when it builds fresh values.
	 */
	private byte[] mDeviceID = null;
	private byte[] mMac = null;
	private int mAppKey;

	private boolean mServiceStarted = false; 

	/**
	 * True only after System.loadLibrary succeeded; onDestroy and doStopService check it before
	 * any native call, which would otherwise throw UnsatisfiedLinkError.
	 */
	private boolean mLoadLibrary = false;
	/**
	 * Set when the library fails three times or checkShouldExist asks to stop; onStartCommand then
	 * returns START_NOT_STICKY without initialising.
	 */
	private boolean mShouldExist = false;

	public static HJPushService instance() {
		return mInstance;
	}

	/**
	 * Sends this service's view of the world to the watcher: package name, app key, token, app
	 * list, bind request and JNI watcher pid. It then pulls the watcher's app list back, which
	 * replaces and persists the local one. Any RemoteException skips every later call in the
	 * sequence.
	 */
	private ServiceConnection mConn2Watcher = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.mConn2Watcher.onServiceConnected "
							+ name.flattenToString());
			mWatcher = ISvcWatcher.Stub.asInterface(service);
			mbConnected2Watcher = true;
			mIStopWatcher = false;
			mWatcherPackageName = name.getPackageName();
			try {
				mWatcher.setPushServicePackageName(mPushService
						.getPackageName());
				mWatcher.setPushServiceAppKey(AppPackageUtil
						.getAppKey(mPushService));
				mWatcher.setToken(tokenID);
				mAppManager.printAppInfoToLog();
				mWatcher.sendPushAppManager(mAppManager.marshall());
				mWatcher.bindPushService(mPushService.getPackageName());
				mWatcher.setJNIWatcherPid(mJNIWatcherPid);

				// The list returned by the watcher overwrites the one just sent, and setAppManager
				// persists it and hands it to both message senders; a null reply keeps the local
				// list.
				byte[] tmpMarshalBuf = mWatcher.getAppManager();
				if (tmpMarshalBuf != null) {
					mAppManager.unmarshall(tmpMarshalBuf);
					setAppManager(mAppManager);
					mAppManager.printAppInfoToLog();
				}
			} catch (RemoteException e) {
				PushLog.inst().log(PushLog.ELogLevel.WARN,
						"HJPushService.onServiceConnected failed: "
								+ StringUtil.exception2String(e));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mbConnected2Watcher = false;
			mWatcher = null;
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.mConn2Watcher.onServiceDisconnected "
									+ name.flattenToString()
									+ " mIStopWatcher=" + mIStopWatcher
									+ ", mWatcherPackageName="
									+ mWatcherPackageName
									+ ", package exist="
									+ AppPackageUtil.isPackageExist(
											mPushService, mWatcherPackageName)
									+ ", mWatcherAppKey=" + mWatcherAppKey);
			if (mIStopWatcher == false
					&& mWatcherPackageName != null
					&& AppPackageUtil.isPackageExist(mPushService,
							mWatcherPackageName) && mWatcherAppKey != -1) {
				if (startAndBindWatcher(mWatcherAppKey) == false) {
					// The retry thread uses copies because the mWatcherPackageName field is
					// cleared at the end of this method, after the thread is started.
					final boolean IStopWatcher = mIStopWatcher;
					final String watcherPkgName = mWatcherPackageName;
					final int watcherAppKey = mWatcherAppKey;
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Up to five attempts, sleeping i*10 ms before each, so the waits are
							// 0, 10, 20, 30 and 40 ms; the loop stops at the first successful
							// start and bind.
							for (int i = 0; i < 5; i++) {
								try {
									Thread.sleep(i * 10);
									if (IStopWatcher == false
											&& watcherPkgName != null
											&& AppPackageUtil.isPackageExist(
													getApplicationContext(),
													watcherPkgName)
											&& watcherAppKey != -1) {
										if (startAndBindWatcher(watcherAppKey) == true) {
											break;
										}
									}
								} catch (InterruptedException e) {
									PushLog.inst()
											.log(PushLog.ELogLevel.WARN,
													"JPushService.mConn2Watcher.onServiceDisconnected thread failed: "
															+ StringUtil
																	.exception2String(e));
								}
							}
						}
					};
					Thread thread = new Thread(runnable);
					thread.start();
				}
			}
			mWatcherPackageName = null;
		}
	};

	/**
	 * The AIDL interface that client apps call; its methods run on binder threads, not the main
	 * thread, and share the service's fields with it.
	 */
	private final IPushSvc.Stub mBinder = new IPushSvc.Stub() {

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			boolean res = false;
			try {
				res = super.onTransact(code, data, reply, flags);
			} catch (RuntimeException e) {
				Log.w("HJPushService", "IPushSvc.Stub.onTransact(code="
						+ code + ", flags=" + flags
						+ ") Unexpected remote exception=" + e.getMessage());
				throw e;
			}
			return res;
		}

		@Override
		public int getRemoteServiceVersion() throws RemoteException {
			return serviceGetVersion();
		}

		@Override
		public String getPackageName() throws RemoteException {
			return AppPackageUtil.getMyServicePackageName(mInstance);
		}

		// For an app already registered, only the ticket map is updated, and that happens directly
		// on this binder thread. Otherwise a new record is built with isRegistered false and
		// stored in memory and in the database. Event 200 is then posted, and registration
		// finishes later in doAppAuthenticationRes, which sets the flag once the server replies.
		@Override
		public void doAppAuthentication(int appKey, byte[] ticket,
				String packageName, int version, boolean useNewVersion,
				byte[] appNetworkAccess, String logoPath,
				String notificationStartActivityPackageName,
				String notificationStartActivityClassName)
				throws RemoteException {
			PushAppInfo appInfo = mAppManager.getApp(appKey);
			if (appInfo != null && appInfo.getIsRegistered() == true) {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService IPushSvc.Stub.doAppAuthentication already registered appKey="
										+ appKey);
				onAppRegister(appKey, ticket);
			} else {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService IPushSvc.Stub.doAppAuthentication do register appKey="
										+ appKey);
				PushAppInfo appInfo1 = new PushAppInfo();
				appInfo1.setAppKey(appKey);
				appInfo1.setRegisterTicket(ticket);
				appInfo1.setPackageName(packageName);
				appInfo1.setVersion(version);
				appInfo1.setIsRegistered(false);
				appInfo1.setUseNewVersion(useNewVersion);
				if (logoPath != null) {
					appInfo1.setLogoPath(logoPath);
				}
				// The notification activity is stored only when both the package and the class are
				// given; a single value is ignored.
				if (notificationStartActivityPackageName != null
						&& notificationStartActivityClassName != null) {
					appInfo1.setNotificationStartActivityPackageName(notificationStartActivityPackageName);
					appInfo1.setNotificationStartActivityClassName(notificationStartActivityClassName);
				}
				// Network access arrives as marshalled bytes and is kept only when present;
				// otherwise the record keeps whatever default PushAppInfo has.
				if (appNetworkAccess != null) {
					AppNetworkAccess tmp = new AppNetworkAccess();
					tmp.unmarshall(appNetworkAccess);
					appInfo1.setNetworkAccess(tmp);
				}
				
				// The database row is updated when one already exists for the key and inserted
				// otherwise, so registering again never creates a second row.
				mAppManager.setApp(appInfo1);
				if(mDbHelper.getAppInfoFromDB(appKey) != null ){
					mDbHelper.updateAppInfoInDB(appInfo1);
				}else{
					mDbHelper.insertAppInfoIntoDB(appInfo1);
				}
				
				doAppRegister(appKey, ticket);
			}
		}

		@Override
		public void setReceivers(int appKey, List<ComponentName> receivers)
				throws RemoteException {
			PushLog.inst().log(
					PushLog.ELogLevel.INFO,
					"HJPushService setReceivers appkey=" + appKey
							+ ", receivers.size="
							+ (receivers == null ? 0 : receivers.size()));
			if (receivers == null || receivers.size() == 0) {
				return;
			}
			if (mAppManager != null) {
				PushAppInfo appInfo = mAppManager.getApp(appKey);
				if (appInfo != null) {
					String log = "";
					for (ComponentName cptName : receivers) {
						log = log + cptName.toString() + " ";
					}
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService setReceivers receivers: " + log);
					appInfo.setAppReceivers(receivers);
				} else {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService setReceivers no app info");
				}
			} else {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService setReceivers no app manager");
			}
		}

		@Override
		public void setAppMgr(byte[] appMgrBuf) throws RemoteException {
			PushAppManager appMgr = new PushAppManager();
			appMgr.unmarshall(appMgrBuf);
			setAppManager(appMgr);
			mDbHelper.saveAppMgrToDB(appMgr);
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.setAppMgr in PushService setAppMgr");
			appMgr.printAppInfoToLog();
		}

		// Adds state flag 2 (1L << 1) to the stored message, the same flag onAppReceivedMsg uses;
		// msgOpened and onClickNotification use flag 4 (1L << 2).
		public void msgReceived(long msgID) throws RemoteException {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.msgReceived.");
			mDbHelper.addMsgState(msgID, 1L << 1);
		}

		public void msgOpened(long msgID) throws RemoteException {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.msgOpened.");
			mDbHelper.addMsgState(msgID, 1L << 2);
		}

		public void appBind(int appID, String account, byte[] ticket)
				throws RemoteException{
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.appBind");
			doAccountBind(appID, account, ticket);
		}

		public void appUnbind(int appID, String account, byte[] ticket)
				throws RemoteException{
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.appUnbind");
			doAccountUnbind(appID, account, ticket);
		}

		@Override
		public String getClassName() throws RemoteException {
			return AppPackageUtil.getMyServicePackageName(mInstance);
		}

		@Override
		public void stopServiceAndDeregister(int appKey) throws RemoteException {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService IPushSvc.Stub.stopService appKey=" + appKey);
			if (mAppManager == null) {
				PushLog.inst().log(PushLog.ELogLevel.WARN,
						"HJPushService IPushSvc.Stub.stopService no app mgr");
				return;
			}
			PushAppInfo appInfo = mAppManager.getApp(appKey);
			if(appInfo != null){
				if (appInfo.getIsRegistered() == true) {
					// appUnbind here is this binder's own method, so it runs doAccountUnbind
					// before the watcher is told.
					if (mWatcher != null) {
						if (appInfo.getIsBinded() == true) {
							appUnbind(appInfo.getAppKey(),
									appInfo.getAccount(),
									appInfo.getBindTicket());
							mWatcher.accountUnbind(appInfo.getAppKey(),
									appInfo.getAccount());
						}
						if (appInfo.getIsRegistered() == true) {
							doAppDeregister(appInfo.getAppKey());
							mWatcher.appUnregistered(appInfo.getAppKey());
						}
						mWatcher.appUnregistered(appInfo.getAppKey());
						mDbHelper.removeAppInfoFromDB(appInfo.getAppKey());
						mAppManager.removeApp(appInfo.getAppKey());
					}
					if(AppPackageUtil.getAppKey(mPushService) == appKey){
						doStopService();
					}
				}
				else {
					PushLog.inst().log(PushLog.ELogLevel.WARN,
							"IPushSvc.Stub.stopService app not registered");
				}
			}else{
				PushLog.inst().log(PushLog.ELogLevel.WARN, 
						"HJPushService IPushSvc.Stub.stopService appInfo="
								+ appInfo
								+ ", my app key="
								+ AppPackageUtil
										.getAppKey(mPushService)
								+ ", app's app key=" + appKey);
			}

		}

		@Override
		public void test() throws RemoteException {
			boolean test = false;
			new String(test?(new String("abc").getBytes()):null);
		}

		@Override
		public String getToken() throws RemoteException {
			return tokenID;
		}

	};
	
	byte[] getBytes(int data)  {  
        byte[] buf = new byte[3];  
        for(int i = 0; i < buf.length; i++) buf[i] = (byte) i;  
  
        return buf; 
   

    } 

	@Override
	public void onCreate() {
		// Crash reporting is enabled unless the manifest meta-data HJPushTest is true.
		if (getTestFlagFromMainfest() == false) {
			Log.i(TAG, "HJPushService.onCreate use crash report");
			CrashReport.init(this, TAG, "official");
			CrashReport.setAppVersion(String.valueOf(CommonHelper.getVersion()));
			CrashReport
					.setCrashCallback(new CrashReport.CrashCallback() {

						@Override
						public void crashCallback(boolean isJavaCrash,
								String crashInfo) {
							PushLog.inst()
									.log(PushLog.ELogLevel.INFO,
											"PushService.onCreate error crash="
													+ (isJavaCrash ? "java"
															: "native")
													+ ": " + crashInfo);
							PushFileHelper
									.instance()
									.setCrashTimeToCrashInfo(
											isJavaCrash ? "NATIVE" : "JAVA");
						}
					});
		} else {
			Log.i(TAG, "HJPushService.onCreate do not use crash report");
		}

		ConfigLoader.loadConfig();

		PushFileHelper.instance().init(this);
		PushFileHelper.instance().setPushStartTimeToCrashInfo();

		initLog();

		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.onCreate packageName="
						+ AppPackageUtil.getMyServicePackageName(this)
						+ ", className="
						+ AppPackageUtil.getMyServiceClassName(this)
						+ ", version=" + String.valueOf(getClass()));

		PushConfig.getPushConfig().setContext(getApplicationContext());
		mAppKey = AppPackageUtil.getAppKey(getApplicationContext());

		mDbHelper = new PushDBHelper(this);
		// Tries System.loadLibrary up to three times; after the third UnsatisfiedLinkError
		// onCreate returns with mShouldExist set and registers nothing.
		for (int i = 0; i < 3; i++) {
			try {
				System.loadLibrary("hjpushsvc");
				mLoadLibrary = true;
			} catch (UnsatisfiedLinkError e) {
				PushLog.inst()
						.log(PushLog.ELogLevel.ERROR,
								"HJPushService.onCreate load lib error at create:"
										+ e.getMessage());
				if (2 == i) {
					mShouldExist = true;
					return;
				}
				continue;
			}
			break;
		}
		// Too many quick restarts in a row stop the service here, before the alarm, receivers or
		// native watcher are set up.
		if (checkShouldExist()) {
			mShouldExist = true;
			doStopService();
		}
		else{
		initRestartTimer();
		
		printAppListToLog();
		
		nativeHelper.setJNILogInfo(CommonHelper.getJNILogName().getBytes(), PushFileHelper.instance().getPushLogDir().getBytes());
		nativeHelper.setCrashInfo(300, 2, PushFileHelper
				.instance().getCrashInfoFilePath().getBytes());

		// Any native watcher left by an earlier process is stopped by its stored pid before a new
		// one starts, so two do not run side by side.
		int oldJNIWatcherPid = mDbHelper.getJNIWatcherPidFromDB();
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.onCreate JNIWatcher get pid from db, old jniwatcher pid="
						+ oldJNIWatcherPid);
		if (oldJNIWatcherPid > 0) {
			nativeHelper.stopJNIWatcher(oldJNIWatcherPid);
		}
		try {
			// Only a positive pid counts as a started watcher and is written to the database;
			// failures are logged and reported as feedback.
			mJNIWatcherPid = nativeHelper.startJNIWatcher(
					getPackageName().getBytes(), getClass().getName()
					.getBytes(), AppPackageUtil.getCurrentProcessName(
							this).getBytes(),
					CommonHelper.getJNIWatcherName().getBytes(),
					mJNIWatcherRestartTimelag);
			if (mJNIWatcherPid > 0) {
				mDbHelper.saveJNIWatcherPidToDB(mJNIWatcherPid);
			}
		} catch (Exception e) {
			PushLog.inst()
			.log(PushLog.ELogLevel.WARN,
					"HJPushService.onCreate start jni watcher failed: "
							+ StringUtil.exception2String(e));
			CrashReport.submitFeedback("HJPushService.onCreate start jni watcher failed: "
					+StringUtil.exception2String(e));
		}

		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.onCreate isJNIWatcherExist="
						+ nativeHelper.isJNIWatcherExist(
								mJNIWatcherPid,
								CommonHelper.getJNIWatcherName().getBytes())+"");
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.onCreate push service class name=" + getClass().getName() + ", process name=" +
						AppPackageUtil.getCurrentProcessName(this));
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.onCreate jni watcher pid=" + mJNIWatcherPid);

		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.onCreate load lib success");
		// The transceiver's nativeHelper sends native events to a PushNativeEventHandler bound to
		// this service.
		networkTransceiver = new NetworkTransceiver(new nativeHelper(
				new PushNativeEventHandler(this)));
		setKeepaliveMgr(new PushKeepaliveMgr(this));
		getKeepaliveMgr().onStartCommand();

		mAppManager.setContext(this);

		setPush2AppSender(new Push2AppMsgSender(this, mAppManager));
		mPush2WatcherMsgSender = new Push2WatcherMsgSender(this, mAppManager);

		// Register a broadcast receiver to monitor the network status change.
		networkReceiver = new PushNetworkChangeReceiver(this);
		// Seeding the last network type keeps the first connectivity broadcast for the same
		// network from being treated as a change.
		mLastAvailableNetworkStatus = networkReceiver.getNetworkType();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);

		// ACTION_PACKAGE_REMOVED intents carry a package: URI, so the filter must name the
		// "package" data scheme or it never matches.
		IntentFilter filterPkgRemoved = new IntentFilter();   
		filterPkgRemoved.addAction(Intent.ACTION_PACKAGE_REMOVED);   
		filterPkgRemoved.addDataScheme("package");  
		registerReceiver(mSysReceiver, filterPkgRemoved);

		// The action is the service prefix plus this app's key, so each hosting app's service
		// receives only broadcasts addressed to it.
		IntentFilter svcFilter = new IntentFilter();
		svcFilter.addAction(CommonHelper.getPushServiceActionPrefix()
				+ AppPackageUtil.getAppKey(this));
		mSvcBroadcastReceiver.setPushService(this);
		registerReceiver(mSvcBroadcastReceiver, svcFilter);
		
		// Published last, so instance() never returns a service whose receivers and senders are
		// not yet set up.
		mInstance = this;
		mPushService = this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.onBind app name=" + intent.getPackage());
		return mBinder;
	}

	/**
	 * When the unbinding intent carries AppID, event 201 removes that app's ticket on the main
	 * thread and forwards the event to the state; a missing value reads as 0.
	 */
	public boolean onUnbind(Intent intent) {
		if ((intent != null) && (intent.hasExtra("AppID"))) {
			sendEventToServiceOnMainThread(201,
					intent.getIntExtra("AppID", 0));
		}
		PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService.onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Does the one-time setup on the first start that gets here: server address mode, native
	 * start, watcher identity, device info, app list, watcher binding, then the PushSvcInfo
	 * request and the initial state. Later starts only retry the watcher binding and log who
	 * started the service.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.onStartCommand package name "
						+ getApplicationContext().getPackageName());
		if (intent == null) {
			PushLog.inst().log(
					PushLog.ELogLevel.INFO,
					"HJPushService.onStartCommand my package name="
							+ getPackageName() + ", intent=null");
		} else {
			String creatorName = intent.getStringExtra("AppPackageName");
			PushLog.inst().log(
					PushLog.ELogLevel.INFO,
					"HJPushService.onStartCommand my package name="
							+ getPackageName() + ", creator package name="
							+ creatorName);
		}
		
		// The early return is the only path that answers START_NOT_STICKY, so the system does not
		// recreate a service that chose to stop.
		if(mShouldExist) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onStartCommand should exit");
			return START_NOT_STICKY;
		}
		
		synchronized (mInit) {
			if (mInit == false) {
				mInit = true;

				// A valid configured IP wins and saves the test flag as false. Otherwise the
				// intent's TestFlag or the stored flag turns on native test mode and saves true.
				// For example, intent false with stored true selects test mode again, so the
				// stored flag stays on until a run with a configured IP.
				boolean bHasConfigIP = false;
				String ip = ConfigLoader.getApIp();
				if (ip != null && StringUtil.isIp(ip)) {
					bHasConfigIP = true;
				}
				boolean bTest = false;
				if (intent != null) {
					bTest = intent.getBooleanExtra("TestFlag", false);
				}
				if (bTest == false) {
					bTest = mDbHelper.getTestFlagFromDB();
				}

				if (bHasConfigIP == true) {
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.onStartCommand has config ip");
					nativeHelper.setAPIP(ip.getBytes());
					CommonHelper.setTestFlag();
					mDbHelper.saveTestFlagToDB(false);
				} else if (bTest == true) {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand has test flag");
					nativeHelper.setTestFlag();
					CommonHelper.setTestFlag();
					mDbHelper.saveTestFlagToDB(true);
				} else {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand use normal ip");
					mDbHelper.saveTestFlagToDB(false);
				}

				nativeHelper.nativeStart();

				// Watcher package and key are taken from the intent only when StarterIdenfication
				// equals the watcher identification; other starters cannot set them.
				if (intent != null) {
					if (intent.hasExtra("StarterIdenfication")) {
						String starterString = intent
								.getStringExtra("StarterIdenfication");
						PushLog.inst()
								.log(PushLog.ELogLevel.INFO,
										"HJPushService.onStartCommand starter is "
												+ starterString);
						if (starterString.equals(CommonHelper
								.getWatcherIdentication())) {
							PushLog.inst()
									.log(PushLog.ELogLevel.INFO,
											"HJPushService.onStartCommand starter is service watcher");
							if (intent.hasExtra("AppPackageName")) {
								mWatcherPackageName = intent
										.getStringExtra("AppPackageName");
								PushLog.inst().log(
										PushLog.ELogLevel.INFO,
										"HJPushService.onStartCommand starter watcher pkg name="
												+ mWatcherPackageName);
							}
							if (intent.hasExtra("AppID")) {
								mWatcherAppKey = intent.getIntExtra("AppID", -1);
								PushLog.inst().log(
										PushLog.ELogLevel.INFO,
										"HJPushService.onStartCommand starter watcher app key="
												+ mWatcherAppKey);
							}
						}
					}

				}

				// Token, DeviceID and Mac are used from the intent only when all three are present
				// and non-null, and they are then saved. Otherwise the database copy is used, and
				// if it is missing or partial all three are cleared, so a partial set is never
				// kept.
				if (intent != null && intent.hasExtra("token")
						&& intent.hasExtra("DeviceID")
						&& intent.hasExtra("Mac")
						&& setDeviceInfo(intent.getStringExtra("token"),
								intent.getByteArrayExtra("DeviceID"),
								intent.getByteArrayExtra("Mac")) == true) {
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.onStartCommand get token/device id/mac from watcher");
					mDbHelper
							.savePushDeviceInfo(new PushDeviceInfo(
									tokenID, mDeviceID, mMac));
				} else {
					PushDeviceInfo deviceInfo = mDbHelper
							.getPushDeviceInfo();
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.onStartCommand get token/device id/mac from db");
					// setDeviceInfo returns false on any null field and then leaves the previous
					// values untouched, so resetDeviceInfo clears whatever was there.
					if (deviceInfo == null
							|| setDeviceInfo(deviceInfo.mToken,
									deviceInfo.mDeviceID, deviceInfo.mMac) == false) {
						PushLog.inst()
								.log(PushLog.ELogLevel.INFO,
										"HJPushService.onStartCommand get token/device id/mac from db failed, reset");
						resetDeviceInfo();
					}
				}
				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.onStartCommand token test: test flag="
								+ CommonHelper.getTestFlag() + ", token="
								+ tokenID);
				// The token's test or normal kind must match the current mode; for example a token
				// "8abc" while the test flag is off clears the device info, which forces a fresh
				// token below.
				if (tokenID != null
						&& isTestToken(tokenID.getBytes()) != CommonHelper.getTestFlag()) {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand token reset");
					resetDeviceInfo();
				} else {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand token not reset");
				}

				// App list source in priority order: a non-null list in the intent, then the
				// database; when neither provides one, the list is flagged to come from the
				// watcher.
				if (intent != null
						&& intent.hasExtra("com.yy.pushsvc.PushAppManager")) {
					byte[] appMgrBuf = intent
							.getByteArrayExtra("com.yy.pushsvc.PushAppManager");
					if (appMgrBuf != null) {
						PushLog.inst().log(PushLog.ELogLevel.INFO,
								"HJPushService.onStartCommand has appMgr");
						PushAppManager appMgr = new PushAppManager();
						appMgr.unmarshall(appMgrBuf);
						appMgr.printAppInfoToLog();
						setAppManager(appMgr);
						mShouldGetAppManagerFromWatcher = false;
					} else {
						PushLog.inst()
								.log(PushLog.ELogLevel.INFO,
										"HJPushService.onStartCommand has appMgr == null, should get appMgr from db");
						getAppMgrFromDB();
						setAppManager(mAppManager);
						mAppManager.printAppInfoToLog();
						if (mGetAppManagerFromDB == false) {
							mShouldGetAppManagerFromWatcher = true;
						}
					}
				} else {
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.onStartCommand has no appMgr, should get appMgr from db");
					getAppMgrFromDB();
					setAppManager(mAppManager);
					mAppManager.printAppInfoToLog();
					if (mGetAppManagerFromDB == false) {
						mShouldGetAppManagerFromWatcher = true;
					}
				}

				// Runs after the app list is loaded because watcherInit chooses a watcher app from
				// that list.
				doWatcherInitWithRetry();

				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.onStartCommand my deviceid is "
								+ (mDeviceID == null ? "null" : new String(
										mDeviceID)));
				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"my maxbroad is "
								+ PushConfig.getPushConfig()
										.getMaxBroadId());
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.onStartCommand my token is " + tokenID);
				// Describes this device and service to native code; the app key list holds only
				// this package's own key.
				PushSvcInfo pushInfo = new PushSvcInfo();
				pushInfo.mPlatformID = PLATFORM_ID_ANDROID;
				pushInfo.mDeviceModel = getModel().getBytes();
				pushInfo.mCliVer = serviceGetVersion();
				pushInfo.mLocalmaxbroadid = PushConfig.getPushConfig()
						.getMaxBroadId();
				pushInfo.mAppKeys.add(AppPackageUtil.getAppKey(this));
				pushInfo.mBrand = Build.BRAND;
				pushInfo.mModel = Build.MODEL;
				pushInfo.mAndroidSDKVersion = Build.VERSION.SDK;
				pushInfo.mSystemVersion = Build.VERSION.RELEASE;
				// With complete device info the stored token is sent. Otherwise the token is
				// empty, the device id and MAC are read from the phone, and those values are kept
				// in mDeviceID and mMac for later requests.
				if (isDeviceInfoComplete() == true) {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand get push device info from app");
					pushInfo.mTokenID = tokenID.getBytes();
					pushInfo.mDeviceID = mDeviceID;
					pushInfo.mMac = mMac;
				} else {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand get push device info from server");
					pushInfo.mTokenID = "".getBytes();
					pushInfo.mDeviceID = getDeviceIDFromMobile().getBytes();
					pushInfo.mMac = getMac();
					mDeviceID = pushInfo.mDeviceID;
					mMac = pushInfo.mMac;
				}
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.onStartCommand mDeviceID=" + new String(mDeviceID) 
						+ ", mMac=" + new String(mMac));
				nativeHelper.sendRequest(pushInfo.getType(),
						pushInfo.marshall());
				// The request is queued before native start, and the connection starts only when a
				// network is available at this moment.
				if (networkReceiver.isNetworkAvailable()) {
					nativeHelper.startService();
				}
				// Without a token the service begins in StateInit with an empty token; with one it
				// goes straight to StateConnecting.
				if (tokenID == null) {
					tokenID = "";
					this.state = new StateInit();
				} else {
					this.state = new StateConnecting();
				}
				PushConfig.getPushConfig().setDeviceID(
						mDeviceID);
			} else {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.onStartCommand already init");
				doWatcherInitWithRetry();
			}
		}

		if (intent != null && intent.hasExtra("AppPackageName")) {
			String starterPkgName = intent.getStringExtra("AppPackageName");
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand push service starter pkgName is "
									+ starterPkgName);
		}
		if (intent != null && intent.hasExtra("StarterIdenfication")) {
			String identifaction = intent
					.getStringExtra("StarterIdenfication");
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.onStartCommand push service starter is "
									+ identifaction);
		} else {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onStartCommand push service starter is system");
		}

		// START_STICKY asks the system to recreate the service after it is killed, which with the
		// restart alarm keeps it running.
		return START_STICKY;
	}

	@Override
	public void onLowMemory() {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "onTrimMemory level=" + level);
		super.onTrimMemory(level);
	}

	@Override
	public void onRebind(Intent intent) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "onTaskRemoved " + rootIntent.toString());
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * The pool is shut down first so no new tasks start. Keepalive and native code are stopped
	 * only when the library loaded, and the network receiver is unregistered. The method then
	 * waits in one-second steps until all pool tasks end, and System.exit finally ends the whole
	 * process, native threads included.
	 */
	public void onDestroy() {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.onDestroy service on destroy");
		PushFileHelper.instance().setNormalExitTimeToCrashInfo();

		// 关闭线程池
		mThreadPool.shutdown();

		// Native calls are made only when the library loaded; otherwise they would throw
		// UnsatisfiedLinkError.
		if (mLoadLibrary) {
			if (getKeepaliveMgr() != null) {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.onDestroy begin destroy keepalive manager");
				getKeepaliveMgr().onDestroy();
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.onDestroy end destroy keepalive manager");
			}
		}
		try {
			if (mLoadLibrary) {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.onDestroy begin stop service");
				nativeHelper.stopService();
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.onDestroy end stop service");
			}
		} catch (UnsatisfiedLinkError e) {
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.onDestroy nativeHelper lib error at destory");
		}

		if (networkReceiver != null) {
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.onDestroy begin unregister receiver");
			unregisterReceiver(networkReceiver);
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onDestroy end unregister receiver");
		}

		while (!mThreadPool.awaitTermination(1, TimeUnit.SECONDS)) {
			PushLog.inst().log(PushLog.ELogLevel.DEBUG,
					"HJPushService.onDestroy wait for thread pool to exit");

		}
		super.onDestroy();
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.onDestroy service destroy ok");

		System.exit(0);
	}

	/**
	 * Swaps in a new app list, saves it to the database and hands it to both senders when they
	 * exist; a null list is ignored.
	 */
	public void setAppManager(PushAppManager appMgr) {
		if (appMgr != null) {
			mAppManager = appMgr;
			mDbHelper.saveAppMgrToDB(appMgr);
			mAppManager.setContext(this);
			if(mPush2AppSender != null)
				mPush2AppSender.setAppManager(mAppManager);
			if(mPush2WatcherMsgSender != null)
				mPush2WatcherMsgSender.setAppManager(mAppManager);
		}
	}
	
	/**
	 * Same as setAppManager but skips the database write, for lists that were just read from the
	 * database.
	 */
	public void setAppManagerInMem(PushAppManager appMgr) {
		if (appMgr != null) {
			mAppManager = appMgr;
			mAppManager.setContext(this);
			if(mPush2AppSender != null)
				mPush2AppSender.setAppManager(mAppManager);
			if(mPush2WatcherMsgSender != null)
				mPush2WatcherMsgSender.setAppManager(mAppManager);
		}
	}

	public PushKeepaliveMgr getKeepaliveMgr() {
		return mKeepaliveMgr;
	}

	public void setKeepaliveMgr(PushKeepaliveMgr mKeepaliveMgr) {
		this.mKeepaliveMgr = mKeepaliveMgr;
	}

	public Push2AppMsgSender getPush2AppSender() {
		return mPush2AppSender;
	}

	public void setPush2AppSender(Push2AppMsgSender push2AppSender) {
		this.mPush2AppSender = push2AppSender;
		if (mPush2AppSender != null) {
			mPush2AppSender.setAppManager(mAppManager);
		}
	}

	/**
	 * Falls back to the persisted token when none is in memory; the result can still be null, and
	 * callers must handle that.
	 */
	public String getTokenID() {
		if (tokenID == null) {
			// get a token from persistence
			tokenID = mDbHelper.getTokenIDFromPersistence();
		}

		PushLog.inst()
				.log(PushLog.ELogLevel.INFO,
						"HJPushService.getTokenID retrieved token = "
								+ tokenID
								+ ". if it is null then we will try to acquire one from push server.");

		return this.tokenID;
	}

	public void setToken(String token) {
		this.tokenID = token;
	}

	// saves the new tokenID if it changed.
	public void setTokenID(String newTokenID) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.setTokenID in set token");
		if (newTokenID == null && tokenID == null) {
			return;
		}
		PushLog.inst()
				.log(PushLog.ELogLevel.INFO,
						"HJPushService.setTokenID in set token check new token "
								+ (newTokenID != null));
		if (newTokenID != null && newTokenID.equals(tokenID)) {
			return;
		}
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.setTokenID in set token save token");
		if (mDbHelper.saveTokenIDToPersistence(newTokenID)) {
			this.tokenID = newTokenID;
		} else {
			return;
		}

		// Writes one log line per registered app key, in ascending key order.
		for (Entry<Integer, byte[]> entry : mRegisteredAppToTicketList
				.entrySet()) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.setTokenID in set token dispatch token to app:" 
							+ entry.getKey());
		}
	}

	public void appBindRes(int appID, String account, int resCode) {
		mPush2AppSender.sendAppBindRes(appID, account, resCode);
	}

	public void appUnbindRes(int appID, String account, int resCode) {
		mPush2AppSender.sendAppUnbindRes(appID, account, resCode);
	}

	/**
	 * Handles the server's reply to an app registration. Code 200 sends the token to the app,
	 * marks it registered in memory and the database, and informs the watcher. It then either
	 * hands the service over to a newer copy in that app's package or makes sure a watcher is
	 * bound. Any other code reports the failure, stops this service when the failing app is
	 * itself, and drops the app from memory and the database.
	 */
	public void doAppAuthenticationRes(int appID, int resCode) {
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.doAppAuthenticationRes appID=" + appID
						+ ", resCode=" + resCode);
		PushAppInfo appInfo = mAppManager.getApp(appID);
		if (appInfo != null) {
			if (resCode == 200) {
				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.doAppAuthenticationRes has appID="
								+ appID);
				// The token goes to the app before the app's registered flag is set and saved.
				sendToken2App(appID);

				appInfo.setIsRegistered(true);
				mDbHelper.updateAppInfoInDB(appInfo);
				mAppManager.setApp(appInfo);
				if (mWatcher != null) {
					try {
						mWatcher.appRegistered(appInfo.marshall());
					} catch (RemoteException e) {
						PushLog.inst()
								.log(PushLog.ELogLevel.WARN,
										"HJPushService.doAppAuthenticationRes mWatcher.appRegistered failed: "
												+ StringUtil
														.exception2String(e));
					}
				}

				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.doAppAuthenticationRes new app version="
								+ appInfo.getVersion() + ", my version="
								+ CommonHelper.getVersion());
				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.doAppAuthenticationRes new app network access="
								+ appInfo.getNetworkAccess()
								+ ", current network="
								+ NetworkAccessUtil.getNetworkStatus(mPushService));

				// Maps the last seen ConnectivityManager type to ENetworkStatus; -1 or any other
				// type counts as UNAVAILABLE.
				ENetworkStatus lastNetworkStatus = ENetworkStatus.MOBILE;
				if(mLastAvailableNetworkStatus == ConnectivityManager.TYPE_WIFI)
					lastNetworkStatus = ENetworkStatus.WIFI;
				else if(mLastAvailableNetworkStatus == ConnectivityManager.TYPE_MOBILE)
					lastNetworkStatus = ENetworkStatus.MOBILE;
				else
					lastNetworkStatus = ENetworkStatus.UNAVAILABLE;
				
				// Hand-over needs all of the following: another package, an app that opted into
				// the new version, a version above ours and network access allowed on the last
				// network type. For example, ours 5, app 6, opted in and Wi-Fi allowed leads to a
				// hand-over.
				if (getApplication().getPackageName().compareTo(
						appInfo.getPackageName()) != 0
						&& appInfo.getUseNewVersion()
						&& appInfo.getVersion() > CommonHelper.getVersion()
						&& NetworkAccessUtil
								.isAppAbleToAccessNetwork(
										mPushService,
										appInfo.getNetworkAccess(), lastNetworkStatus) == ENetworkAccess.ACCESS) {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.doAppAuthenticationRes use new version");
					mAppManager.printAppInfoToLog();
					if (mPush2AppSender != null) {
						if (mWatcher != null) {
							// The watcher is told not to restart this service before it stops
							// itself for the newer copy.
							try {
								mWatcher.doNotRestartPushService();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(appInfo
								.getPackageName(), HJPushService.class.getName()));
						intent.putExtra("StarterIdenfication",
								CommonHelper.getServiceIdentication());
						intent.putExtra("com.yy.pushsvc.PushAppManager",
								mAppManager.marshall());
						// The new service gets the app list and, only when all three are known,
						// the token, device id and MAC, so it can skip asking the server again.
						if (tokenID != null && mDeviceID != null && mMac != null) {
							intent.putExtra("token", tokenID);
							intent.putExtra("DeviceID", mDeviceID);
							intent.putExtra("Mac", mMac);
						} else {
							PushLog.inst()
									.log(PushLog.ELogLevel.WARN,
											"HJPushService.doAppAuthenticationRes token="
													+ tokenID
													+ ", deviceid="
													+ mDeviceID
													+ ", mac=" + mMac);
						}
						intent.putExtra("AppPackageName", getPackageName());
						// This service stops only after the new one was started; if startService
						// returns null it keeps running.
						if (startService(intent) != null) {
							PushLog.inst().log(
									PushLog.ELogLevel.INFO,
									"HJPushService.doAppAuthenticationRes "
											+ appInfo.getPackageName()
											+ ".com.yy.pushsvc.HJPushService succeed");
							doStopService();
						} else {
							PushLog.inst()
									.log(PushLog.ELogLevel.WARN,
											"HJPushService.doAppAuthenticationRes"
													+ appInfo.getPackageName()
													+ "/com.yy.pushsvc.HJPushService failed!!!!!!!!!!");
						}
					} else {
						PushLog.inst()
								.log(PushLog.ELogLevel.WARN,
										"HJPushService.doAppAuthenticationRes has no Push2AppSender");
					}
				} else {
					// Without a hand-over, a watcher is bound now if none is connected.
					if (mbConnected2Watcher == false || mWatcher == null) {
						try {
							watcherInit();
						} catch (Exception e) {
							PushLog.inst()
									.log(PushLog.ELogLevel.WARN,
											"HJPushService.doAppAuthenticationRes watcherInit failed: "
													+ StringUtil
															.exception2String(e));
							CrashReport.submitFeedback("HJPushService.doAppAuthenticationRes watcherInit failed: "	+ StringUtil.exception2String(e));
						}
					}
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.doAppAuthenticationRes myPackageName="
											+ getApplication()
													.getPackageName()
											+ ", appPackageName="
											+ appInfo.getPackageName()
											+ ", useNewVersion=" + appInfo.getUseNewVersion());
				}
			} else {
				// The failure code is passed to the app first, before its record is removed.
				PushLog.inst().log(
						PushLog.ELogLevel.INFO,
						"HJPushService.doAppAuthenticationRes app register failed, appID="
								+ appID + ", res code=" + resCode);
				mPush2AppSender.doAppAuthenticationRes(appID, resCode);
				// The failing app counts as this service when either its package name or its key
				// matches; the watcher is then told to start a different push service, and this
				// one stops.
				if (appInfo.getPackageName().equals(getPackageName())
						|| appID == AppPackageUtil.getAppKey(getApplicationContext())) {

					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.doAppAuthenticationRes the app register failed is self");
					if (mWatcher != null) {
						try {
							mWatcher.appUnregistered(appInfo.getAppKey());
							mWatcher.doNotRestartPushService();
							mWatcher.startNewPushService();
						} catch (RemoteException e) {
							PushLog.inst()
									.log(PushLog.ELogLevel.WARN,
											"HJPushService.doAppAuthenticationRes 2 failed: "
													+ StringUtil
															.exception2String(e));
						}
					}
					doStopService();
				}
				// Memory and database entries are removed on every failure, so the next
				// registration from that app starts from scratch.
				mAppManager.removeApp(appInfo.getAppKey());
				mDbHelper.removeAppInfoFromDB(appInfo.getAppKey());
			}
		} else {
			PushLog.inst().log(
					PushLog.ELogLevel.INFO,
					"HJPushService.doAppAuthentication can not get appID="
							+ appID);
		}
	}

	/**
	 * Exceptions from log setup are dropped so that onCreate continues without the file log.
	 */
	private void initLog() {
		try {
			PushLog.inst().init(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops messages that PushDBHelper rejects as invalid, and messages with no body. It records
	 * the rest, then lets handleSpecialPushMsg consume the special types. Everything else is
	 * decoded as InternalServiceBroadcastMsg; appKey 0 means a broadcast, any other key a message
	 * for that one app.
	 */
	public void handlePushMessage(int messageType, PushMessage msg) {
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.handlePushMessage received msg, id = "
						+ msg.msgID + ",appKey = " + msg.appKey + ",msgType = "
						+ msg.msgType + ",uid = " + msg.uid);
		if (!mDbHelper.checkMsgValidity(msg.msgID)) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.handlePushMessage pushservice " + msg.msgID
							+ " is not valid");
			return;
		}

		if (msg.msgBody == null) {
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.handlePushMessage pushservice msgbody is null");
			return;
		}
		
		// Recorded before special handling, so test and log messages are stored too.
		mDbHelper.recordMsg(msg);
		
		if (handleSpecialPushMsg(msg))
			return;
		
		
		InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
		broadcastMsg.unmarshall(msg.msgBody);

		// 广播消息
		if (msg.appKey == 0) {
			// A broadcast with the simple bit shows a notification from title and description; one
			// with only the URL bit is logged and nothing else is done.
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.handlePushMessage this is a broadcast msg.");
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.handlePushMessage pushservice this is a broadcast msg");
			// 简单消息
			if ((msg.msgType & BROADCAST_MSG_SIMPLE_MSG_CMD_MASK) != 0) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"this is a simple push msg.");
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"pushservice this is a simple push msg");
				mPush2AppSender.sendNotification(broadcastMsg.title.getBytes(), broadcastMsg.description.getBytes());
			}
			// 打开链接消息
			else if ((msg.msgType & BROADCAST_MSG_OPEN_URL_CMD_MASK) != 0) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.handlePushMessage this is a push msg with an url.");
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.handlePushMessage pushservice this is a push msg with an url");
			}
		}
		// 单播消息
		else {
			// Messages for one app carry its uid, id and decoded payload to that app through the
			// sender.
			mPush2AppSender.sendCustomMsgSafely(msg.appKey, msg.uid, msg.msgID,
					broadcastMsg.payload);
		}
	}
	
	/**
	 * Returns true only when the message has extras, the package is non-empty and registered, and
	 * the message's running or background conditions hold. For example, a message flagged
	 * notifyWhenAppNotRunning is dropped while the app is running.
	 */
	private boolean shouldShowNotification(String pkgName, InternalServiceBroadcastMsg msg) {
		
		if (msg == null || msg.exMsgs == null || StringUtil.isNullOrEmpty(pkgName)) {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.shouldShowNotification invalid args");
			return false;
		}
		
		if (StringUtil.isNullOrEmpty(pkgName)) {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.shouldShowNotification pkgName=" + pkgName);
			return false;
		}
		
		if (mAppManager.isAppRegistered(pkgName) == false) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.shouldShowNotification " + pkgName + " is not registered");
			return false;
		}
		
		// Both conditions are checked on their own, so a message may carry both and must pass
		// both.
		if (msg.notifyWhenAppNotRunning()) {
			if (AppPackageUtil.isPackageRunning(this, pkgName)) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.shouldShowNotification notify when app not running, but it is running now");
				return false;
			}
		}
		
		if (msg.notifyWhenAppInBackGround()) {
			if (AppPackageUtil.isAppInFrontground(this, pkgName)) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.shouldShowNotification notify when app in background, but it is in frountground");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Message types 100 to 103 make this service forward a notification command to the target app
	 * instead of delivering the message body.
	 */
	private static final int PushMsgTypeNotificationTestOnlyNotification = 100;
	private static final int PushMsgTypeNotificationTestOnlyURL = 101;
	private static final int PushMsgTypeNotificationTestOnlyPkgName = 102;
	private static final int PushMsgTypeNotificationTestOnlyActivityName = 103;

	/**
	 * Returns true when the message is consumed: types 100 to 103 and 10000, even when they are
	 * dropped for an unknown app or missing fields. So handlePushMessage never treats them as
	 * normal messages. Each notification type starts HJRemoteService in the target app's package
	 * with ticker, title and text. It also passes a nested intent carrying the message id, this
	 * service's app key and its package name.
	 */
	private boolean handleSpecialPushMsg(PushMessage msg) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"PushService.handleSpecialPushMsg appid=" + msg.appKey
						+ ", uid=" + msg.uid + ", msgID=" + msg.msgID);
		mAppManager.printAppInfoToLog();
		switch (msg.msgType) {
		case PushMsgTypeNotificationTestOnlyNotification: {
			
			PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService.handleSpecialPushMsg Notification test push service to send notificaion only");
			
			// Messages for an app key not in the list are consumed silently.
			PushAppInfo appInfo = mAppManager.getApp(msg.appKey);
			if(appInfo == null)
				return true;
			
			String pkgName = appInfo.getPackageName();
			InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
			broadcastMsg.unmarshall(msg.msgBody);
			
			// A ticker in exMsgs and a title are required, and shouldShowNotification must agree;
			// otherwise the message is consumed without a notification.
			if (broadcastMsg.exMsgs == null || broadcastMsg.title == null || broadcastMsg.exMsgs.containsKey("ticker") == false ||
					StringUtil.isNullOrEmpty(pkgName) ||
					shouldShowNotification(pkgName, broadcastMsg) == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.handleSpecialPushMsg Notification test invalid args to notify only");
				return true;
			}
			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName,
					HJRemoteService.class.getName()));
			intent.putExtra("PushNotificationCmdType", "PushNotificationCmdOnly");
			intent.putExtra("PushNotificationArgTicker", broadcastMsg.exMsgs.get("ticker"));
			intent.putExtra("PushNotificationArgTitle", broadcastMsg.title);
			intent.putExtra("PushNotificationArgText", broadcastMsg.description);
			// The nested intent travels as a Parcelable extra, so the receiving service gets these
			// values back as a separate Intent.
			Intent extraIntent = new Intent();
			extraIntent.putExtra("PushNotificationArgMsgID", msg.msgID);
			extraIntent.putExtra("PushNotificationArgAppKey", AppPackageUtil.getAppKey(getApplicationContext()));
			extraIntent.putExtra("PushNotificationArgPushSvcPkgName", getApplicationContext().getPackageName());
			intent.putExtra("PushNotificationEArgxtraIntent", extraIntent);

			startService(intent);

			return true;
		}
		case PushMsgTypeNotificationTestOnlyURL: {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
			"HJPushService.handleSpecialPushMsg Notification test push service to send notificaion to open url");

			PushAppInfo appInfo = mAppManager.getApp(msg.appKey);
			if(appInfo == null)
				return true;
			
			String pkgName = appInfo.getPackageName();
			InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
			broadcastMsg.unmarshall(msg.msgBody);
			
			if (broadcastMsg.exMsgs == null || broadcastMsg.title == null || broadcastMsg.exMsgs.containsKey("ticker") == false ||
					StringUtil.isNullOrEmpty(pkgName) == true ||
					shouldShowNotification(pkgName, broadcastMsg) == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.handleSpecialPushMsg Notification test invalid args to open url");
				return true;
			}
			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName,
					HJRemoteService.class.getName()));
			intent.putExtra("PushNotificationCmdType", "PushNotificationCmdOpenURL");
			intent.putExtra("PushNotificationArgTicker", broadcastMsg.exMsgs.get("ticker"));
			intent.putExtra("PushNotificationArgTitle", broadcastMsg.title);
			intent.putExtra("PushNotificationArgText", broadcastMsg.description);
			intent.putExtra("PushNotificationArgURL", broadcastMsg.url);
			Intent extraIntent = new Intent();
			extraIntent.putExtra("PushNotificationArgMsgID", msg.msgID);
			extraIntent.putExtra("PushNotificationArgAppKey", AppPackageUtil.getAppKey(getApplicationContext()));
			extraIntent.putExtra("PushNotificationArgPushSvcPkgName", getApplicationContext().getPackageName());
			intent.putExtra("PushNotificationEArgxtraIntent", extraIntent);

			startService(intent);
			
			return true;
		}
		case PushMsgTypeNotificationTestOnlyPkgName: {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
			"HJPushService.handleSpecialPushMsg Notification test push service to send notificaion to open app");

			PushAppInfo appInfo = mAppManager.getApp(msg.appKey);
			if(appInfo == null)
				return true;
			
			String pkgName = appInfo.getPackageName();
			InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
			broadcastMsg.unmarshall(msg.msgBody);
			
			// Opening an app additionally requires the target package to be installed.
			if (broadcastMsg.exMsgs == null || broadcastMsg.title == null || broadcastMsg.exMsgs.containsKey("ticker") == false ||
					StringUtil.isNullOrEmpty(pkgName) == true ||
					shouldShowNotification(pkgName, broadcastMsg) == false || AppPackageUtil.isPackageExist(this, pkgName) == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.handleSpecialPushMsg Notification test invalid args to open app");
				return true;
			}
			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName,
					HJRemoteService.class.getName()));
			intent.putExtra("PushNotificationCmdType", "PushNotificationCmdStartApp");
			intent.putExtra("PushNotificationArgTicker", broadcastMsg.exMsgs.get("ticker"));
			intent.putExtra("PushNotificationArgTitle", broadcastMsg.title);
			intent.putExtra("PushNotificationArgText", broadcastMsg.description);
			intent.putExtra("PushNotificationArgPkgName", getPackageName());
			intent.putExtra("PushNotificationArgPayload", broadcastMsg.payload);
			Intent extraIntent = new Intent();
			extraIntent.putExtra("PushNotificationArgMsgID", msg.msgID);
			extraIntent.putExtra("PushNotificationArgAppKey", AppPackageUtil.getAppKey(getApplicationContext()));
			extraIntent.putExtra("PushNotificationArgPushSvcPkgName", getApplicationContext().getPackageName());
			intent.putExtra("PushNotificationEArgxtraIntent", extraIntent);

			startService(intent);
			
			return true;
		}
		case PushMsgTypeNotificationTestOnlyActivityName: {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
			"HJPushService.handleSpecialPushMsg Notification test push service to send notificaion to open activity");

			PushAppInfo appInfo = mAppManager.getApp(msg.appKey);
			if(appInfo == null)
				return true;
			
			String pkgName = appInfo.getPackageName();
			InternalServiceBroadcastMsg broadcastMsg = new InternalServiceBroadcastMsg();
			broadcastMsg.unmarshall(msg.msgBody);
			
			// The activity name comes from the "activity" key of exMsgs and must name an existing
			// activity in the target package.
			String activityName = null;
			if(broadcastMsg.exMsgs != null)
				activityName = broadcastMsg.exMsgs.get("activity");
			
			if (broadcastMsg.exMsgs == null || broadcastMsg.title == null || broadcastMsg.exMsgs.containsKey("ticker") == false  ||
					 StringUtil.isNullOrEmpty(pkgName) == true || StringUtil.isNullOrEmpty(activityName) == true  ||
					 shouldShowNotification(pkgName, broadcastMsg) == false || AppPackageUtil.isActivityExist(this, pkgName, activityName) == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.handleSpecialPushMsg Notification test invalid args to open activity");
				return true;
			}
			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkgName,
					HJRemoteService.class.getName()));
			intent.putExtra("PushNotificationCmdType", "PushNotificationCmdStartActivity");
			intent.putExtra("PushNotificationArgTicker", broadcastMsg.exMsgs.get("ticker"));
			intent.putExtra("PushNotificationArgTitle", broadcastMsg.title);
			intent.putExtra("PushNotificationArgText", broadcastMsg.description);
			intent.putExtra("PushNotificationArgPkgName", getPackageName());
			intent.putExtra("PushNotificationArgActivity", activityName);
			intent.putExtra("PushNotificationArgPayload", broadcastMsg.payload);
			Intent extraIntent = new Intent();
			extraIntent.putExtra("PushNotificationArgMsgID", msg.msgID);
			extraIntent.putExtra("PushNotificationArgAppKey", AppPackageUtil.getAppKey(getApplicationContext()));
			extraIntent.putExtra("PushNotificationArgPushSvcPkgName", getApplicationContext().getPackageName());
			intent.putExtra("PushNotificationEArgxtraIntent", extraIntent);

			startService(intent);
			
			return true;
		}
		
		// The task is always queued, but the queue is processed here only on Wi-Fi; on other
		// networks it stays queued and is not run by this call.
		case 10000:
			HttpTaskMgr.instance().addTask(msg);
			if(networkReceiver.isWifi() == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
				"PushService.handleSpecialPushMsg get log: not wifi now");
				return true;
			}
				
			PushLog.inst().log(PushLog.ELogLevel.INFO,
			"PushService.handleSpecialPushMsg get log");
			HttpTaskMgr.instance().handleTasks();
			return true;
		default:
			break;
		}
		
		return false;
	}

	/**
	 * Fallback chain: the telephony device id, then Secure.ANDROID_ID, then a fixed string. Any
	 * exception, such as a SecurityException when the phone-state permission is missing, also
	 * yields the fixed string and sends a feedback report.
	 */
	private String getDeviceIDFromMobile() {
		String deviceId;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId == null) {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.getDeviceIDFromMobile dev id returns null.");
				deviceId = Secure.getString(getApplicationContext()
						.getContentResolver(), Secure.ANDROID_ID);
				if (deviceId == null) {
					PushLog.inst()
							.log(PushLog.ELogLevel.INFO,
									"HJPushService.getDeviceIDFromMobile android id returns null.");
					deviceId = "YY_FAKE_DEV_ID";
				}
			}
		} catch (Exception e) {
			PushLog.inst()
					.log(PushLog.ELogLevel.WARN,
							"HJPushService.getDeviceIDFromMobile error: "
									+ StringUtil.exception2String(e));
			deviceId = "YY_FAKE_DEV_ID";
			CrashReport.submitFeedback("HJPushService.getDeviceIDFromMobile error: "
				+StringUtil.exception2String(e));
		}

		return deviceId;
	}

	public byte[] getCurrentDeviceID() {
		return this.mDeviceID;
	}

	/**
	 * Returns the Wi-Fi MAC URL-encoded as UTF-8, so "00:11:22:33:44:55" becomes
	 * "00%3A11%3A22%3A33%3A44%3A55". A missing manager, connection info or address, or any
	 * exception, returns a fixed string's bytes instead.
	 */
	private byte[] getMac() {
		try {
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null) {
				WifiInfo info = wifiMgr.getConnectionInfo();
				if (info != null) {
					String addr = info.getMacAddress();
					if (addr != null) {
						String mac = null;
						try {
							mac = URLEncoder.encode(addr, "UTF-8");
						} catch (Exception e) {
							PushLog.inst()
									.log(PushLog.ELogLevel.WARN,
											"HJPushService.getMac URLEncoder.encode error: "
													+ StringUtil
															.exception2String(e));
							CrashReport.submitFeedback("HJPushService.getMac URLEncoder.encode error: "	+ StringUtil.exception2String(e));
						}
						if (mac != null) {
							return mac.getBytes();
						}
					}
				}
			}
		} catch (Exception e) {
			PushLog.inst().log(
					PushLog.ELogLevel.WARN,
					"HJPushService.getMac error: "
							+ StringUtil.exception2String(e));
			CrashReport.submitFeedback("HJPushService.getMac error: "	+ StringUtil.exception2String(e));
		}
		return "YY_FAKE_MAC".getBytes();
	}

	public byte[] getCurrentMac() {
		return this.mMac;
	}

	public String getModel() {
		return Build.MODEL;
	}

	private int serviceGetVersion() {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "getVersion");
		return CommonHelper.getVersion();
	}

	/**
	 * Lets any thread hand an event to the main thread: the handler bound to the main looper later
	 * calls sendEventToService with the same type and parameter, in posting order.
	 */
	public void sendEventToServiceOnMainThread(int eventType, Object param) {
		if (this == null)
			PushLog.inst().log(PushLog.ELogLevel.WARN, 
					"HJPushService.sendEventToServiceOnMainThread this=null");
		if (mEventHandler == null)
			PushLog.inst()
					.log(PushLog.ELogLevel.WARN,
							"HJPushService.sendEventToServiceOnMainThread this.mEventHandler=null");
		Message msg = mEventHandler.obtainMessage();
		msg.what = eventType;
		msg.obj = param;
		if (mEventHandler != null) {
			mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread. Event 100 writes native log text and is then also given to the
	 * state. Events 200 and 201 update the ticket map before the state sees them. Event 204 runs
	 * the network-access check and returns without involving the state. All other types go
	 * straight to the state, and nothing happens while no state is set.
	 */
	private void sendEventToService(int eventType, Object param) {
		if (eventType == 100) {
			JNIPushLog logMsg = (JNIPushLog) param;
			if (logMsg.log != null) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						new String(logMsg.log));
			}
		}
		if (eventType == 201) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"in sendEventToService, deregister");
			onAppDeregister((Integer) param);
		} else if (eventType == 200) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"in sendEventToService, register");
			InternalRegCaredAppKey req = (InternalRegCaredAppKey) param;
			onAppRegister(req.mAppKey, req.mTicket);
		} else if (eventType == 204) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"in sendEventToService, check network access");
			// Asks every other app for its network access, then runs TaskCheckNetworkAccess on the
			// service's thread pool.
			tellAllAppsToCheckNetworkAccess();
			TaskCheckNetworkAccess taskCheckNetworkAccess = new TaskCheckNetworkAccess(
					mThreadPool, mPushService,
					HJPushService.class.getSimpleName());
			taskCheckNetworkAccess.excute();
			return;
		}
		if (this.state != null) {
			this.state.handleEvent(this, eventType, param);
		}
	}

	/**
	 * Starts the watcher service in the app with the given key and then binds to it with flags 0,
	 * so the binding relies on the service started just before. Returns true only when both steps
	 * succeed; an unknown key returns false at once.
	 */
	private boolean startAndBindWatcher(int appKey) {
		PushAppInfo appInfo = mAppManager.getApp(appKey);
		if (appInfo == null) {
			return false;
		}
		PushLog.inst().log(
				PushLog.ELogLevel.INFO,
				"HJPushService.startAndBindWatcher start new watcher appKey="
						+ appKey);
		Intent intent = getIntentToStartServiceWatcher(appInfo
				.getPackageName());
		if (startService(intent) != null) {
			mWatcherAppKey = appInfo.getAppKey();
			mWatcherPackageName = appInfo.getPackageName();
			mIStopWatcher = false;
			// The watcher fields are already set at this point, so a failed bind still leaves the
			// app recorded as the watcher.
			if (bindService(intent, mConn2Watcher, 0) == false) {
				PushLog.inst().log(PushLog.ELogLevel.WARN,
						"HJPushService.startAndBindWatcher bindService failed app key="
								+ appKey);
			} else {
				return true;
			}
		} else {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.startAndBindWatcher startService failed app key="
							+ appKey);
		}
		return false;
	}

	/**
	 * Makes one synchronous attempt; only a result of -1, a failed bind, starts a background
	 * thread for up to five more attempts with waits of 0 to 40 ms. Results 0 and 1 end the
	 * retries at once.
	 */
	private void doWatcherInitWithRetry() {

		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doWatcherInitWithRetry enter");
		try {
			if (watcherInit() == -1) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < 5; i++) {
							try {
								Thread.sleep(i * 10);
							} catch (InterruptedException e) {
								PushLog.inst()
										.log(PushLog.ELogLevel.WARN,
												"HJPushService.doWatcherInitWithRetry failed: "
														+ StringUtil
																.exception2String(e));
							}
							PushLog.inst()
									.log(PushLog.ELogLevel.INFO,
											"onStartCommand thread try to init watcher times: "
													+ i);
							if (watcherInit() != -1) {
								break;
							}
						}
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} catch (Exception e) {
			PushLog.inst()
					.log(PushLog.ELogLevel.WARN,
							"HJPushService.doWatcherInitWithRetry watcherInit failed: "
									+ StringUtil.exception2String(e));
			CrashReport.submitFeedback("HJPushService.doWatcherInitWithRetry watcherInit failed: "
							+ StringUtil.exception2String(e));
		}
	}

	/**
	 * Returns -1 when a bind failed, 0 when nothing needed doing and 1 when a bind was started. If
	 * the ServiceWatcher component resolves to no package or to this package, the local watcher is
	 * stopped and a watcher is started in another client app. Otherwise this service binds to the
	 * existing watcher in that package unless it is already connected.
	 */
	private int watcherInit() {
		String watcherPkgName = AppPackageUtil.getServicePackageName(
				this, ServiceWatcher.class.getName());
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.watcherInit watcherPkgName=" + watcherPkgName
						+ ", myPkgName=" + getPackageName());
		// Marking the local watcher stopped keeps onServiceDisconnected from restarting it when
		// the connection drops.
		if (watcherPkgName == null || getPackageName().equals(watcherPkgName)) {
			mShouldGetAppManagerFromWatcher = false;
			mIStopWatcher = true;
			mPush2WatcherMsgSender.stopWatcher();

			mAppManager.printAppInfoToLog();
			// The last element of the list that getPackageSortedByVersion returns for this
			// service's key is the candidate; a null list means no watcher is needed.
			ArrayList<PushAppInfo> appInfo = mAppManager
					.getPackageSortedByVersion(AppPackageUtil.getAppKey(this));
			mAppManager.printAppInfoToLog();
			if (appInfo == null) {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.watcherInit no need to start watcher");
				return 0;
			}
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.watcherInit get appInfo.size="
							+ appInfo.size());
			for (int i = 0; i < appInfo.size(); i++) {
				PushAppInfo app = appInfo.get((appInfo.size() - 1));
				if (app != null) {
					PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.watcherInit start new watcher, appid="
									+ app.getAppKey());
					Intent intent = getIntentToStartServiceWatcher(app.getPackageName());
					if (startService(intent) != null) {
						mWatcherAppKey = app.getAppKey();
						mWatcherPackageName = app.getPackageName();
						PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.watcher start appKey="
										+ mWatcherAppKey
										+ ", pkg name="
										+ mWatcherPackageName);
						mIStopWatcher = false;
						if (bindService(intent, mConn2Watcher, 0) == false) {
							PushLog.inst()
									.log(PushLog.ELogLevel.INFO,
											"HJPushService.watcherInit bind watcher failed");
							return -1;
						} else {
							PushLog.inst()
									.log(PushLog.ELogLevel.INFO,
											"HJPushService.watcherInit bind watcher succeed");
							return 1;
						}
					}
					else {
						PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.watcherInit start new watcher failed, appid="
										+ app.getAppKey());
					}
				}
			}
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.watcherInit no watcher to start");
			return 0;
		} else {
			// Binding is skipped when a connection already exists, which makes repeated calls from
			// every onStartCommand cheap.
			if (mbConnected2Watcher == false) {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.watcherInit bind watcher");
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(watcherPkgName,
						"com.yy.pushsvc.ServiceWatcher"));
				if (bindService(intent, mConn2Watcher, 0) == false) {
					return -1;
				}
			} else {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.watcherInit no need to bind service");
				return 0;
			}
		}

		return 1;
	}

	/**
	 * The intent carries the app list, the token, device id and MAC (only when all three are
	 * known), and the starter identification. It also carries the native watcher pid and name,
	 * restart delay and time lag, and this package's name, so the watcher can run and restart this
	 * service on its own.
	 */
	private Intent getIntentToStartServiceWatcher(String JNIWatcherPkgName) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(JNIWatcherPkgName,
				ServiceWatcher.class.getName()));
		intent.putExtra("com.yy.pushsvc.PushAppManager",
				mAppManager.marshall());
		if (tokenID != null && mDeviceID != null && mMac != null) {
			intent.putExtra("token", tokenID);
			intent.putExtra("DeviceID", mDeviceID);
			intent.putExtra("Mac", mMac);
		} else {
			PushLog.inst()
					.log(PushLog.ELogLevel.WARN,
							"HJPushService.watcherInit token=" + tokenID
									+ ", deviceid=" + mDeviceID + ", mac="
									+ mMac);
		}
		intent.putExtra("WhyToStartWatcher", "StartWatcherNormally");
		intent.putExtra("StarterIdenfication",
				CommonHelper.getServiceIdentication());
		intent.putExtra("JNIWatcherPid", mJNIWatcherPid);
		intent.putExtra("JNIWatcherName", CommonHelper.getJNIWatcherName());
		intent.putExtra("JNIWatcherRestartDelay", 1);
		intent.putExtra("AppPackageName", mPushService
				.getApplicationContext().getPackageName());
		intent.putExtra("JNIWatcherRestartTimelag", mJNIWatcherRestartTimelag);

		return intent;
	}

	private void enableConnectivity() {
		try {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"connectivity is enabled.");
			nativeHelper.startService();
		} catch (Throwable e) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"nativeHelper lib error");
		}
	}

	private void disableConnectivity() {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"connectivity is disabled.");
		try {
			nativeHelper.stopService();
		} catch (Throwable e) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "nativeHelper lib error");
		}
	}

	/**
	 * True starts the native connection and false stops it; native errors are caught and only
	 * logged, so callers never see them.
	 */
	public void resumeConnectivity(boolean shouldResume) {
		if (shouldResume) {
			enableConnectivity();
		} else {
			disableConnectivity();
		}

	}

	/**
	 * A second registration for the same key replaces the stored ticket.
	 */
	public void onAppRegister(int appID, byte[] ticket) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "onAppRegister");
		this.mRegisteredAppToTicketList.put(appID, ticket);
	}

	public void onAppDeregister(Integer appID) {
		this.mRegisteredAppToTicketList.remove(appID);
	}

	/**
	 * Returns the live map itself, so callers see later changes and their own changes affect this
	 * service.
	 */
	public Map<Integer, byte[]> getAllRegisterAppKeysToTickets() {
		return this.mRegisteredAppToTicketList;
	}

	public void setState(State newState) {
		this.state = newState;
	}

	public NetworkTransceiver getNetworkTransceiver() {
		return this.networkTransceiver;
	}

	/**
	 * Forgets the current watcher entirely so that the next watcherInit chooses and binds a new
	 * one.
	 */
	private void resetWatcher() {
		mWatcher = null;
		mbConnected2Watcher = false;
		mIStopWatcher = false;
		mStopWatcherPackageName = null;
		mWatcherPackageName = null;
		mWatcherAppKey = -1;
	}

	/**
	 * Posts event 200; on the main thread the ticket is recorded and the state sends the
	 * registration.
	 */
	public void doAppRegister(int appkey, byte[] ticket) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doAppRegister");
		InternalRegCaredAppKey req = new InternalRegCaredAppKey();
		req.mAppKey = appkey;
		req.mTicket = ticket;
		sendEventToServiceOnMainThread(200, req);
	}

	public void doAppDeregister(int appkey) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doAppDeregister.");
		sendEventToServiceOnMainThread(201, new Integer(appkey));

	}

	/**
	 * Updates the stored record with the bind flag, account and ticket when the app is known, then
	 * posts a RegPushAppV2Req using the device id from PushConfig; the request is sent even for
	 * unknown apps.
	 */
	public void doAccountBind(int appID, String account, byte[] ticket) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doAccountBind");
		PushAppInfo appInfo = mAppManager.getApp(appID);
		if (appInfo != null) {
			appInfo.setIsBinded(true);
			appInfo.setAccount(account);
			appInfo.setBindTicket(ticket);
			mDbHelper.updateAppInfoInDB(appInfo);
			mAppManager.setApp(appInfo);
		}
		RegPushAppV2Req req = new RegPushAppV2Req();
		req.mAppID = appID;
		req.mDeviceID = PushConfig.getPushConfig().getDeviceID();
		req.mAccount = account;
		req.mTicket = ticket;
		sendEventToServiceOnMainThread(req.getType(), req);
	}

	/**
	 * Only the bind flag is cleared locally; the stored account and ticket stay, and the
	 * UnRegPushAppV2Req is posted in any case.
	 */
	public void doAccountUnbind(int appID, String account, byte[] ticket) {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doAccountUnbind");
		PushAppInfo appInfo = mAppManager.getApp(appID);
		if (appInfo != null) {
			appInfo.setIsBinded(false);
			mDbHelper.updateAppInfoInDB(appInfo);
			mAppManager.setApp(appInfo);
		}
		UnRegPushAppV2Req req = new UnRegPushAppV2Req();
		req.mAppID = appID;
		req.mDeviceID = PushConfig.getPushConfig().getDeviceID();
		req.mAccount = account;
		req.mTicket = ticket;
		sendEventToServiceOnMainThread(req.getType(), req);
	}

	/**
	 * Stops this service so that another push service can take over. The thread pool is shut down
	 * first. The watcher is then told over AIDL to start a new push service and not to restart
	 * this one, or by broadcast when AIDL is unavailable. Last, the native watcher and the restart
	 * alarm are stopped before stopSelf.
	 */
	public void doStopService() {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.doStopService");

		if (mThreadPool != null) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, 
					"HJPushService.doStopService shutdown thread pool");
			// 关闭线程池
			mThreadPool.shutdown();
		}

		boolean watcherAvailable = false;
		// Both remote calls must succeed for the broadcast fallback to be skipped.
		if (mWatcher != null) {
			try {
				PushLog.inst()
						.log(PushLog.ELogLevel.INFO,
								"HJPushService.doStopService notify watcher by aidl");
				mWatcher.startNewPushService();
				mWatcher.doNotRestartPushService();
				watcherAvailable = true;
			} catch (RemoteException e) {
				PushLog.inst().log(
						PushLog.ELogLevel.WARN,
						"HJPushService.doStopService call watcher aidl failed:"
								+ StringUtil.exception2String(e));
			}
		}
		if (watcherAvailable == false) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.doStopService notify watcher by broadcast");
			// During onCreate's early stop the sender does not exist yet, so one is built here
			// with no app list just for the broadcast.
			if(mPush2WatcherMsgSender == null)
				mPush2WatcherMsgSender = new Push2WatcherMsgSender(this, null);
			mPush2WatcherMsgSender.startNewPushService();
		}
		if (mLoadLibrary) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.doStopService stop jni watcher");
			nativeHelper.stopJNIWatcher(mJNIWatcherPid);
		}
		try {
			PushLog.inst()
					.log(PushLog.ELogLevel.INFO,
							"HJPushService.doStopService stop restart timer");
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The alarm is cancelled only when it was armed; without this the alarm would start
			// the service again every five minutes.
			if (am != null && mRestartPendingIntent != null) {
				am.cancel(mRestartPendingIntent);
			}
		} catch (Exception e) {
			PushLog.inst()
					.log(PushLog.ELogLevel.WARN,
							"HJPushService.doStopService cancel restart timer failed:"
									+ StringUtil.exception2String(e));
		}

		stopSelf();
	}

	/**
	 * Only Wi-Fi and mobile count as networks. A type different from the last one asks every other
	 * app for its network access and is stored. For example, last Wi-Fi and now mobile triggers
	 * the query, while Wi-Fi again or any other type is only logged and leaves the stored type
	 * unchanged.
	 */
	public void onNetworkChanged(int newNetworkType) {
		if ((newNetworkType == ConnectivityManager.TYPE_WIFI
				|| newNetworkType == ConnectivityManager.TYPE_MOBILE)
				&& newNetworkType != mLastAvailableNetworkStatus) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onNetworkChanged network change");

			// This service's own key is excluded from the query.
			TreeSet<Integer> exceptAppKeys = new TreeSet<Integer>();
			exceptAppKeys.add(AppPackageUtil.getAppKey(mPushService));
			mPush2AppSender.getAppNetworkAccess(mWatcherPackageName,
					exceptAppKeys);
			mLastAvailableNetworkStatus = newNetworkType;
		} else if ((newNetworkType == ConnectivityManager.TYPE_WIFI
				|| newNetworkType == ConnectivityManager.TYPE_MOBILE)
				&& mLastAvailableNetworkStatus == -1) {
			mLastAvailableNetworkStatus = newNetworkType;
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onNetworkChanged set first network type="
							+ mLastAvailableNetworkStatus);
		} else {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.onNetworkChanged not available network");
		}
	}

	/**
	 * Same query as a network change, but unconditional; event 204 uses it.
	 */
	public void tellAllAppsToCheckNetworkAccess() {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.tellAllAppsToCheckNetworkAccess");

		TreeSet<Integer> exceptAppKeys = new TreeSet<Integer>();
		exceptAppKeys.add(AppPackageUtil.getAppKey(mPushService));
		mPush2AppSender.getAppNetworkAccess(mWatcherPackageName,
				exceptAppKeys);
	}

	/**
	 * Replies for unknown keys are dropped; known ones are merged and then saved to memory, the
	 * database and the watcher by setAppInfo.
	 */
	public void onGetNetworkAccessRes(int appKey, String appPkgName,
			AppNetworkAccess networkAccess) {
		PushAppInfo appInfo = mAppManager.getApp(appKey);
		if (appInfo != null) {
			appInfo.addNewNetworkAccess(networkAccess);
			setAppInfo(appInfo);
		}
	}

	/**
	 * Guarded by the Integer object it holds.
	 */
	public void setChannelState(int state) {
		synchronized (mChannelState) {
			mChannelState = state;
		}
	}

	public int getChannelState() {
		synchronized (mChannelState) {
			return mChannelState.intValue();
		}
	}

	/**
	 * A state value of 1 means logged in.
	 */
	public boolean isChannelStateLogined() {
		synchronized (mChannelState) {
			return mChannelState.intValue() == 1;
		}
	}

	public PushServiceThreadPool getThreadPool() {
		return mThreadPool;
	}

	/**
	 * Sends the started notice on the first call per service instance and ignores all later calls.
	 */
	public void tryNotifyNewServiceStarted() {
		if (mFirstLogin) {
			mPush2AppSender.newPushServiceStarted(
					AppPackageUtil.getAppKey(this), getPackageName());
			mFirstLogin = false;
		}
	}

	/**
	 * Records on this service's own app record that the current network type is usable, creating
	 * the record from key, package and version when it is missing. For any status other than Wi-Fi
	 * or mobile no access value changes, but the record is still saved.
	 */
	public void pushServiceCanAccessCurrentNetwork() {
		PushLog.inst()
				.log(PushLog.ELogLevel.INFO,
						"HJPushService.pushServiceCanAccessCurrentNetwork");
		if (mAppManager == null) {
			return;
		}
		PushAppInfo appInfo = mAppManager.getApp(mAppKey);
		if (appInfo == null) {
			appInfo = new PushAppInfo();
			appInfo.setAppKey(mAppKey);
			appInfo.setPackageName(getPackageName());
			appInfo.setVersion(CommonHelper.getVersion());
		}
		ENetworkStatus networkStatus = NetworkAccessUtil.getNetworkStatus(this);
		if (networkStatus == ENetworkStatus.WIFI)
			appInfo.setWifiAccess(ENetworkAccess.ACCESS);
		else if (networkStatus == ENetworkStatus.MOBILE)
			appInfo.setMobileAccess(ENetworkAccess.ACCESS);
		setAppInfo(appInfo);
		mAppManager.printAppInfoToLog();
	}

	/**
	 * Mirror of pushServiceCanAccessCurrentNetwork, recording REJECT for the current network type.
	 */
	public void pushServiceCanNotAccessCurrentNetwork() {
		PushLog.inst()
				.log(PushLog.ELogLevel.INFO,
						"HJPushService.pushServiceCanNotAccessCurrentNetwork");
		if (mAppManager == null) {
			return;
		}
		PushAppInfo appInfo = mAppManager.getApp(mAppKey);
		if (appInfo == null) {
			appInfo = new PushAppInfo();
			appInfo.setAppKey(mAppKey);
			appInfo.setPackageName(getPackageName());
			appInfo.setVersion(CommonHelper.getVersion());
		}
		ENetworkStatus networkStatus = NetworkAccessUtil.getNetworkStatus(this);
		if (networkStatus == ENetworkStatus.WIFI)
			appInfo.setWifiAccess(ENetworkAccess.REJECT);
		else if (networkStatus == ENetworkStatus.MOBILE)
			appInfo.setMobileAccess(ENetworkAccess.REJECT);
		setAppInfo(appInfo);
		mAppManager.printAppInfoToLog();
	}

	public PushAppManager getAppManager() {
		return mAppManager;
	}

	public PushAppInfo getAppInfo(int appKey) {
		if (mAppManager != null) {
			return mAppManager.getApp(appKey);
		} else {
			PushLog.inst().log(PushLog.ELogLevel.ERROR,
					"HJPushService.getAppInfo 1 mAppManager = null");
			return null;
		}
	}

	public PushAppInfo getAppInfo(String pkgName) {
		if (mAppManager != null) {
			return mAppManager.getApp(pkgName);
		} else {
			PushLog.inst().log(PushLog.ELogLevel.ERROR,
					"HJPushService.getAppInfo 2 mAppManager = null");
			return null;
		}
	}

	/**
	 * Writes one app record to memory, to the database and to the watcher when connected; a null
	 * record is ignored.
	 */
	public void setAppInfo(PushAppInfo appInfo) {
		if (appInfo == null) {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.setAppInfo appInfo == null");
			return;
		}
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.setAppInfo " + appInfo.appInfoToString());
		if (mAppManager != null) {
			mAppManager.setApp(appInfo);
		} else {
			PushLog.inst().log(PushLog.ELogLevel.ERROR,
					"HJPushService.setAppInfo mAppManager = null");
		}
		// The database is updated even when no app manager exists.
		mDbHelper.updateAppInfoInDB(appInfo);
		if (mWatcher != null) {
			try {
				mWatcher.setPushAppInfo(appInfo.marshall());
			} catch (RemoteException e) {
				PushLog.inst().log(
						PushLog.ELogLevel.WARN,
						"HJPushService.setAppInfo failed: "
								+ StringUtil.exception2String(e));
			}
		}
	}

	public void printAppInfosToLog() {
		mAppManager.printAppInfoToLog();
	}

	/**
	 * Schedules one check with the current delay, then advances the backoff. Traced: 30000 ms,
	 * then 60000, 120000, 240000 and 480000; after the fifth call the delay goes back to 30000 and
	 * the count to 1.
	 */
	public void startCheckNetworkAccessTimer() {
		TimerTaskCheckNetworkAccess task = new TimerTaskCheckNetworkAccess(this);
		mTimer.schedule(task, mCheckNetworkAccessCurrentDelay);
		if (mCheckNetworkAccessCurrentTimes < MAX_TIMELAG_INCREMENT_TIMES) {
			mCheckNetworkAccessCurrentDelay *= TIMELAG_INCREMENT_MULTIPLE;
			mCheckNetworkAccessCurrentTimes++;
		} else {
			mCheckNetworkAccessCurrentDelay = CHECK_NETWORK_INITIAL_DELAY;
			mCheckNetworkAccessCurrentTimes = 1;
		}
	}

	/**
	 * A cancelled java.util.Timer accepts no new tasks, so a later startCheckNetworkAccessTimer
	 * call throws IllegalStateException.
	 */
	public void stopCheckNetworkAccessTimer() {
		mTimer.cancel();
	}

	/**
	 * Uses the in-memory token or else the persisted one without caching it; nothing is sent when
	 * neither exists.
	 */
	public void sendToken2App(int appKey) {
		String tmpToken = tokenID;
		if (tmpToken == null) {
			tmpToken = mDbHelper.getTokenIDFromPersistence();
		}
		if (tmpToken != null) {
			mPush2AppSender.sendToken(appKey, tmpToken.getBytes());
		}
	}

	/**
	 * All-or-nothing: a single null leaves every field unchanged and returns false.
	 */
	private boolean setDeviceInfo(String token, byte[] deviceID, byte[] mac) {
		if (token == null || deviceID == null || mac == null) {
			return false;
		}

		tokenID = token;
		mDeviceID = deviceID;
		mMac = mac;
		return true;
	}

	/**
	 * Clears all three so that onStartCommand builds fresh device info and requests a new token.
	 */
	private void resetDeviceInfo() {
		tokenID = null;
		mDeviceID = null;
		mMac = null;
	}

	/**
	 * Complete only when the token, device id and MAC are all set.
	 */
	private boolean isDeviceInfoComplete() {
		return tokenID != null && mDeviceID != null
				&& mMac != null;
	}

	/**
	 * mGetAppManagerFromDB is set only when a stored list exists; the in-memory list is replaced
	 * without writing it back.
	 */
	private void getAppMgrFromDB() {
		PushAppManager appManager = mDbHelper.getAppMgrFromDB();
		if (appManager != null) {
			setAppManagerInMem(appManager);
			mGetAppManagerFromDB = true;
		}
	}
 
	public PushDBHelper getDB() {
		return mDbHelper;
	}

	// test tokens start with the character '8'
	private boolean isTestToken(byte[] token) {
		// An empty token is never a test token.
		if (token.length > 0 && token[0] == 56) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Static, with an explicit service reference, so it does not hold an implicit outer reference;
	 * it only forwards each message's what and obj to sendEventToService.
	 */
	private static class EvtHandler extends Handler {
		HJPushService context;

		EvtHandler(HJPushService context) {
			super();
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			context.sendEventToService(msg.what, msg.obj);
		}
	}
	
	/**
	 * Adds the same flag 4 (1L << 2) as msgOpened.
	 */
	public void onClickNotification(long msgID) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService onClickNotification msgid=" + msgID);
		mDbHelper.addMsgState(msgID, 1L << 2);
	}

	/**
	 * Reads the boolean meta-data HJPushTest from this package's manifest; if the package lookup
	 * fails, the result is false.
	 */
	private boolean getTestFlagFromMainfest() {
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			return appInfo.metaData.getBoolean("HJPushTest", false);
		} catch (NameNotFoundException e) {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.getTestFlagFromMainfest failed: " + StringUtil.exception2String(e));
		}
		return false;
	}

	/**
	 * Receives the per-app-key action registered in onCreate, where setPushService gives it this
	 * service.
	 */
	private PushServiceBroadcastReceiver mSvcBroadcastReceiver = new PushServiceBroadcastReceiver();
	
	 /**
	  * When a client app is uninstalled, its account binding and registration are withdrawn, its
	  * record is removed from memory and the database, and, if it hosted the watcher, a new
	  * watcher is chosen.
	  */
	 private BroadcastReceiver mSysReceiver = new BroadcastReceiver() {
		 public void onReceive(Context context, Intent intent) {
			 PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService.mSysReceiver.onReceive");
			 if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				 String removedPackageName = intent.getDataString();
				 PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService.mSysReceiver.onReceive removedPackageName=" + removedPackageName);
				 // The data string has the form "package:name"; for example
				 // "package:com.example.app" becomes "com.example.app".
				 if(removedPackageName != null && removedPackageName.startsWith("package:")) removedPackageName = removedPackageName.substring("package:".length());
				 
				 // The record is looked up before anything is removed, because the unbind and
				 // deregister requests need its key, account and ticket.
				 PushAppInfo appRemoved = mAppManager.getApp(removedPackageName);
				 /** 先要在服务器把token清掉 */
				 
				 if (appRemoved != null && appRemoved.getIsBinded() == true && appRemoved.getAppKey() != -1 && appRemoved.getAccount() != null){
					 
					 UnRegPushAppV2Req req = new UnRegPushAppV2Req();
					 req.mAppID = appRemoved.getAppKey();
					 req.mDeviceID = PushConfig.getPushConfig().getDeviceID();
					 req.mAccount = appRemoved.getAccount();
					 req.mTicket = appRemoved.getBindTicket();
					
					 sendEventToServiceOnMainThread(req.getType(), req);
				 }
				 
				 /** 修改本地数据库和服务器数据库 */
				 if (appRemoved != null && appRemoved.getIsBinded() == true && appRemoved.getAppKey() != -1 && appRemoved.getAccount() != null){
					 doAccountUnbind(appRemoved.getAppKey(), appRemoved.getAccount(), appRemoved.getBindTicket());
				 }
				 
				 /** 给服务器发送doAppDeregister，修改本地数据库和服务器数据库 */
				 if (appRemoved != null && appRemoved.getIsRegistered() == true && appRemoved.getAppKey() != -1){
					 doAppDeregister(appRemoved.getAppKey());
				 }

				 // The key is read again just before removal; for unknown packages it stays -1 and
				 // the database removal uses that value.
				 PushAppInfo appToRemoved = mAppManager.getApp(removedPackageName);
				 int appKey = -1;
				 if(appToRemoved != null)
					 appKey = appToRemoved.getAppKey();
				 /** 删除内存和本地数据库 */
				 mAppManager.removeAppByPackageName(removedPackageName);
				 mDbHelper.removeAppInfoFromDB(appKey);

				 // If the removed package hosted the watcher, the watcher state is reset and a new
				 // watcher is started in another app.
				 if (removedPackageName != null && mWatcherPackageName != null && removedPackageName.equals(mWatcherPackageName)) {
					 resetWatcher();
					 doWatcherInitWithRetry();
				 }
			 }
		  }
		 };

	public void onAppReceivedMsg(long msgID) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "HJPushService onAppReceivedMsg msgid=" + msgID);
		mDbHelper.addMsgState(msgID, 1L << 1);
	}
	
	/**
	 * Logs every installed non-system package joined with "; "; any exception is logged and
	 * ignored.
	 */
	void printAppListToLog() {
		try {
		PushLog.inst().log(PushLog.ELogLevel.INFO,
				"HJPushService.printAppListToLog enter");
		PackageManager pm = getApplicationContext().getPackageManager();
		List<PackageInfo> allPkg = pm.getInstalledPackages(0);
		if(allPkg != null && allPkg.size() > 0) {
			String pkgLog = "";
			for(PackageInfo pi : allPkg) {
				// 如果是系统包, 就直接忽略;
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				pkgLog += pi.packageName + "; ";
			}
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.printAppListToLog app list = " + pkgLog);
		}
		}
		catch(Exception e) {
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.printAppListToLog failed: " + StringUtil.exception2String(e));
		}
	}

	/**
	 * Arms a repeating RTC_WAKEUP alarm that starts this service 300 s from now and every 300 s
	 * after that, tagged with the alarm identification; a failure is only logged.
	 */
	void initRestartTimer() {
		Intent intent = new Intent(getApplicationContext(), HJPushService.class);
		intent.putExtra("StarterIdenfication", CommonHelper.getAlarmManagerIdentication());
		try {
			// FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a later onCreate replaces the
			// alarm instead of adding another.
			mRestartPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mRestartTimerDelay * 1000, mRestartTimerDelay * 1000, mRestartPendingIntent);
		}
		catch(Exception e) {
			PushLog.inst().log(PushLog.ELogLevel.WARN,
					"HJPushService.initRestartTimer failed: " + StringUtil.exception2String(e));
		}
	}
	
	/**
	 * Guards against restart loops using a last start time in seconds and a start count, both
	 * stored in the database; negative values mean nothing is stored yet and count as a first
	 * start.
	 */
	private boolean  checkShouldExist() {
		boolean shouldExit = false;
		if(mDbHelper != null) {
			long lastStartTime = mDbHelper.getLastStartTime();
			int restartTimes = mDbHelper.getStartTimes();
			long currentTime = System.currentTimeMillis() / 1000;
			PushLog.inst().log(PushLog.ELogLevel.INFO,
					"HJPushService.checkShouldExist enter lastStartTime=" + lastStartTime + ", restartTimes=" + restartTimes + ", currentTime=" + currentTime);
			if(lastStartTime >= 0 && restartTimes >= 0) {
				// More than 60 s since the last recorded start resets the count to 1.
				if(currentTime - lastStartTime > mStartTimeLag) {
					PushLog.inst().log(PushLog.ELogLevel.INFO,
							"HJPushService.checkShouldExist time lag is long enough");
					mDbHelper.setStartTimeInfo(currentTime, 1);
				}
				else {
					// Every quick restart stores the current time, so the window slides: five
					// starts each within 60 s of the one before trigger the stop. For example, a
					// count of 4 and a start 20 s later gives 5, returns true and clears the
					// record, so the next start begins counting again.
					++restartTimes;
					if(restartTimes >= mStartTimes) {
						shouldExit = true;
						PushLog.inst().log(PushLog.ELogLevel.INFO,
								"HJPushService.checkShouldExist restartTimes=" + restartTimes + ", should exist");
						mDbHelper.clearStartTimeInfo();
					}
					else {
						PushLog.inst().log(PushLog.ELogLevel.INFO,
								"HJPushService.checkShouldExist restartTimes=" + restartTimes + ", no need to exist");
						mDbHelper.setStartTimeInfo(currentTime, restartTimes);
					}
				}
			}
			else {
				PushLog.inst().log(PushLog.ELogLevel.INFO,
						"HJPushService.checkShouldExist first time");
				mDbHelper.setStartTimeInfo(currentTime, 1);
			}
		}
		return shouldExit;
	}

}
