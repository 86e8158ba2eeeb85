/*
 * Keeps a push service alive in one of the registered apps and answers network-reachability
 * requests from other apps. On a normal start it builds an app registry from intent extras and
 * registers package-removal and dynamic receivers. It then binds to a running push service or
 * starts one, and other processes update its state through the ISvcWatcher binder. When the bound
 * push service disconnects, it does one of three things: starts a push service in another
 * registered package, restarts the same one with short retries, or schedules a delayed check that
 * is handled on the main thread. A start that only asks for network access probes reachability on
 * a worker thread, broadcasts the result to the requester and usually ends the process.
 */
package com.yy.pushsvc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.msg.WatcherEvtCheckPushRestart;
import com.yy.pushsvc.receiver.WatcherDynamicReceiver;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.NetworkAccessUtil.AppNetworkAccess;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护进程
 * 主要功能:
 * 1.检测网络可达性，并将结果广播给请求的app
 * 2.Push服务被杀时，拉起Push服务
 *    若重启Push Service失败，则启动新的Push Service
 */
public class ServiceWatcher extends Service {
    final private static String TAG = "ServiceWatcher";
    /**
     * Static, so it is shared by every instance in the process. doBindService and bindPushService
     * set it to true; doNotRestartPushService and startNewPushService(int) set it to false. While
     * it is false, restartPushService returns true without doing anything, and the disconnect and
     * event checks skip restarting.
     */
    private static boolean mRestartService       = true;
    /**
     * One-shot switch for the next disconnect. When it is true, onServiceDisconnected starts a
     * push service in another package instead of restarting this one, then clears the flag.
     */
    private static boolean mStartNewPushService  = false;

    private String         mPushServicePackageName = null;      //Push Service所在的包名
    /**
     * -1 means not yet known. While it is -1, both the immediate restart path and the delayed
     * event check refuse to restart. startNewPushService also passes this key to exclude it from
     * the candidate list.
     */
    private int            mPushServiceAppKey      = -1;        //Push Service所在的App的Key
    private PushAppManager mAppManager             = null;      //所有的Push Service（由Watcher守护）信息
    private WatcherDynamicReceiver mDynamicReceiver= null;      //动态广播，接受由PushService或Watcher进程发出的广播
    /**
     * mToken, mDeviceID and mMac are forwarded to a started push service only when all three are
     * non-null; otherwise none of them is sent.
     */
    private String         mToken                  = null;      //token
    private byte[]         mDeviceID               = null;      //deviceid
    private byte[]         mMac                    = null;      //mac
    /**
     * Maintained only by the connection callbacks below. pushServiceInit binds to an already
     * running service only while this is false.
     */
    private boolean        mBindService            = false;     //是否已经绑定了Push Service
    /**
     * Filled from the JNIWatcherPid extra or from the binder call setJNIWatcherPid, which accepts
     * only positive values.
     */
    private int	           mJNIWatcherPid          = -1;        //推送jni守护进程pid
    private String         mJNIWatcherName         = null;      //推送jni守护进程名称
    /**
     * When positive, it sets the delayed-check wait on disconnect as value * 2 * 1000
     * milliseconds. Zero or negative keeps the 2000 ms default.
     */
    private int            mJNIWatcherRestartTimelag = -1;      //推送jni守护进程重启间隔
    private boolean        mStartNormally	       = false;     //是否是后台常态化启动
    /**
     * Starts at -1 and becomes 1 after onStartNormally. handleIntent sets it to 0 for the other
     * start kinds, and onBind then refuses to return the binder.
     */
    private int            mNormal                 = -1;        //是否是常态化启动标识，0为非常态化启动，1为常态化启动

    /**
     * The Handler binds to the looper of the thread that creates the service. For a Service that
     * is the main thread, so timer callbacks posted here run handleTaskInMainThread on the main
     * thread.
     */
    private Handler  mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // msg.what carries the event type and msg.obj the event object. Only the type is used
            // by the switch.
            handleTaskInMainThread(msg.what, msg.obj);

