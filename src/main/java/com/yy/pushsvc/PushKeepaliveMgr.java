/*
 * Schedules a repeating wake-up alarm every 270 seconds that broadcasts the action from
 * CommonHelper.getAlarmFilterStr(). A receiver registered on the service for that action turns
 * each alarm into event 2, posted through sendEventToServiceOnMainThread. onDestroy unregisters
 * that receiver.
 */
package com.yy.pushsvc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.util.PushLog;

public class PushKeepaliveMgr {

    private static int PUSH_HEART_BEAT_IN_SECONDS = 270; //4min 30s
    private HJPushService mPushSvc = null;
    
    public PushKeepaliveMgr(HJPushService ctx) {
    	mPushSvc = ctx;
    }
    
    public void onStartCommand() {
	    {
	    	Intent ringIntent = new Intent();
	        ringIntent.setAction(CommonHelper.getAlarmFilterStr());
	        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
	        // so setRepeating replaces the earlier alarm instead of adding one.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(mPushSvc, 0, ringIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager alarmManager = (AlarmManager)mPushSvc.getSystemService(Context.ALARM_SERVICE);
	        // 270 * 1000 = 270000 ms, both the delay to the first alarm and the gap between
	        // alarms; RTC_WAKEUP wakes the device to deliver it.
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PUSH_HEART_BEAT_IN_SECONDS*1000 /* begin */, 
	        		                                           PUSH_HEART_BEAT_IN_SECONDS*1000 /* interval */, pendingIntent);
	        mPushSvc.registerReceiver(mAlarmReceiver, new IntentFilter(CommonHelper.getAlarmFilterStr()));
	    }
    }
    
    public void onDestroy() {
		// Android throws IllegalArgumentException if this receiver was never registered, so this
		// must follow onStartCommand.
		mPushSvc.unregisterReceiver(mAlarmReceiver);
    }
    
    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          	PushLog.inst().log(PushLog.ELogLevel.INFO, "sending heartbeat action=" + intent.getAction());  
          	// event 2: heartbeat timer
          	mPushSvc.sendEventToServiceOnMainThread(2, null);
        }
    };
    
}
