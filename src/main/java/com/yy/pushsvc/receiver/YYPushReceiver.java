/*
 * Forwards payload and token extras to the PushAppMsgHandler singleton, and reports each payload's
 * MsgID to PushMgr. Unlike YYPushMsgBroadcastReceiver, it applies no app-ID check.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.PushAppMsgHandler;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.PushLog;

public class YYPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		PushLog.inst().log(PushLog.ELogLevel.INFO, "received msg in receiver.");
		
		if ( intent.hasExtra("payload") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "intent contens payload.");
			PushAppMsgHandler.getInstance().onPushMsgReceived(intent.getLongExtra("uid", 0),intent.getByteArrayExtra("payload"));
			// MsgID defaults to 0 when absent, yet PushMgr is still notified.
			PushMgr.getInstace().onMsgReceived(intent.getLongExtra("MsgID", 0L));
		}
		
		if ( intent.hasExtra("token") ) {
			PushLog.inst().log(PushLog.ELogLevel.INFO, "intent contains token.");
			PushAppMsgHandler.getInstance().onTokenReceived(intent.getByteArrayExtra("token"));
		}
	}
}
