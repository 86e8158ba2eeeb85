/*
 * Turns a tapped Message into an Activity start. handleMessage picks one of four public methods,
 * and the activity and url paths fall back to launchApp when their target is empty, so a subclass
 * can override any single step and keep the rest. Every started Intent carries
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity, as with the
 * BroadcastReceiver context that NotificationActionReceiver passes. putExtras copies the message's
 * extra map into the launched intent.
 */
package com.yy.hdpush.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.yy.hdpush.inner.util.log.L;

import java.util.Map;

/**
 * Default handling of a tapped push notification. The tap is dispatched on the notification's
 * actionType: 1 launches the app, 2 opens the named activity, 3 opens the url, 4 hands the custom
 * action to dealCustom; any other value launches the app. Apps override the methods to change
 * what happens.
 */
public class NotificationClickHandler {
	public static final int ACTION_LAUNCH_APP = 1;
	public static final int ACTION_OPEN_ACTIVITY = 2;
	public static final int ACTION_OPEN_URL = 3;
	public static final int ACTION_CUSTOM = 4;

	public void handleMessage(Context context, Message msg) {
		Notification notification = msg.getNotification();
		// A message without a Notification becomes ACTION_LAUNCH_APP. The other cases are
		// therefore reached only with a non-null notification and can dereference it.
		int actionType = notification == null ? ACTION_LAUNCH_APP : notification.getActionType();
		switch (actionType) {
		case ACTION_OPEN_ACTIVITY:
			openActivity(context, msg, notification.getActivity());
			break;
		case ACTION_OPEN_URL:
			openUrl(context, msg, notification.getUrl());
			break;
		case ACTION_CUSTOM:
			dealCustom(context, msg, notification.getCustomAction());
			break;
		default:
			launchApp(context, msg);
			break;
		}
	}

	/**
	 * Starts the app's launcher activity.
	 */
	public void launchApp(Context context, Message msg) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity, hence
		// the early return.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			L.warnOn(this, "launchApp: no launch activity in %s", context.getPackageName());
			return;
		}
		putExtras(intent, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the named activity of this app with the message's extras; the app when none is named.
	 */
	public void openActivity(Context context, Message msg, String activity) {
		if (TextUtils.isEmpty(activity)) {
			launchApp(context, msg);
			return;
		}
		Intent intent = new Intent();
		// The class name is resolved inside this app's package. A name that matches no activity
		// makes startActivity throw ActivityNotFoundException, which NotificationActionReceiver
		// catches.
		intent.setClassName(context.getApplicationContext(), activity);
		putExtras(intent, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the url in a viewer; the app when there is no url.
	 */
	public void openUrl(Context context, Message msg, String url) {
		if (TextUtils.isEmpty(url)) {
			launchApp(context, msg);
			return;
		}
		// If no installed app handles ACTION_VIEW for the parsed Uri, startActivity throws
		// ActivityNotFoundException. Unlike the activity paths, no message extras are added here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A custom action means nothing to the SDK; the app overrides this to act on it.
	 */
	public void dealCustom(Context context, Message msg, String custom) {
		L.info(this, "dealCustom: %s", custom);
	}

	private void putExtras(Intent intent, Message msg) {
		Map<String, String> extra = msg.getExtra();
		if (extra != null) {
			// Each pair becomes a String extra under its own key; a null map adds nothing.
			for (Map.Entry<String, String> entry : extra.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
	}
}
