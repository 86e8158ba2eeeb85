/*
 * Logs and starts the PushMgr singleton with the received context on every broadcast it gets,
 * whatever its action.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.PushLog;

public class BootupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		PushLog.inst().log(PushLog.ELogLevel.INFO, "bootup rcvr." );
		PushMgr.getInstace().start(ctx);	
	}
}
