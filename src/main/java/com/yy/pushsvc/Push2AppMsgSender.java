/*
 * Builds and sends messages from the push service to client apps. Tokens, custom payloads, bind
 * and unbind results, and authentication results go out as broadcasts whose action is derived from
 * the app ID. sendNotification posts a status-bar notification instead. getAppNetworkAccess starts
 * the ServiceWatcher inside each registered app that cannot use the current network. The
 * constructor must run before sendNotification, because it fetches the notification manager and
 * builds the PendingIntent every notification reuses. Receiver components collected through
 * addAppReceivers can be checked for a disabled state and reset to their default state when they
 * belong to this package.
 */
package com.yy.pushsvc;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.NetworkAccessUtil.ENetworkAccess;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 与应用通信
 *
 */
public class Push2AppMsgSender extends BaseBroadcastSender {

	private static String TAG = "Push2AppMsgSender";

	// Notification
	private NotificationManager mMsgNotifyMgr = null;
	/**
	 * Starts at 1 and grows by one after every posted notification, so each call gets a new ID and
	 * never replaces an earlier notification.
	 */
	private int messageNotificationID = 1;
	private PendingIntent messagePendingIntent = null;
	
	//HJPushService实例指针
	private HJPushService mPushService = null;
	
	//app 组件列表
	private Set<ComponentName> mAppReceiverList = new TreeSet<ComponentName>();

	
	public Push2AppMsgSender(HJPushService svc, PushAppManager appMgr) {
		super(svc, appMgr);

		mPushService = svc;

		mMsgNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent messageIntent = new Intent(CommonHelper.getBroadcastFilterStr());
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches this broadcast
        // before creating this one, so every notification from this instance fires the same fresh
        // intent.
        messagePendingIntent = PendingIntent.getBroadcast(mContext, 0, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);		
	}
	
	/**
	 * Null or empty lists are ignored; because the set is a TreeSet, adding a component already
	 * present has no effect and entries are kept in ComponentName order.
	 */
	public void addAppReceivers(List<ComponentName> appReceiverList){
		if(appReceiverList!=null
				&&appReceiverList.size()>0){
			mAppReceiverList.addAll(appReceiverList);
		}
	}

