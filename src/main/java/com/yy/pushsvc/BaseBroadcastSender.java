/*
 * Delivers push Intents to registered apps by resolving each app ID to a package name through the
 * PushAppManager and then aiming the Intent at that package. Every send method changes the Intent
 * it is given (package, action, extras or component), so a caller that reuses one Intent keeps the
 * last target's settings. The Context and the app manager can be swapped through setters.
 * sendBroadcastToAllApp needs setIntentPrefix to have been called first, because it builds each
 * action from that prefix.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/*
 * 广播发送超类，提供灵活的分类别信息发送方式
 */
public class BaseBroadcastSender {
	private static final String TAG = "BaseBroadcastSender";
	
	protected Context mContext = null;
	protected PushAppManager mPushAppManager = null;			// app信息管理
	/**
	 * Only sendBroadcastToAllApp reads this, appending each app's map key to it; it stays null
	 * until setIntentPrefix runs.
	 */
	protected String mIntentActionPrefix = null; 				// Intent的action前缀，用于发送广播
	
	public BaseBroadcastSender(Context context, PushAppManager appManager) {
		mContext = context;
		mPushAppManager = appManager;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public void setAppManager(PushAppManager appManager) {
		mPushAppManager = appManager;
	}
	
	/*
	 * 设置Action前缀，用于发送广播
	 */
	public void setIntentPrefix(String prefix) {
		mIntentActionPrefix = prefix;
	}
	
	/*
	 * 向某个app发送广播
	 */
	protected boolean sendBroadcastToApp(int appID, Intent intent) {
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToApp enter appID=" + appID);
		
		boolean ret = false;
		// Returns false without sending when the app ID is unknown or its info has no package
		// name; the log is the only place the two null cases are told apart.
		PushAppInfo appInfo = mPushAppManager.getApp(appID);
		if(appInfo == null || appInfo.getPackageName() == null)
		{
			if(appInfo == null)
			{
				PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToApp appInfo == null");
			}
			else if(appInfo.getPackageName() == null)
			{
				PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToApp appInfo.mPackageName == null");
			}
			return ret;
		}
		
		// Restricting the Intent to one package keeps other apps that listen for the same action
		// from receiving it; true means only that sendBroadcast was called, not that any receiver
		// got it.
		intent.setPackage(appInfo.getPackageName());
		mContext.sendBroadcast(intent);
		ret = true;
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToApp appID=" + appID + ", packageName=" + appInfo.getPackageName());
		
		return ret;
	}
	
	/**
	 * Uses the same lookup and failure rules as sendBroadcastToApp, but delivers through
	 * startService on an explicit component, the class named HJRemoteService inside the target
	 * app's package. The message type always rides along as an extra, and the app's receiver list
	 * does too when the app has one, both under CommonHelper keys.
	 */
	protected boolean sendBroadcastToAppSavely(int appID,String msgType, Intent intent) {
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAppSavely enter appID=" + appID);
		
		boolean ret = false;
		PushAppInfo appInfo = mPushAppManager.getApp(appID);
		if(appInfo == null || appInfo.getPackageName() == null)
		{
			if(appInfo == null)
			{
				PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAppSavely appInfo == null");
			}
			else if(appInfo.getPackageName() == null)
			{
				PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAppSavely appInfo.mPackageName == null");
			}
			return ret;
		}
		
		ArrayList<ComponentName> appReceivers = appInfo.getAppReceivers();
		// A null or empty receiver list is only logged, so the receiving side must cope with the
		// AppReceivers extra being absent.
		if(appReceivers != null && appReceivers.size() > 0)
		{
			// 把该应用的receiver列表放在intent里
			intent.putExtra(CommonHelper.YY_PUSH_KEY_APP_RECEIVERS, appReceivers);
		}
		else
		{
			PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAppSavely no receivers");
		}
		
		intent.putExtra(CommonHelper.PUSH_MSG_TYPE, msgType);
		
		intent.setComponent(new ComponentName(appInfo.getPackageName(),
				HJRemoteService.class.getName()));
		
		
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAppSavely appID=" + appID + ", packageName=" + appInfo.getPackageName());
		
		mContext.startService(intent);
		ret = true;
		
		return ret;
	}
	
	/*
	 * 向某个app发送有序广播
	 */
	protected boolean sendOrderedBroadcastToApp(int appID, Intent intent) {
		boolean ret = false;
		PushAppInfo appInfo = mPushAppManager.getApp(appID);
		if(appInfo == null || appInfo.getPackageName() == null)
		{
			return ret;
		}
		
		intent.setPackage(appInfo.getPackageName());
		// A null receiver permission lets any receiver in the package take the ordered broadcast;
		// unlike the other senders, this one logs nothing when the lookup fails.
		mContext.sendOrderedBroadcast(intent, null);
		ret = true;
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendOrderedBroadcastToApp appID=" + appID);
		
		return ret;
	}

	
	/*
	 * 向所有注册过的app发送同一个广播
	 */
	protected void sendBroadcastToAllApp(Intent intent, Collection<Integer> exceptAppKeys) {
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAllApp enter");
		Map<Integer, PushAppInfo> appInfos = mPushAppManager.getAllApps();
		
		if(appInfos != null) {
			for(Map.Entry<Integer, PushAppInfo> entry : appInfos.entrySet()) {
				if(entry.getValue() == null) {
					continue;
				}
				
				// Exclusion is checked against the info's own getAppKey(), while the action below
				// uses the map key, so an excluded key must match getAppKey().
				if(exceptAppKeys != null && exceptAppKeys.contains(entry.getValue().getAppKey())) {
					continue; // 这个id对应的app需要被排除
				}
				
				if(entry.getValue().getPackageName() != null) {
					// One Intent object is re-aimed for each app before it is sent: for prefix
					// "P." and key 7 the action becomes "P.7" and the package becomes that app's
					// name.
					intent.setAction(mIntentActionPrefix + String.valueOf(entry.getKey()));
					intent.setPackage(entry.getValue().getPackageName());
					
					mContext.sendBroadcast(intent);
					PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAllApp appID=" + String.valueOf(entry.getKey()) + ", packageName=" 
										+ entry.getValue().getPackageName() + ", action=" + mIntentActionPrefix + String.valueOf(entry.getKey()));
				}
				else {
					PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAllApp appID=" + String.valueOf(entry.getKey()));
				}
			}
		}
		else {
			PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToAllApp no app");
		}
	}
	
	/*
	 * 向所有注册过的app发送同一个广播
	 */
	protected void sendBroadcastToAllApp(Intent intent) {
		sendBroadcastToAllApp(intent, null);
	}
	
	// 向列表中的包名对应的包发送广播。
	protected void sendBroadcastToPackages(Intent intent, Collection<String> pkgList) {
		if(intent == null || pkgList == null || pkgList.size() <= 0 || mContext == null) {
			PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToPackages invalid args");
			return;
		}
		
		PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToPackages size of pkg list is " + pkgList.size());
		for(String pkgName:pkgList) {
			PushLog.inst().log(ELogLevel.INFO, TAG + ".sendBroadcastToPackages send broadcast to " + pkgName);
			// Null names are logged but skipped; after the loop the Intent keeps the last non-null
			// package.
			if(pkgName != null) {
				intent.setPackage(pkgName);
				mContext.sendBroadcast(intent);
			}
		}
	}
}
