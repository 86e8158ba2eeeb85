/*
 * Handles broadcasts addressed to this app's push service and forwards what they carry to a
 * HJPushService. The app key parsed from the action with the push-service prefix must match the
 * app's own key. A "GetNetworkAccessRes" reply is decoded and passed on, and notification clicks
 * and app-received acknowledgements are forwarded by message ID. setPushService must be called
 * before broadcasts arrive; only the network-access path checks for a missing service.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.PushLog;

public class PushServiceBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "PushServiceBroadcastReceiver";
	
	private HJPushService mPushService = null;
	
	public void setPushService(HJPushService pushService)
	{
		mPushService = pushService;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		PushLog.inst().log(PushLog.ELogLevel.INFO, "PushServiceBroadcastReceiver  received msg");
		
		String intentAction = intent.getAction();	
		int intentAppID = CommonHelper.getAppIDFromAction(
				intentAction, CommonHelper.getPushServiceActionPrefix());
		int myAppID = AppPackageUtil.getAppKey(context.getApplicationContext());
		
		// Unlike AppDynamicReceiver, no action bypasses this key check.
		if (-1==intentAppID || intentAppID!=myAppID)
		{
			PushLog.inst().log(PushLog.ELogLevel.INFO, 
					"PushServiceBroadcastReceiver.onReceive intentAppID=" + 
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
		                  		"PushServiceBroadcastReceiver.onReceive intent type=" + intentType);
				if (intentType.equals("GetNetworkAccessRes"))
				{
					int appKey = intent.getIntExtra("AppID", -1);
					String appPkgName = intent.getStringExtra("AppPackageName");
					byte[] networkAccessBuf = intent.getByteArrayExtra("NetworkAccess");
					 
					 // All three extras must be present, otherwise the reply is dropped without a
					 // log; the byte array is decoded into AppNetworkAccess through unmarshall
					 // before it is forwarded.
					 if (-1!=appKey && null!=appPkgName && null!=networkAccessBuf)
					 {
						 NetworkAccessUtil.AppNetworkAccess networkAccess = new NetworkAccessUtil.AppNetworkAccess();
						 networkAccess.unmarshall(networkAccessBuf);
					 
						 onGetNetworkAccessRes(appKey, appPkgName, networkAccess);
					 }
				}
			}
		}
		
		// PushBroadcastType is read on every accepted intent, even after an IntentType was
		// handled, so one intent can drive both paths.
		String intentType1 = intent.getStringExtra("PushBroadcastType");
		
		if (null != intentType1)
		{
			PushLog.inst().log(PushLog.ELogLevel.INFO, 
	                  		"PushServiceBroadcastReceiver.onReceive intent type=" + 
					intentType1);
		
			if (intentType1.equals("ClickedNotificationMsgID"))
			{
				// -1 marks a missing MsgID, so a message whose ID really is -1 is ignored the same
				// way.
				long msgID = intent.getLongExtra("MsgID", -1);
					
				if (-1 != msgID)
				{
					mPushService.onClickNotification(msgID);
				}
			}else if (intentType1.equals("AppMsgReceived"))
			{
				long msgID = intent.getLongExtra("MsgID", -1);
				if (-1 != msgID)
				{
					PushLog.inst().log(PushLog.ELogLevel.INFO, 
                  				"PushServiceBroadcastReceiver.onReceive on app received msgID=" + msgID);
						
					mPushService.onAppReceivedMsg(msgID);
				}else{
					PushLog.inst().log(PushLog.ELogLevel.INFO, 
					  			"PushServiceBroadcastReceiver.onReceive on app received failed");
				}
			
			}
		}
	}
	
	private final void onGetNetworkAccessRes(int appKey, 
			 String appPkgName, NetworkAccessUtil.AppNetworkAccess networkAccess)
	 {
		 // Logs through android.util.Log with TAG rather than PushLog when no service has been
		 // set.
		 if (null == mPushService)
		 {
			 Log.w(TAG, "PushServiceBroadcastReceiver.onGetNetworkAccessRes mPushService == null");
		 }else
		 {
			 PushLog.inst().log(PushLog.ELogLevel.INFO, 
                		"PushServiceBroadcastReceiver.onGetNetworkAccessRes appKey=" + appKey + 
                		", appPkgName=" + appPkgName + ", net access=" + networkAccess.toString());
			 
			 mPushService.onGetNetworkAccessRes(appKey, appPkgName, networkAccess);
		 }
	 }
}
