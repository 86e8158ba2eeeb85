/*
 * Receives broadcasts meant for the host app and drops any whose action does not carry this app's
 * key. The key is parsed from the action with the app-dynamic prefix and compared with the key
 * read from the app's own package. On a "NewPushServiceStarted" notice it hands the broadcast's
 * context to the PushMgr singleton and asks it to handle the service.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

public class AppDynamicReceiver extends BroadcastReceiver
{
	private static String TAG = "AppDynamicReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();
		PushLog.inst().log(PushLog.ELogLevel.INFO, 
				"AppDynamicReceiver.onReceive received msg intent action=" + intentAction);
		
		int intentAppID = CommonHelper
				.getAppIDFromAction(intentAction, CommonHelper.getAppDynamicActionPrefix());
		int myAppID = AppPackageUtil.getAppKey(context.getApplicationContext());
		
		// An action that yields -1 or another app's key is dropped, except the literal
		// "PushLocalBroadcast" action, which passes even though it carries no key.
		if ((-1==intentAppID || intentAppID!=myAppID) 
				&& !intentAction.equals("PushLocalBroadcast"))
		{
			PushLog.inst().log(PushLog.ELogLevel.INFO, 
					"AppDynamicReceiver.onReceive intent action" + intentAction + ", intentAppID=" +
					intentAppID + ", myAppID=" + myAppID);
			
			return;
		}
		
		String intentType = null;
		if (intent.hasExtra("IntentType"))
		{		
			intentType = intent.getStringExtra("IntentType");
			
			if (null != intentType)
			{
				PushLog.inst().log(PushLog.ELogLevel.INFO, 
		                  		"YYPushMsgBroadcastReceiver.onReceive intent type=" + intentType);
				
				if (intentType.equals("NewPushServiceStarted"))
				{
					// AppID and package name are only logged by onNewServiceStarted and do not
					// affect what PushMgr is asked to do.
					int appKey = intent.getIntExtra("AppID", -1);
					String svcPkgName = intent.getStringExtra("AppPackageName");
					
					onNewServiceStarted(appKey, svcPkgName, context);
				}
			}
		}
	}
	
	private final void onNewServiceStarted(int appKey, String pkgName, Context context)
	{
		PushLog.inst().log(PushLog.ELogLevel.INFO, 
				"AppDynamicReceiver.onNewServiceStarted appKey=" + appKey + ", pkgName=" + pkgName);
		
		// The context is set before handleService so that the manager works with the context of
		// this broadcast.
		PushMgr.getInstace().setContext(context);
		PushMgr.getInstace().handleService();
	}
}
