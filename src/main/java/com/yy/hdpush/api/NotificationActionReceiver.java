/*
 * Turns the two intents attached to a posted notification back into SDK calls. The action is
 * matched in full against prefix plus the current app key, so a broadcast built for another app
 * key reaches the warning branch. One try/catch wraps every path, so a failing report or handler
 * is logged through L.errorOn and never crashes the receiver.
 */
package com.yy.hdpush.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.hdpush.inner.util.log.L;
import com.yy.hdpush.inner.util.log.PrstLog;

/**
 * Receives the broadcasts of a push notification MessageReceiver posted (extra "msg"): a tap
 * (com.yy.pushsrv.hdpush.contentintent.<appkey>) is reported as a click and handed to the
 * notification click handler; a dismissal (com.yy.pushsrv.hdpush.deleteintent.<appkey>) is
 * reported as ignored. Declared in the manifest with both actions.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
	static final String CONTENT_ACTION_PREFIX = "com.yy.pushsrv.hdpush.contentintent.";
	static final String DELETE_ACTION_PREFIX = "com.yy.pushsrv.hdpush.deleteintent.";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			String appkey = HdPushApi.instance().getAppkey();
			// getSerializableExtra returns null for a missing extra. A value of another type
			// throws ClassCastException here, which the catch below logs.
			Message msg = (Message) intent.getSerializableExtra("msg");
			if (action == null || msg == null || appkey == null) {
				L.warnOn(this, "onReceive: action=%s msg=%s appkey=%s", action, msg, appkey);
				return;
			}
			if (action.equals(CONTENT_ACTION_PREFIX + appkey)) {
				PrstLog.log(this, "notification clicked, pushid=%s", msg.getPushid());
				// The click is reported before the handler runs, so it is counted even if the
				// handler throws.
				HdPushApi.instance().reportPushClick(msg.getPushid());
				HdPushApi.instance().getNotificationClickHandler().handleMessage(context, msg);
			} else if (action.equals(DELETE_ACTION_PREFIX + appkey)) {
				PrstLog.log(this, "notification ignored, pushid=%s", msg.getPushid());
				HdPushApi.instance().reportPushIgnore(msg.getPushid());
			} else {
				L.warnOn(this, "onReceive: action %s is not for appkey %s", action, appkey);
			}
		} catch (Exception e) {
			L.errorOn(this, "onReceive exception:%s", e);
		}
	}
}
