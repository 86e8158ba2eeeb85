/*
 * Changes how taps on push notifications are handled. Launching the app is redirected to the
 * message screen, and opening an activity adds a recharge id to the intent when the extras hold a
 * non-blank one. Other cases defer to the base handler after logging.
 */
package com.yy.huanjubao.msg.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.hdpush.api.Message;
import com.yy.hdpush.api.NotificationClickHandler;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.Map;

public class HJBNotificationClickHandler extends NotificationClickHandler {

	@Override
	public void launchApp(Context context, Message msg) {
		Log.i("HJBHandler", "HJBNotificationClickHandler launchApp msg " + msg.toString());

		// The received message is only logged; a new Message is passed on, so its extras, not the
		// received ones, decide the rechargeId branch.
		this.openActivity(context, new Message(), "com.yy.huanjubao.msg.ui.HJBMessageActivity");
	}

	@Override
	public void openActivity(Context context, Message msg, String activity) {
		Log.i("HJBHandler", "HJBNotificationClickHandler openActivity " + activity);
		Map<String, String> map = msg.getExtra();
		if (map != null) {
			String rechargeId = map.get("rechargeId");
			Log.i("HJBHandler", "rechargeId:" + map.get("rechargeId"));
			if (!HJBStringUtils.isBlank(rechargeId)) {

				// Starts from the app's launch intent and retargets it to the requested activity
				// class, with NEW_TASK set because the context is a plain Context.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				intent.putExtra("rechargeId", rechargeId);
				intent.setClassName(context.getApplicationContext(), activity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				super.openActivity(context, msg, activity);
			}
		} else {
			super.openActivity(context, msg, activity);
		}
	}

	@Override
	public void openUrl(Context context, Message msg, String url) {
		Log.i("HJBHandler", "HJBNotificationClickHandler url " + url);

		super.openUrl(context, msg, url);
	}

	public void dealCustom(Context context, Message msg, String custom) {
	}
}