	/**
	 * ISO-8859-1 maps every byte to exactly one character, so any byte array decodes without loss;
	 * null title or text becomes an empty string. The catch exists only because the String
	 * constructor declares the checked exception.
	 */
	public void sendNotification(byte[] title,byte[] text){
		try{
			String strTitle;
			if(title == null) strTitle = "";
			else strTitle = new String(title, "ISO-8859-1");
			
			String s;
			if(text == null) s = "";
			else s = new String(text, "ISO-8859-1");
			
			Notification messageNotification = new Notification();  
			messageNotification.tickerText = strTitle;  
	        messageNotification.icon =  R.drawable.yy_bear_logo;  
	         
	        // 添加声音
	   		messageNotification.defaults = Notification.DEFAULT_SOUND;
	        
		    // Tapping the notification fires messagePendingIntent, which is the broadcast carrying
		    // the CommonHelper filter action.
		    messageNotification.setLatestEventInfo(mContext, strTitle,  s, messagePendingIntent);  
		    	  
	        mMsgNotifyMgr.notify(messageNotificationID, messageNotification); 
	        // The ID is incremented after notify, so the first notification uses 1 and the next
	        // uses 2.
	        messageNotificationID++;
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public void sendToken(int appID,byte[] token)
	{
		// The running check is made on the push service's own package name. When it fails, the
		// token is only logged and is not kept for later.
		if(AppPackageUtil.isPackageRunning(mPushService, mPushService.getPackageName()))
		{
			Intent intent = newIntentToApp(appID);
			intent.putExtra("token", token);
			sendBroadcastToApp(appID, intent);
			PushLog.inst().log(ELogLevel.INFO,"sendToken" + intent);
		}
		else
			PushLog.inst().log(ELogLevel.INFO,"sendToken app not running");
	}

	/**
	 * The receiver reads the extras under the keys "payload", "uid" and "MsgID"; these keys are
	 * case-sensitive.
	 */
	public void sendCustomMsg(int appID,long uID,long msgID,byte[] msgBody)
	{
		Intent intent = newIntentToApp(appID);
		intent.putExtra("payload", msgBody);
		intent.putExtra("uid", uID);
		intent.putExtra("MsgID", msgID);
		sendBroadcastToApp(appID, intent);
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.sendCustomMsg send broadcast to " + appID);
	}
	
	/**
	 * Unlike sendCustomMsg, the intent has no action. Here "AppID" holds this push service's own
	 * app key, not the target appID. The target is passed separately, together with the
	 * "PushCustomMessage" type, to sendBroadcastToAppSavely.
	 */
	public void sendCustomMsgSafely(int appID,long uID,long msgID,byte[] msgBody)
	{
		Intent intent = new Intent();
		intent.putExtra("payload", msgBody);
		intent.putExtra("uid", uID);
		intent.putExtra("MsgID", msgID);
        intent.putExtra("AppID", AppPackageUtil.getAppKey(mPushService));
        intent.putExtra("PushServicePkgName", mContext.getApplicationContext().getPackageName());
		
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.sendCustomMsgSafely send broadcast to " + appID);
		sendBroadcastToAppSavely(appID, "PushCustomMessage", intent);
	}
	
	/**
	 * The result travels under "RegPushAppRes" and the account under "account"; the action comes
	 * from appID through newIntentToApp.
	 */
	public void sendAppBindRes(int appID,String account,int resCode)
	{
		Intent intent = newIntentToApp(appID);
        intent.putExtra("RegPushAppRes",resCode);
		intent.putExtra("account",account);
		sendBroadcastToApp(appID, intent);
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender sendRegPushAppRes res="+resCode);
	}
	
	/**
	 * Mirrors sendAppBindRes, but puts the result under "UnregPushAppRes".
	 */
	public void sendAppUnbindRes(int appID,String account,int resCode)
	{
		Intent intent = newIntentToApp(appID);
        intent.putExtra("UnregPushAppRes",resCode);
		intent.putExtra("account",account);
		sendBroadcastToApp(appID, intent);
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender sendUnregPushAppRes res="+resCode);
	}


	/**
	 * The result is logged before the broadcast is built, so it appears in the log even if sending
	 * fails.
	 */
	public void doAppAuthenticationRes(int appID,int resCode)
	{
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender doAppAuthenticationRes res="+resCode);
		
		Intent intent = newIntentToApp(appID);
        intent.putExtra("AuthenticationRes",resCode);
		sendBroadcastToApp(appID, intent);
	}
	
	/**
	 * The fixed action "PushLocalBroadcast" has no package or component set, so every receiver
	 * registered for that action gets it. "IntentType" tells receivers which event this is.
	 */
	public void newPushServiceStarted(int appKey,String pkgName)
	{
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender newPushServiceStarted appKey="+appKey + ", pkg name=" + pkgName);

		Intent intent = new Intent("PushLocalBroadcast");
		
		intent.putExtra("IntentType", "NewPushServiceStarted");
		intent.putExtra("AppID", appKey);
		intent.putExtra("AppPackageName",pkgName);
		
		mContext.sendBroadcast(intent);
	}

	/**
	 * 
	 * method name: getAppNetworkAccess </br>
	 * method purpose: 拉起无法访问当前网络的app的watcher
	 */
	@SuppressLint("InlinedApi")
	public void getAppNetworkAccess(String watcherPkgName,Collection<Integer> exceptAppKeys) {
		// With no network at all, no watcher is started and the call only logs.
		if(!NetworkAccessUtil.isNetworkAvailable(mContext))
		{
			PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess network unavailable");
		}
		else
		{		
			PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess");
			
			Map<Integer, PushAppManager.PushAppInfo> appInfos = mPushAppManager.getAllApps();
			mPushAppManager.printAppInfoToLog();
			if (appInfos != null)
			{
				for (Map.Entry<Integer, PushAppManager.PushAppInfo> entry: appInfos.entrySet())
				{
					if(entry.getValue() == null)
						continue;
					PushAppInfo appInfo = entry.getValue();
					
					if(appInfo.getPackageName() == null)
					{
						PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess no pkg name, appID="+String.valueOf(entry.getKey()));
							continue;
					}
					
					// An app is chosen when it has no recorded network access, or when its access
					// check returns anything other than ACCESS, and its key is not in
					// exceptAppKeys (null means no exclusions). For example, with
					// exceptAppKeys={5}, key 5 with null access is skipped, while key 7 with null
					// access gets its watcher started.
					if((appInfo.getNetworkAccess() != null && NetworkAccessUtil.isAppAbleToAccessCurrentNetwork(mContext,appInfo.getNetworkAccess()) != ENetworkAccess.ACCESS
						|| appInfo.getNetworkAccess() == null)
							&&(exceptAppKeys==null || !exceptAppKeys.contains(appInfo.getAppKey())))
					{
						PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess appKey="+appInfo.getAppKey());
						
						// The intent carries the target app's static watcher action and names both
						// the target package and the ServiceWatcher class inside it. Its extras
						// identify this push service by app key and package, plus the watcher
						// package passed in.
						Intent intent = new Intent(CommonHelper.getWatcherStaticAction(appInfo.getAppKey()));
						intent.setPackage(entry.getValue().getPackageName());
						intent.addFlags(0x00000020);
						intent.setComponent(new ComponentName(entry.getValue().getPackageName(),ServiceWatcher.class.getName()));
						intent.putExtra("WhyToStartWatcher", "StartWatcherToGetNetAccess");
						intent.putExtra("AppID", AppPackageUtil.getAppKey(mContext.getApplicationContext()));
						intent.putExtra("AppPackageName",mContext.getApplicationContext().getPackageName());
						intent.putExtra("WatcherPackageName", watcherPkgName);
						
						// startService with an explicit component requires the target package to
						// declare a service of the ServiceWatcher class name.
						mContext.startService(intent);
						PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess appID="+String.valueOf(entry.getKey())+", packageName="+entry.getValue().getPackageName());
					}
					else
					{
						PushLog.inst().log(ELogLevel.INFO,"appKey="+appInfo.getAppKey()+", network="+NetworkAccessUtil.getNetworkStatus(mContext)+", net access="+ String.valueOf(appInfo.getNetworkAccess()));
					}
				}
			}
			else
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.getAppNetworkAccess no app");
			}
		}
	}
	
	/**
	 * Only the action is set, derived from appID; routing to the app is left to the broadcast
	 * helpers.
	 */
	private Intent newIntentToApp(int appID)
	{
		String appKey = CommonHelper.getAppKeyStringByAppID(appID);
		
		Intent intent = new Intent(appKey);
		
		return intent;
	}
	
	/**
	 * method name: checkAppReceiverIsDisable </br>
	 * method purpose: check if disabled</br>
	 * @return -1 error, 0 is disabled, 1 is enabled
	 */
	private int checkAppReceiverIsDisable(ComponentName appReceiver)
	{
		// The result stays -1 when the service or component is missing, or when the setting is any
		// other state, such as the user-disabled states.
		int res = -1;
		if(mPushService==null
				|| appReceiver == null)
		{
			PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.checkAppReceiverIsDisable invalid");
		}
		else
		{	
			int setting = mPushService.getApplicationContext().getPackageManager().getComponentEnabledSetting(appReceiver);
			// The manifest default and an explicit enable both count as enabled and return 1.
			if(setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					|| setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.checkAppReceiverIsDisable "+appReceiver.toString()+" is default or enabled");
				res = 1;
			}
			else if(setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.checkAppReceiverIsDisable "+appReceiver.toString()+" is disabled");
				res = 0;
			}
			else
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.checkAppReceiverIsDisable setting unknown");
			}
		}
		return res;
	}
	
