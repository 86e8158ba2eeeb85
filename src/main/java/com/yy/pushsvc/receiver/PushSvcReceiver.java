/*
 * Initialises the PushMgr singleton when the device finishes booting or the user unlocks the
 * screen. Connectivity-change broadcasts are accepted and ignored, and any other action is only
 * logged.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.PushLog;

public class PushSvcReceiver extends BroadcastReceiver {
	
	private static final String TAG = PushSvcReceiver.class.getName();
	
    // convenience strings for various intents we will receive
    static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    static final String ATCION_PRESENT_STRING = "android.intent.action.USER_PRESENT";
    static final String ACTION_CONN_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

	 @Override
     public void onReceive(Context context, Intent intent) {
		 
			PushLog.inst().log(PushLog.ELogLevel.INFO, "MyReceiver onReceive - ");
            
            // now let's see which intents we have received:
            if (intent.getAction().equals(ACTION_BOOT) ||
                intent.getAction().equals(ATCION_PRESENT_STRING)) {
                
            	// Boot-completed and user-present both lead to the same init call with the
            	// broadcast's context, so init is reached again on every unlock.
            	PushMgr.getInstace().init(context);
                
           
            } else if (intent.getAction().equals(ACTION_CONN_CHANGED)) {
               // connectivity changes need no handling here
            } else {
            	PushLog.inst().log(PushLog.ELogLevel.INFO, "MyReceiver Unhandled intent - ");
            }
    }

}
