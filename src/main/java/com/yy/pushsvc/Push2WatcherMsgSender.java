/*
 * Sends control broadcasts from the push service to watcher components in client apps.
 * startWatcher targets one app through a static action built from its app ID. stopWatcher sets the
 * dynamic action prefix and broadcasts to all apps. startNewPushService asks only the packages
 * with a ServiceWatcher currently running to launch a new push service. Delivery and prefix
 * handling come from BaseBroadcastSender.
 */
package com.yy.pushsvc;

import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.util.ArrayList;

/**
 * 与watcher通信
 *
 */
public class Push2WatcherMsgSender extends BaseBroadcastSender {

	private static final String TAG = "Push2WatcherMsgSenger";

	public Push2WatcherMsgSender(HJPushService svc, PushAppManager appMgr) {
		super(svc, appMgr);
	}

	/**
	 * 通知watcher启动
	 * @method name: startWatcher 
	 * @method purpose: 目标App的appID的watcher
	 */
	public void startWatcher(int appID)
	{
		PushLog.inst().log(ELogLevel.INFO,"Push2WatcherMsgSender.startWatcher appID=" + appID);
		
		Intent intent = newStaticIntentToApp(appID);
		intent.putExtra("IntentType","StartWatcher");
		sendBroadcastToApp(appID, intent);
	}

	/**
	 * 通知watcher停止
	 * @method name: stopWatcher 
	 */
	public void stopWatcher()
	{
		PushLog.inst().log(ELogLevel.INFO,"Push2WatcherMsgSender.stopWatcher");
		
		// The intent is built without an action; the dynamic watcher prefix is set on the sender
		// before sendBroadcastToAllApp runs.
		Intent intent = new Intent();
		intent.putExtra("IntentType", "StopWatcher");
		setIntentPrefix(CommonHelper.getWatcherDynamicActionPrefix());
		sendBroadcastToAllApp(intent);
	}
	
	/**
	 * method name: startNewPushService
	 * method purpose: 通知watcher启动新的PushService
	 */
	public void startNewPushService()
	{	
		PushLog.inst().log(ELogLevel.INFO,"Push2WatcherMsgSender.startNewPushService");
		
		// Targets are found from running ServiceWatcher services; entries that are null or lack a
		// package name are skipped.
		ArrayList<RunningServiceInfo> watcherList = AppPackageUtil.getServiceInfoList(mContext, ServiceWatcher.class.getName());
		
		
		ArrayList<String> watcherPkgNameList = new ArrayList<String>();
		if(watcherList != null && watcherList.size()>0)
		{
			for(RunningServiceInfo svcInfo:watcherList)
			{
				if(svcInfo == null
						|| svcInfo.service.getPackageName() == null)
					continue;
				PushLog.inst().log(ELogLevel.INFO,"Push2WatcherMsgSender.startNewPushService to pkg="+svcInfo.service.getPackageName());
				watcherPkgNameList.add(svcInfo.service.getPackageName());
			}
		}
		// Nothing is sent when no running watcher was found. The extras tell watchers which
		// package and app key the request comes from.
		if(watcherPkgNameList!=null && watcherPkgNameList.size()>0)
		{
			Intent intent = new Intent();
			intent.setAction(CommonHelper.getWatcherDynamicNormalAction());
			intent.putExtra("IntentType", "StartNewPushService");
			intent.putExtra("AppPackageName",mContext.getApplicationContext().getPackageName());
	        intent.putExtra("AppID", AppPackageUtil.getAppKey(mContext));
			sendBroadcastToPackages(intent, watcherPkgNameList);
		}
	}
	
	/**
	 * Uses the same static watcher action that getAppNetworkAccess puts on its explicit start
	 * intents.
	 */
	private Intent newStaticIntentToApp(int appID)
	{
		String appKey = CommonHelper.getWatcherStaticAction(appID);
		
		Intent intent = new Intent(appKey);
		return intent;
	}
	
	@SuppressWarnings("unused")
	private Intent newDynamicIntentToApp(int appID)
	{
		String appKey = CommonHelper.getWatcherDynamicAction(appID);
		
		Intent intent = new Intent(appKey);
		return intent;
	}
}
