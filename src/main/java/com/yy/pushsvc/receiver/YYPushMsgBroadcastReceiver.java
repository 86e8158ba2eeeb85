/*
 * Dispatches push-service broadcasts to subclass callbacks, but only when the app ID parsed from
 * the intent action matches this app's key. One intent may carry several extras, and each is
 * checked on its own in a fixed order: payload, token, bind result, unbind result, authentication
 * result, app-manager data and rebind request. A payload is acknowledged back to the push service
 * by broadcast, and PushMgr is told, before the subclass sees it. A rebind request starts a
 * background thread that polls whether a service is running, then resets and reinitializes the
 * shared PushMgr.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushAppManager;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * 业务自定义的接收推送消息的广播接收者需要继承本类
 */
public abstract class YYPushMsgBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "YYPushMsgBroadcastReceiver";	
	
	@Override
	public final void onReceive(Context  ctx, Intent intent) {

		PushLog.inst().log(PushLog.ELogLevel.INFO, "received msg in customized broadcast receiver.");
		PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver  received msg");

		final String intentAction  = intent.getAction();
		PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver receive intent action=" + intentAction);
		
		// The app ID is parsed from the action string itself; -1 marks an action that could not be
		// parsed.
		int intentAppID = CommonHelper.getAppIDFromAppKeyString(intentAction);  
		int myAppID = AppPackageUtil.getAppKey(ctx.getApplicationContext());

		// Example: an action that parses to 5 while this app's key is 7 is logged and dropped. A
		// result of -1 is always dropped, even if the local key were also -1.
		if (intentAppID == -1 || intentAppID != myAppID) {
			PushLog.inst().log(PushLog.ELogLevel.WARN, "YYPushMsgBroadcastReceiver.onReceive intent action" + intentAction + ", intentAppID=" + intentAppID + ", myAppID=" + myAppID);
			return;
		}		 
		
		if ( intent.hasExtra("payload") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contens payload.");
			// Missing extras fall back to defaults: uid is 0, AppID is -1, and the service package
			// name may be null.
			final long    uid = intent.getLongExtra("uid", 0);
			final int    svcAppKey = intent.getIntExtra("AppID", -1);
			final String svcPkgName = intent.getStringExtra("PushServicePkgName"); 
			
			// The acknowledgement is sent before the subclass callback. When MsgID is missing (0)
			// or AppID is missing (-1), sendMsgReceivedToPushService returns without broadcasting.
			sendMsgReceivedToPushService(ctx, intent.getLongExtra("MsgID", 0L), svcAppKey, svcPkgName);
			
			onPushMessageReceived(uid, intent.getLongExtra("MsgID", 0L), intent.getByteArrayExtra("payload"), ctx);
			
		}

		if ( intent.hasExtra("token") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contains token.");
			final byte[] token = intent.getByteArrayExtra("token");
			// The token is stored in the shared PushConfig before the subclass callback runs.
			PushConfig.getPushConfig().setToken(token);
			
			onTokenReceived(token, ctx);
		}

		if ( intent.hasExtra("RegPushAppRes") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contains reg push app res.");
			// The -1 default is returned only if the value is not an int, because hasExtra already
			// confirmed the key exists.
			final int resCode = intent.getIntExtra("RegPushAppRes", -1);
			final String account = intent.getStringExtra("account");

			onAppBindRes(resCode, account, ctx);
		}

		if ( intent.hasExtra("UnregPushAppRes") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contains unreg push app res.");
			final int resCode = intent.getIntExtra("UnregPushAppRes", -1);
			final String account = intent.getStringExtra("account");

			onAppUnbindRes(resCode, account, ctx);
		}

		if ( intent.hasExtra("AuthenticationRes") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contains authentication push app res.");
			final int resCode = intent.getIntExtra("AuthenticationRes", -1);

			onAppAuthenticationRes(resCode, ctx);
		}		
		
		if ( intent.hasExtra("com.yy.pushsvc.PushAppManager") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent contains authentication push app res.");
			
			byte[] buf = intent.getByteArrayExtra("com.yy.pushsvc.PushAppManager");			
			if (buf != null) {
				PushAppManager appManager = new PushAppManager();
				appManager.unmarshall(buf);			
			}
		}
		
		if ( intent.hasExtra("IntentType") ) {
			final String intentType = intent.getStringExtra("IntentType");
			if (intentType != null) {
				PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onReceive intent type=" + intentType);
				
				// A rebind needs four values: the app-manager bytes, both package names and the
				// new service version. If any one is missing, the method logs and returns.
				if (intentType.equals("RebindRemoteService")) {
					final String newServicePackageName   = intent.getStringExtra("NewServicePackageName");
					final String oldServicePackageName   = intent.getStringExtra("OldServicePackageName");
					final int    newServiceVersion       = intent.getIntExtra("AppVersion", -1);
					
					byte[] buf = intent.getByteArrayExtra("com.yy.pushsvc.PushAppManager");			
					// Here the token is read as a String, unlike the byte[] token handled above.
					String token = intent.getStringExtra("token");
					
					if (buf == null || newServicePackageName == null || oldServicePackageName == null || newServiceVersion == -1) {
						PushLog.inst().log(PushLog.ELogLevel.WARN, "YYPushMsgBroadcastReceiver.onReceive get local broadcast packageName=" + newServicePackageName +
								                                   ", newServiceVersion=" + newServiceVersion);
						return;
					}
					
					onRebindRemoteService(newServicePackageName, oldServicePackageName, newServiceVersion, buf, token, ctx); 
				}
			}
		}
	}	
	
	/**
	 * Broadcasts a receipt for msgID to the push service, then records the receipt in PushMgr. The
	 * action is the service prefix plus the key, so key 3 yields prefix + "3". The broadcast is
	 * limited to svcPkgName when that is known; otherwise any receiver of that action gets it.
	 */
	private final void sendMsgReceivedToPushService(Context context, final long msgID, final int svcAppKey, final String svcPkgName) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.sendMsgReceivedToPushService msg=" + msgID + ", svc app key=" + svcAppKey + ", svc pkg name=" + svcPkgName);
		
		// Non-positive IDs or keys mean the extras were absent, so nothing is sent and PushMgr is
		// not told either.
		if (msgID <= 0 || svcAppKey <= 0) {
			return;
		}
		
		Intent msgRecvIntent = new Intent();
		if (svcPkgName != null) {
	    	msgRecvIntent.setPackage(svcPkgName);
		}
		
		//send msg recv to remote service		
		msgRecvIntent.putExtra("PushBroadcastType", "AppMsgReceived");
		msgRecvIntent.putExtra("MsgID", msgID);     										
		msgRecvIntent.setAction(CommonHelper.getPushServiceActionPrefix() + svcAppKey);			
		context.getApplicationContext().sendBroadcast(msgRecvIntent);
		
		PushMgr.getInstace().onMsgReceived(msgID);
	}	
	
	private final void onRebindRemoteService(final String newServicePackageName, final String oldServicePackageName, int version, final byte[] appMgrBuf, final String token, final Context context) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService newServicePackageName=" + newServicePackageName + 
				                                   ", oldServicePackageName=" + oldServicePackageName + ", version=" + version + ", token=" + token);
		
		// A compareTo result of 0 means the new service lives in this app's own package.
		if ( newServicePackageName.compareTo(context.getPackageName()) == 0 ) {
			//新服务在本应用包内, 等旧服务停止后再启动
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService restart remote service");
			
						
			// The waiting runs on a separate thread because the poll loop sleeps with no time
			// limit, and onReceive runs on the app's main thread.
			Runnable runnable = new Runnable () {  //rebind remote service
				@Override
				public void run () {
						try {
							byte[] appMgrBuffer = appMgrBuf;
							String myToken = token;
							
							PushAppManager appMgr = new PushAppManager();
							PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService");
							// The app-manager bytes are parsed before the old service is stopped,
							// so the data is ready when initialization runs.
							appMgr.unmarshall(appMgrBuffer);
							appMgr.printAppInfoToLog();							
							
							Thread.sleep(20);		
							
							//unbind old service
							PushMgr.getInstace().doUnbindRemoteService();
							//stop old service							
							PushMgr.getInstace().doStopRemoteService(PushMgr.getInstace().getAppKey ());
							
							// Polls every 20 ms until HJPushService in the old package is no
							// longer running. There is no upper bound on the number of checks.
							while (true) {								
								Thread.sleep(20);
								
								AppPackageUtil.showServiceInfo(context.getApplicationContext(), HJPushService.class.getName());
							
								if (AppPackageUtil.isServiceRunning(context.getApplicationContext(), oldServicePackageName, HJPushService.class.getName()) == false) {
									PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService i start new service, old service closed");
									// reset runs first. The token and app manager carried in the
									// broadcast are installed next, and init runs last with those
									// values in place.
									PushMgr.getInstace().reset();
									
									PushMgr.getInstace().setToken(myToken);
									PushMgr.getInstace().setAppManager(appMgr);
									PushMgr.getInstace().init(context.getApplicationContext());
									
									break;
								}
								else {
									Log.w(TAG, "YYPushMsgBroadcastReceiver.onRebindRemoteService i start new service, old service closing");
								}								
							}
						}
						catch (InterruptedException e){
							e.printStackTrace();
						}	
					}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
		}
		else {
			//新服务在其他应用包内, 等新服务启动后再绑定
			PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService rebind remote service");
			
			// The new service is in another package, so the old one is stopped here and this
			// thread waits for the new one to come up.
			Runnable runnable = new Runnable () {  //rebind remote service
				@Override
				public void run () {
						try {							
							//unbind old service
							Thread.sleep(20);						
							PushMgr.getInstace().doUnbindRemoteService();
							//stop old service
							PushMgr.getInstace().doStopRemoteService(PushMgr.getInstace().getAppKey ());
							
							
							String newSvcPkgName = newServicePackageName;
							
							// Polls every 50 ms until HJPushService in the new package reports
							// running. Only then are reset and init called, with no token or app
							// manager set here.
							while (true) {										
								Thread.sleep(50);	
								
								AppPackageUtil.showServiceInfo(context.getApplicationContext(), HJPushService.class.getName());
							
								if (AppPackageUtil.isServiceRunning(context.getApplicationContext(), newSvcPkgName, HJPushService.class.getName()) == true) {
									PushLog.inst().log(PushLog.ELogLevel.INFO, "YYPushMsgBroadcastReceiver.onRebindRemoteService i bind new service, new service started");
									PushMgr.getInstace().reset();
									PushMgr.getInstace().init(context.getApplicationContext());
									
									break;
								}
								else {
									Log.w(TAG, "YYPushMsgBroadcastReceiver.onRebindRemoteService i bind new service, new service is starting");
								}							
							}
						}
						catch (InterruptedException e){
							e.printStackTrace();
						}	
					}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();			
		}	
	}
	
	
	// 注册推送服务的信令返回消息，需要业务来处理
	public abstract void onAppBindRes(int resCode, String account, Context ctx);
	// 取消注册推送服务的信令返回消息，需要业务来处理
	public abstract void onAppUnbindRes(int resCode, String account, Context ctx);
	// 认证信令的返回消息，需要业务来处理
	public abstract void onAppAuthenticationRes(int resCode, Context ctx);	
	// 在token刷新时，会收到这条消息，需要业务来处理
	public abstract void onTokenReceived(byte[] token, Context ctx);
	// 收到推送的消息，推送的消息是透传数据，需要业务来解析，需要业务来处理
	public abstract void onPushMessageReceived(long uid, long msgID, byte[] msg, Context ctx);	
}