            return;
        }
    };

    /**
     * ServiceConnection
     */
    private ServiceConnection mConn2PushService = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // pushServiceInit reads this flag to avoid binding a second time.
            mBindService = true;
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Marked unbound first, so any later pushServiceInit call would bind again.
            mBindService = false;
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected " + (mStartNewPushService ? "start new " : "restart ") + "push service");
            // Start-new mode, requested through the binder or startNewPushService(int). It picks a
            // push service in another registered package, then clears the request so later
            // disconnects go back to the restart logic.
            if (mStartNewPushService) {
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected start new service");
                startNewPushService();
                mStartNewPushService = false;
            } else {
                // The immediate restart path runs only when a JNI watcher name is known and
                // isJNIWatcherExist returns 0 for that pid and name. With no name, control always
                // goes to the delayed timer branch.
                if (mJNIWatcherName != null && nativeHelper.isJNIWatcherExist(mJNIWatcherPid, mJNIWatcherName.getBytes()) == 0) {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected JNIWatcher be killed, pid=" + mJNIWatcherPid + ", pkg name=" + mJNIWatcherName);
                    // Restarting requires four things: restarts enabled, both a package name and
                    // an app key known, and the package still installed. Otherwise the disconnect
                    // is only logged.
                    if (mRestartService && mPushServicePackageName != null && mPushServiceAppKey != -1 && AppPackageUtil.isPackageExist(getApplicationContext(), mPushServicePackageName)) {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected restart push service pkgName=" + mPushServicePackageName + ", appKey=" + mPushServiceAppKey);
                        // The package name and key are copied into finals because the retry thread
                        // checks them later, after the fields may have been changed by binder
                        // calls.
                        final String svcPkgName = mPushServicePackageName;
                        final int svcAppKey = mPushServiceAppKey;
                        // The first attempt runs synchronously in the callback. The retry thread
                        // starts only if that attempt fails to start or bind.
                        if (!restartPushService()) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected thread start");
                                    // Sleeps grow as i * 20 ms, giving 20, 40, 60, 80 and 100 ms,
                                    // or 300 ms in total, so at most five further attempts follow
                                    // the first one.
                                    for (int i = 1; i <= 5; ++i) {
                                        try {
                                            Thread.sleep(i * 20);
                                            // The checks are repeated before each try, and a try
                                            // happens only while no HJPushService is running. If a
                                            // check fails, that round is skipped and the loop
                                            // continues until five rounds pass or a restart
                                            // succeeds.
                                            if (mRestartService && svcPkgName != null && svcAppKey != -1 && AppPackageUtil.isPackageExist(getApplicationContext(), svcPkgName) && !AppPackageUtil.isServiceRunning(getApplicationContext(), HJPushService.class.getName())) {
                                                if (restartPushService()) {
                                                    break;
                                                }
                                                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected thread start");
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                            };
                            Thread thread = new Thread(runnable);
                            thread.start();
                        }
                    } else {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected will not restart push service pkgName=" + mPushServicePackageName + ", appKey=" + mPushServiceAppKey);
                    }
                } else {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected JNIWatcher exist");

                    // Default wait in milliseconds before the delayed check.
                    int timeDelayToTryToRestartPushService = 2000;
                    if (mJNIWatcherRestartTimelag > 0) {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected will start timer: " + mJNIWatcherRestartTimelag);
                        // For example, a lag of 5 gives 5 * 2 * 1000 = 10000 ms before the check
                        // event is posted.
                        timeDelayToTryToRestartPushService = mJNIWatcherRestartTimelag * 2 * 1000;
                    } else {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mConn2PushService.onServiceDisconnected will not start timer: " + mJNIWatcherRestartTimelag);
                    }

                    // The handler is captured in a final local so the TimerTask, which runs on the
                    // Timer's own thread, can post back to the main thread.
                    final Handler handler = mHandler;
                    // Each disconnect creates its own Timer thread for one scheduled task.
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher ServiceConnection.onServiceDisconnected enter");
                            if (handler != null) {
                                // The event's own type becomes msg.what. handleTaskInMainThread
                                // acts only when that type is 501 and ignores any other.
                                WatcherEvtCheckPushRestart evt = new WatcherEvtCheckPushRestart();
                                Message msg = handler.obtainMessage();
                                msg.what = evt.getEventType();
                                msg.obj = evt;
                                handler.sendMessage(msg);
                            } else {
                                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher ServiceConnection.onServiceDisconnected no handler");
                            }
                        }
                    };
                    // A one-shot schedule: the check runs once after the wait.
                    timer.schedule(timerTask, timeDelayToTryToRestartPushService);
                }
            }
        }
    };

    /**
     * ISvcWatcher Stub，服务提供给其他进程调用的接口
     */
    private final ISvcWatcher.Stub mBinder = new ISvcWatcher.Stub() {
        @Override
        public void appUnregistered(int appKey) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.appUnregistered appKey =" + appKey);
            // Removes the entry for that key from the current registry.
            mAppManager.removeApp(appKey);
        }

        @Override
        public void appRegistered(byte[] buf) throws RemoteException {
            PushAppInfo appInfo = new PushAppInfo();
            // The buffer is decoded into a fresh PushAppInfo and handed to the registry through
            // setApp.
            appInfo.unmarshall(buf);
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.appRegistered appKey=" + appInfo.getAppKey() + ", pkgName=" + appInfo.getPackageName());
            mAppManager.setApp(appInfo);
        }

        @Override
        public void accountUnbind(int appKey, String account) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.accountUnbind appKey=" + appKey + ", account=" + account);
            // An unknown key is ignored. For a known one, only the bound flag is cleared.
            PushAppInfo info = mAppManager.getApp(appKey);
            if (info != null) {
                info.setIsBinded(false);
            }
        }

        @Override
        public void accountBind(byte[] buf) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.accountBind");
            PushAppInfo appInfo = new PushAppInfo();
            appInfo.unmarshall(buf);
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.accountBind appKey=" + appInfo.getAppKey() + ", pkgName=" + appInfo.getPackageName());
            mAppManager.setApp(appInfo);
        }

        @Override
        public void setPushServicePackageName(String name) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.setPushServicePackageName packageName=" + name);
            // A null name leaves the previous package name in place.
            if (name != null) {
                mPushServicePackageName = name;
            }
            return;
        }

        @Override
        public void stopWatcher() throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.stopWatcher");
            // stopSelf leads to onDestroy, which ends the whole process with System.exit.
            ServiceWatcher.this.stopSelf();
        }

        @Override
        public void sendPushAppManager(byte[] buf) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.sendPushAppManager");
            // Replaces the registry wholesale with the decoded copy. setAppManager then points it
            // at this service as its context.
            PushAppManager appMgr = new PushAppManager();
            appMgr.unmarshall(buf);
            appMgr.printAppInfoToLog();
            ServiceWatcher.this.setAppManager(appMgr);
            mAppManager.printAppInfoToLog();
            return;
        }

        @Override
        public void setPushServiceAppKey(int appkey) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.setPushServiceAppKey appKey =" + appkey);
            // Stored without validation, so -1 can be set back and will disable the restart
            // checks.
            mPushServiceAppKey = appkey;
        }

        @Override
        public void doNotRestartPushService() throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.doNotRestartPushService");
            // Stays false until bindPushService is called or a doBindService succeeds.
            mRestartService = false;
        }

        @Override
        public void setToken(String token) throws RemoteException {
            // Sets only the token. A started push service receives it only when the device id and
            // mac are also known.
            mToken = token;
        }

        @Override
        public void bindPushService(String name) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.bindPushService pkg name=" + name);
            if (name != null) {
                // Restarts are re-enabled and the package recorded before binding, so a later
                // disconnect targets this package.
                mRestartService = true;
                mPushServicePackageName = name;
                doBindService(name);
            }
        }

        @Override
        public void startNewPushService() throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService");
            // Only raises the flag. The switch happens on the next disconnect of the bound
            // service.
            mStartNewPushService = true;
        }

        @Override
        public void setPushAppInfo(byte[] buf) throws RemoteException {
            PushAppInfo appInfo = new PushAppInfo();
            appInfo.unmarshall(buf);
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.setPushAppInfo appKey=" + appInfo.getAppKey() + ", pkgName=" + appInfo.getPackageName() + ", net access=" + appInfo.getNetworkAccess().toString());
            mAppManager.setApp(appInfo);
        }

        @Override
        public byte[] getAppManager() throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.getAppManager");
            // Serializes the current registry for the calling process.
            return mAppManager.marshall();
        }

        @Override
        public void setJNIWatcherPid(int pid) throws RemoteException {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.setJNIWatcherPid pid=" + pid);
            // Non-positive pids are ignored, keeping the earlier value.
            if (pid > 0) {
                mJNIWatcherPid = pid;
            }
            return;
        }
    };

    /**
     * 系统广播接收者
     */
    private BroadcastReceiver mSysReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mSysReceiver.onReceive");

            // Only package removals are handled, matching the filter registered in
            // onStartNormally.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // 1.从appManager中移除该APP，若是PushService所在的包，call startNewPushService
                String removedPackageName = intent.getDataString();
                // The data string is a URI such as "package:a.b"; the prefix is stripped, leaving
                // "a.b".
                if (removedPackageName != null && removedPackageName.startsWith("package:")) {
                    removedPackageName = removedPackageName.substring("package:".length());
                }
                mAppManager.removeAppByPackageName(removedPackageName);
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.mSysReceiver.onReceive removedPackageName=" + removedPackageName);

                // If the removed package hosted the watched push service, another registered
                // package is asked to run it.
                if (removedPackageName != null && mPushServicePackageName != null && removedPackageName.equals(mPushServicePackageName)) {
                    startNewPushService();
                }
            }

            return;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is returned both before any start command (-1) and after a normal start (1).
        // Only the other start kinds, which set 0, get null.
        if (mNormal != 0) {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onBind");
            return mBinder;
        } else {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onBind watcher not working");
            return null;
        }
    }

    @Override
    public void onCreate() {
    	// Config, file helper and log setup come first so the later steps can log.
    	ConfigLoader.loadConfig();
        PushFileHelper.instance().init(this);
        PushLog.inst().setTag("Watcher");
        PushLog.inst().init(this);
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onCreate pkgName=" + getPackageName());
        // Tries up to three times to load the native library that backs nativeHelper. On the third
        // failure it returns without calling super.onCreate.
        for (int i = 0; i < 3; i++) {
	        try {
	        	System.loadLibrary("hjpushsvc");
	        }  catch (UnsatisfiedLinkError e) {
	        	PushLog.inst().log(ELogLevel.ERROR, "ServiceWatcher.onCreate load lib error at create:" + e.getMessage());
	        	if (2 != i){
	        		continue;
				} else
	        		return;
	        }
	        // Leaves the loop after the first successful load.
	        break;
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartCommand pkgName=" + getPackageName());

        handleIntent(intent);

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // every run comes from an explicit start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onDestroy");
        try {
            // All three releases share one try block. If one throws, the rest are skipped and only
            // a warning is logged; for example, this happens when a receiver was never registered
            // on a network-only start.
            if (mDynamicReceiver != null) {
                unregisterReceiver(mDynamicReceiver);
            }
            if (mSysReceiver != null) {
                unregisterReceiver(mSysReceiver);
            }
            unbindService(mConn2PushService);
        } catch (Exception e) {
            PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onDestroy error: " + StringUtil.exception2String(e));
        }

        super.onDestroy();

        // force to exit.
        try {
            // The ping process is stopped before exiting, with any failure logged.
            NetworkAccessUtil.stopPingProcess();
        } catch (Exception e) {
            PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onDestroy stopPingProcess error: " + StringUtil.exception2String(e));
        }

        // Ends the whole process, including any retry threads or pending timers.
        System.exit(0);
        return;
    }

    @Override
    public void onLowMemory() {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onTrimMemory level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onRebind(Intent intent) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onTaskRemoved " + rootIntent.toString());
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Push服务初始化
     * @return 无返回值
     */
    private void pushServiceInit() {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.pushServiceInit");

        // 1.若push服务已经启动，且未绑定，则绑定push服务
        if (AppPackageUtil.isServiceRunning(this, HJPushService.class.getName())){
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.pushServiceInit no need to start push service");
            if (!mBindService) {
                // Finds which package hosts the running instance and binds to it. A null result
                // leaves the watcher unbound.
                String svcPkgName = AppPackageUtil.getServicePackageName(this, HJPushService.class.getName());
                if (svcPkgName != null) {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.pushServiceInit bind service");
                    doBindService(svcPkgName);
                } else {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.pushServiceInit can't service");
                }
            }
        }
        // 2.若push服务未启动，则启动新的push服务
        else {
            // No instance is running, so one is started from the registry candidates.
            startNewPushService();
        }
    }

    /**
     * 重启Push服务
     * @return
     * 返回true表示重启服务并绑定成功，或无需重启
     * 返回false表示重启服务失败或重启服务成功,但绑定服务失败
     */
    private boolean restartPushService(){
        // Starts as true so that disabled restarts report success and callers do not fall back to
        // starting a new service.
        boolean bSuend = true;
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.restartPushService RestartService=" + mRestartService + ", svc pkg name=" + mPushServicePackageName);

        if (!mRestartService) {
            return bSuend;
        }

        Intent intent = new Intent();
        // Targets HJPushService inside the recorded push package, which must be non-null when
        // restarts are enabled.
        intent.setComponent(new ComponentName(mPushServicePackageName, HJPushService.class.getName()));
        // The extras identify this watcher as the starter and carry this package name, its app key
        // and the serialized registry.
        intent.putExtra("StarterIdenfication",
                        CommonHelper.getWatcherIdentication());
        intent.putExtra("AppPackageName", getApplicationContext().getPackageName());
        intent.putExtra("AppID", AppPackageUtil.getAppKey(getApplicationContext()));
        intent.putExtra("com.yy.pushsvc.PushAppManager", mAppManager.marshall());
        if (mToken != null && mDeviceID != null && mMac != null) {
            intent.putExtra("token", mToken);
            intent.putExtra("DeviceID", mDeviceID);
            intent.putExtra("Mac",mMac);
        } else {
            PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.restartPushService token=" + (mToken == null ? "null" : "***") + ", deviceid=" + mDeviceID + ", mac=" + mMac);
        }
        // A null ComponentName from startService means the service could not be found or started,
        // so no bind is tried and the result is false.
        if (null != startService(intent)) {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.restartPushService start and bind push service");
            // After a successful start, the overall result is whether the bind succeeded.
            bSuend = doBindService(mPushServicePackageName);
        } else {
            bSuend = false;
            PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.restartPushService failed to restart service");
        }
        return bSuend;
    }

    /**
     * 启动新的Push服务
     * @return 返回类型为void
     */
    private void startNewPushService() {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService");
        // The current push app key is excluded, so the service that just died is not chosen again
        // through its key.
        ArrayList<Integer> exceptAppIDs = new ArrayList<Integer>();

        exceptAppIDs.add(mPushServiceAppKey);
        ArrayList<PushAppInfo> appInfoList = mAppManager.getPackageSortedByVersion(exceptAppIDs);
        mAppManager.printAppInfoToLog();
        // A null list means there is no candidate, so nothing is started.
        if (appInfoList == null) {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService no push service to start");
            return;
        }
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService get appInfo.size=" + appInfoList.size());
        // 从列表末尾开始依次尝试启动
        for (int i = 0 ; i < appInfoList.size(); i++) {
            PushAppInfo appInfo = appInfoList.get(appInfoList.size() - 1 - i);
            // Null entries and the current push package are skipped, so the same package is also
            // excluded by name.
            if (appInfo != null && !appInfo.getPackageName().equals(mPushServicePackageName)) {
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService " + appInfo.getPackageName() + "." + HJPushService.class.getName());

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(appInfo.getPackageName(), HJPushService.class.getName()));
                intent.putExtra("StarterIdenfication",
                                CommonHelper.getWatcherIdentication());
                // Carries the same registry and starter identity that restartPushService sends.
                intent.putExtra("com.yy.pushsvc.PushAppManager", mAppManager.marshall());
                intent.putExtra("AppPackageName", getApplicationContext().getPackageName());

                if (mToken != null && mDeviceID != null && mMac != null) {
                    intent.putExtra("token", mToken);
                    intent.putExtra("DeviceID", mDeviceID);
                    intent.putExtra("Mac",mMac);
                } else {
                    PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.startNewPushService token=" + (mToken == null ? "null" : "***") + ", deviceid=" + mDeviceID + ", mac=" + mMac);
                }
                // The first candidate that starts successfully is bound, and the method returns.
                // The bind result is not checked here.
                if (null != startService(intent)) {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService " + appInfo.getPackageName() + "." + HJPushService.class.getName() + " succeed");
                        doBindService(appInfo.getPackageName());
                        return;
                } else {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService " + appInfo.getPackageName() + ".com.yy.pushsvc.HJPushService falied");
                    // Moves on to the next candidate when this one could not be started.
                    continue;
                }
            }
        }

        // Reached when every candidate was skipped or failed to start.
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService no watcher to start");
    }

    /**
     * 绑定服务
     * @return 是否成功
     * 成功返回true
     * 不成功返回false
     */
    private boolean doBindService(String packageName) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.doBindService pkg=" + packageName);

        boolean res = false;
        Intent intent2Bind = new Intent();
        intent2Bind.setComponent(new ComponentName(packageName, HJPushService.class.getName()));
        // Flags of 0 mean no BIND_AUTO_CREATE, so the bind does not create the service. The
        // connection arrives once the service is running through startService.
        res = bindService(intent2Bind, mConn2PushService, 0);
        if (res) {
            // Only a successful bind records this package as the watched one and re-enables
            // restarts.
            mPushServicePackageName = packageName;
            mRestartService = true;
        }
        return res;
    }

    /**
     * 接收PushService设置APPManager组件
     * @param appManager
     * @return 无返回值
     */
    private void setAppManager(PushAppManager appManager) {
        mAppManager = appManager;
        // The context is set again because a registry decoded from a buffer arrives without one.
        mAppManager.setContext(this);
    }

    public void setPushServicePackageName(String name) {
        // Plain setter for the watched push package, read by the restart and removal logic.
        mPushServicePackageName = name;
    }

    public String getPushServicePackageName() {
        return mPushServicePackageName;
    }

    /**
     * 处理Intent
     * @param intent
     * @return 无
     */
    private final void handleIntent(Intent intent) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleIntent");
        // A null intent leaves mNormal unchanged, so a later intent can still take the normal
        // start path.
        if (intent == null) {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleIntent intent is null");
            return;
        }
        String whyToStartWathcer = intent.getStringExtra("WhyToStartWatcher");
        // The normal path runs only on the first handled intent, and only when the reason is
        // absent or "StartWatcherNormally". For example, a first intent with reason
        // "StartWatcherToGetNetAccess" fails this test, reaches the next branch, sets mNormal to 0
        // and runs the network check.
        if (mNormal == -1 && (whyToStartWathcer == null || whyToStartWathcer.equals("StartWatcherNormally"))) {
            onStartNormally(intent);
        } else if (intent.hasExtra("WhyToStartWatcher")) {
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleIntent whyToStartWathcer=" + whyToStartWathcer);
                mNormal = 0;
                if (whyToStartWathcer.equals("StartWatcherToGetNetAccess")) {
                    int fromAppKey       = intent.getIntExtra("AppID", -1);
                    String fromSvcPkgName= intent.getStringExtra("AppPackageName");
                    String watcherPkgName= intent.getStringExtra("WatcherPackageName");

                    // Both the caller's AppID and AppPackageName are required. Without them no
                    // check runs, and the service stays with binding refused.
                    if (fromAppKey != -1 && fromSvcPkgName != null) {
                        onCheckNetworkAccess(fromAppKey, fromSvcPkgName, watcherPkgName);
                    }
                }
        } else {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleIntent don't know why to start wathcer");
            // An intent that gives no reason and does not qualify for a normal start also marks
            // the watcher as not working.
            mNormal = 0;
        }
    }

    /**
     * onCreate之后会执行，做一些初始化的工作
     * @param intent
     * @return 无
     */
    private final void onStartNormally(Intent intent) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally");

        // 0.创建appManager
        mAppManager = new PushAppManager();
        mAppManager.setContext(this);

        // 1.注册系统广播接收者
        IntentFilter filterPkgRemoved = new IntentFilter();
        filterPkgRemoved.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED broadcasts carry a package: data URI. Without this scheme the filter
        // would match none of them.
        filterPkgRemoved.addDataScheme("package");
        registerReceiver(mSysReceiver, filterPkgRemoved);

        // 3.注册动态广播接收者
        mDynamicReceiver = new WatcherDynamicReceiver();
        mDynamicReceiver.setServiceWatcher(this);
        IntentFilter filterDynamicReceiver = new IntentFilter();
        // Listens on an action built from this app's key and on a shared normal action. Priority
        // 1000 only affects ordered broadcasts.
        filterDynamicReceiver.addAction(CommonHelper.getWatcherDynamicActionPrefix() + AppPackageUtil.getAppKey(this));
        filterDynamicReceiver.addAction(CommonHelper.getWatcherDynamicNormalAction());
        filterDynamicReceiver.setPriority(1000);
        registerReceiver(mDynamicReceiver, filterDynamicReceiver);

        // 5.处理Intent中的数据  a)appManager
        if (intent != null) {
            if (intent.hasExtra("StarterIdenfication")) {
                String identify = intent.getStringExtra("StarterIdenfication");
                if (identify != null) {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally starter is " + identify);
                } else {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally starter is system");
                }
            } else {
                PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally no identification");
            }
            if (intent.hasExtra("com.yy.pushsvc.PushAppManager")) {
                byte[] appMgrBuf = intent.getByteArrayExtra("com.yy.pushsvc.PushAppManager");
                if (appMgrBuf != null) {
                    // The buffer is decoded into the fresh registry, and the context is set again
                    // afterwards.
                    mAppManager.unmarshall(appMgrBuf);
                    mAppManager.setContext(this);
                    mAppManager.printAppInfoToLog();
                } else {
                    PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally appMgrBuf == null");
                }
            } else {
                PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally no app manager");
            }
            // The values are taken only when all three extras are present. A null value is still
            // stored and only logged.
            if (intent.hasExtra("token") && intent.hasExtra("Mac") && intent.hasExtra("DeviceID")) {
                mToken = intent.getStringExtra("token");
                mMac = intent.getByteArrayExtra("Mac");
                mDeviceID = intent.getByteArrayExtra("DeviceID");
                if (mToken ==null) PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally token == null");
                if (mMac ==null) PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally mac == null");
                if (mDeviceID ==null) PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally deviceid == null");
            } else {
                PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally no token");
            }
            if (intent.hasExtra("AppPackageName")) {
                // In this intent, AppPackageName names the push service's package, which restart
                // and removal handling later use.
                mPushServicePackageName = intent.getStringExtra("AppPackageName");
                if (mPushServicePackageName == null) {
                    PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally push svc pkg name == null");
                }
            } else {
                PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally no svc pkg name");
            }
            if (intent.hasExtra("JNIWatcherName")) {
                mJNIWatcherName = intent.getStringExtra("JNIWatcherName");
                if (mJNIWatcherName == null) {
                    PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally jni watcher name == null");
                }
            } else {
                PushLog.inst().log(ELogLevel.WARN, "ServiceWatcher.onStartNormally no jni watcher name");
            }
            if (intent.hasExtra("JNIWatcherPid")) {
                // Yields -1 when the extra holds no int, and that value is logged as an error.
                mJNIWatcherPid = intent.getIntExtra("JNIWatcherPid", -1);
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally push svc jni watcher pid=" + mJNIWatcherPid);
                if (mJNIWatcherPid == -1) {
                    PushLog.inst().log(ELogLevel.ERROR, "ServiceWatcher.onStartNormally push svc jni watcher pid = -1");
                }
            } else {
                PushLog.inst().log(ELogLevel.ERROR, "ServiceWatcher.onStartNormally no jni watcher pid");
            }
            if (intent.hasExtra("JNIWatcherRestartTimelag")) {
                // Yields -1 when missing or of the wrong type, which the disconnect logic treats
                // as no lag and uses the 2000 ms default.
                mJNIWatcherRestartTimelag = intent.getIntExtra("JNIWatcherRestartTimelag", -1);
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally push svc jni watcher restart timelag=" + mJNIWatcherRestartTimelag);
                if (mJNIWatcherRestartTimelag == -1) {
                    PushLog.inst().log(ELogLevel.ERROR, "ServiceWatcher.onStartNormally push svc jni watcher restart timelag = -1");
                }
            } else {
                PushLog.inst().log(ELogLevel.ERROR, "ServiceWatcher.onStartNormally no jni watcher restart timelag");
        	}

        } else {
            PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onStartNormally intent==null");
        }

        // Both flags are set before pushServiceInit. mStartNormally lets a later network check
        // keep this process alive, and mNormal = 1 keeps onBind returning the binder.
        mStartNormally = true;
        mNormal = 1;

        // 6.初始化推送服务
        pushServiceInit();
    }

    /**
     * 检测网络可达性
     * @param fromAppKey 请求方的appKey
     * @param fromPkgName 请求方的包名
     * @param watcherPkgName 守护进程的包名
     * @return 无
     */
    private final void onCheckNetworkAccess(final int fromAppKey, final String fromPkgName, final String watcherPkgName) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onCheckNetworkAccess fromAppKey=" + fromAppKey + ", fromPkgName=" + fromPkgName);
        Runnable runnable = new Runnable() {
            public void run() {
                // 1.检测网络可达性
                AppNetworkAccess appNetworkAccess = new AppNetworkAccess(NetworkAccessUtil.getNetworkAccess(getApplicationContext()));
                PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onCheckNetworkAccess " + "appID=" + AppPackageUtil.getAppKey(getApplicationContext()) + ", net access=" + appNetworkAccess.toString());

                // 3.发送动态广播到原app的发送者，带上网络可达性和本进程的包名和appid
                Intent intent = new Intent(CommonHelper.getPushServiceAction(fromAppKey));
                intent.putExtra("IntentType", "GetNetworkAccessRes");
                intent.putExtra("AppID", AppPackageUtil.getAppKey(getApplicationContext()));
                intent.putExtra("AppPackageName", getApplicationContext().getPackageName());
                intent.putExtra("NetworkAccess", appNetworkAccess.marshall());
                intent.setPackage(fromPkgName);
                sendBroadcast(intent);

                // The process stays alive only when the request named this package as the watcher
                // and this process had already started normally. Any other network-only start
                // exits once the answer is sent.
                if (watcherPkgName != null &&
                    watcherPkgName.equals(getApplicationContext().getPackageName()) &&
                    mStartNormally) {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onCheckNetworkAccess should not exit, pkg name=" + watcherPkgName);
                } else {
                    // 4.结束服务
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.onCheckNetworkAccess should exit, pkg name=" + watcherPkgName);
                    NetworkAccessUtil.stopPingProcess();
                    System.exit(0);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void startNewPushService(int svcAppKey) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.startNewPushService svcAppKey=" + svcAppKey + ", push app key=" + mPushServiceAppKey);
        // Acts only when a positive key matches the watched push service. For example, with
        // mPushServiceAppKey 12, passing 12 switches the next disconnect to start-new mode and
        // disables restarts; passing 0 or -1 never matches.
        if (mPushServiceAppKey > 0 && mPushServiceAppKey == svcAppKey) {
            mStartNewPushService = true;
            mRestartService = false;
        }
        return;
    }

    private void handleTaskInMainThread(int eventType, Object param) {
        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleTaskInMainThread eventType=" + eventType);

        switch (eventType) {
        case 501:
            {
                // The same checks as the immediate path, plus a requirement that no HJPushService
                // is running, so a service that came back during the wait is left alone.
                if (mRestartService && mPushServicePackageName != null && mPushServiceAppKey != -1 && AppPackageUtil.isPackageExist(getApplicationContext(), mPushServicePackageName) && !AppPackageUtil.isServiceRunning(getApplicationContext(), HJPushService.class.getName())) {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleTaskInMainThread try restart service");
                    // If the restart fails, the method falls back to starting a push service in
                    // another registered package.
                    if (!restartPushService()) {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleTaskInMainThread restart service fail, start a new one");
                        startNewPushService();
                    } else {
                        PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleTaskInMainThread try restart service succeed");
                    }
                } else {
                    PushLog.inst().log(ELogLevel.INFO, "ServiceWatcher.handleTaskInMainThread no need to restart service");
                }
            }
            break;
        // Any other event type is ignored.
        default:
            break;
        }
    }
}
