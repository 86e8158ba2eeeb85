/*
 * Lets broadcasts drive a ServiceWatcher injected through setServiceWatcher. The shared normal
 * action carries "StartNewPushService" requests for any app ID without an app-key check. Actions
 * tagged with this app's key can carry "StopWatcher", which stops the watcher service.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.ServiceWatcher;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

public class WatcherDynamicReceiver extends BroadcastReceiver
{
	private static final String TAG = "WatcherDynamicReceiver";
	
	private ServiceWatcher mServiceWatcher = null;
	
	public void setServiceWatcher(ServiceWatcher svcWatcher)
	{
		mServiceWatcher = svcWatcher;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{	
		 if (intent == null) {
			 PushLog.inst().log(PushLog.ELogLevel.INFO, 
		                	"WatcherDynamicReceiver.onReceive intent==null");
		    	
		    } else{
		    	PushLog.inst().log(PushLog.ELogLevel.INFO, 
		                	"WatcherDynamicReceiver.onReceive");
		    	
		        String intentAction = intent.getAction();
		        if (intentAction.equals(CommonHelper.getWatcherDynamicNormalAction()))
		    	{
		    		PushLog.inst().log(PushLog.ELogLevel.INFO, 
		                	"WatcherDynamicReceiver.onReceive get normal broadcast");
		    		
		    		String type = intent.getStringExtra("IntentType");
		    		
		    		// Normal broadcasts return here whatever their type, so they never reach the
		    		// app-key check below.
		    		if (!"StartNewPushService".equals(type))
		    		{
		    			return;
		    		}
		    		
		    		// AppID defaults to -1 when the extra is missing, and that value is passed to
		    		// the watcher unchanged.
		    		int appID = intent.getIntExtra("AppID", -1);
		    		mServiceWatcher.startNewPushService(appID);
		    		
		    		return;
		    	}
		        
		        int intentAppID = CommonHelper.getAppIDFromWatcherDynamicAction(intentAction);
		        int myAppID = AppPackageUtil.getAppKey(context.getApplicationContext());
		        		        
		    	// The key is parsed with getAppIDFromWatcherDynamicAction; the broadcast is
		    	// rejected when either key is unknown (-1) or the two differ.
		    	if (-1 == intentAppID || -1 == myAppID || intentAppID != myAppID)
		    	{
		    		PushLog.inst().log(PushLog.ELogLevel.INFO, 
		                	"WatcherDynamicReceiver.onReceive invalid appID=" + 
		    				intentAppID + ", while my appID=" + myAppID);
		    		
		    		return;
		    	}
		    		
		    	String type = intent.getStringExtra("IntentType");
		    		
		    	// Any other type, or a missing one, is ignored after passing the key check.
		    	if (null != type && type.equals("StopWatcher"))
		    	{
		    			onStopWatcher();
		    	}
		    }
	}
	
	private void onStopWatcher()
	{
		PushLog.inst().log(PushLog.ELogLevel.INFO, 
            	"WatcherDynamicReceiver.onStopWatcher stop watcher");
		
		// Only the stop path checks whether a watcher was set; the start path above calls it
		// directly.
		if (null != mServiceWatcher)
		{
			mServiceWatcher.stopSelf();
		}
	}
}