	/**
	 * method name: tryEnableAppReceiver </br>
	 * method purpose: try to set app component which need to enable</br>
	 */
	private void tryEnableAppReceiver(ComponentName appReceiver)
	{
		try {
			// Only components in the service's own package are changed; a component from another
			// package is logged as invalid. Resetting to DEFAULT restores the manifest state, and
			// DONT_KILL_APP keeps the process running. Any exception, such as a SecurityException,
			// is logged and not rethrown.
			if(appReceiver!=null
					&&mPushService!=null
						&&mPushService.getApplicationContext().getPackageName().equals(appReceiver.getPackageName()))
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.tryEnableAppReceiver try to do");
				mPushService.getApplicationContext().getPackageManager().setComponentEnabledSetting(appReceiver, 
						PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
			}
			else
			{
				PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.tryEnableAppReceiver invalid");
			}
		} catch (Exception e) {
			PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.tryEnableAppReceiver error: " + (e != null ? e.toString() : ""));
		}
	}

	/**
	 * Walks the collected set and resets only components that report 0. Components returning -1
	 * are left untouched.
	 */
	private void tryEnableAppReceivers()
	{
		
		PushLog.inst().log(ELogLevel.INFO,"Push2AppMsgSender.tryEnableAppReceivers enter");
		
		if(mAppReceiverList != null && mAppReceiverList.size()>0)
		{
			for(ComponentName appReceiver:mAppReceiverList)
			{	
				if(appReceiver != null
						&& checkAppReceiverIsDisable(appReceiver) == 0)
				{
					tryEnableAppReceiver(appReceiver);
				}
			}
		}
	}
}
