/*
 * Runs on the push service thread pool and decides what to do when the app may not reach the
 * current network. If the channel is already logged in, it returns at once. On a REJECT result it
 * adds the rejection and the current network status to the app's stored info. Then, if
 * ServiceWatcher is running, it asks the app manager for other apps that might reach the network.
 * A returned list leads to ping being disabled and a TaskStopPushService queued on the same pool,
 * while a null result starts the service's check-network timer. Any other access result is only
 * logged.
 */
package com.yy.pushsvc.threadtask;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushAppManager;
import com.yy.pushsvc.PushServiceThreadPool;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.ArrayList;

public class TaskCheckNetworkAccess extends PushServiceThreadPool.PushServiceRunnable {
	private final static String mType = "TaskCheckNetworkAccess";

    private HJPushService mPushService = null;
    private PushServiceThreadPool mThreadPool = null;

    private String TAG = "TaskCheckNetworkAccess";
    
    public TaskCheckNetworkAccess(PushServiceThreadPool pool,
                                  HJPushService pushService, String callerClassName) {
        super(mType, true, pool);
        mThreadPool = pool;
        mPushService = pushService;
        if (null != callerClassName) {
            // A null caller name leaves the tag as plain TaskCheckNetworkAccess.
            TAG = TAG + "(" + callerClassName + ")";
        }
    }

	public String getTaskType() {
		return mType;
	}

	@Override
	public void doRun() {
		// The login check runs first, so a logged-in channel skips the network lookup and all of
		// the work below.
		if(mPushService.isChannelStateLogined()){
			PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + " is logined no need to check network");
			return;
		}
		
		NetworkAccessUtil.ENetworkAccess netAccess = NetworkAccessUtil.getAccessToCurrentNetwork(mPushService);
		if (netAccess == NetworkAccessUtil.ENetworkAccess.REJECT) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + " can not access current network");
			// 更新appInfo网络, 状态
			PushAppManager.PushAppInfo appInfo = mPushService.getAppInfo(AppPackageUtil.getAppKey(mPushService.getApplicationContext()));
			// The rejection is recorded only when the app info exists and already holds a
			// network-access history.
			if ((null != appInfo) && (null != appInfo.getNetworkAccess())) {
				NetworkAccessUtil.ENetworkStatus netStatus = NetworkAccessUtil.getNetworkStatus(mPushService);
				
				NetworkAccessUtil.AppNetworkAccess newNetAccess = new NetworkAccessUtil.AppNetworkAccess(netAccess, netStatus);
				appInfo.addNewNetworkAccess(newNetAccess);
	            // The changed app info is written back to the service so the new access entry is
	            // kept.
	            mPushService.setAppInfo(appInfo);
	            mPushService.printAppInfosToLog();
			}
			
			// 检查整机网络状态
			if(AppPackageUtil.isServiceRunning(mPushService, "com.yy.pushsvc.ServiceWatcher")){
				ArrayList<Integer> exceptAppKeys = new ArrayList<Integer>();
				// This app's own key is excluded, so the search covers only other apps.
				exceptAppKeys.add(AppPackageUtil.getAppKey(mPushService));
				ArrayList<PushAppManager.PushAppInfo> mightAccessApps =
				mPushService.getAppManager().getNetworkMightAccessApps(exceptAppKeys);
				// A non-null list, even an empty one, takes the stop path.
				if (null != mightAccessApps) {
				    PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + " stop service");
				    
				    //检查网络时使用
				    NetworkAccessUtil.notAbleToPing();
				    
					TaskStopPushService taskStopService = new TaskStopPushService(mThreadPool, mPushService);
					taskStopService.excute();
				} else {
					PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + " all app can not access to current network");
					mPushService.startCheckNetworkAccessTimer();
				}
			}
		}
		else 
		{
		    PushLog.inst().log(PushLog.ELogLevel.INFO, TAG+" can access current network");
		}
	}
}
