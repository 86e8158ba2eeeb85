/*
 * Builds the system notification for an incoming push message. It fills a custom RemoteViews
 * layout with the notification's title and content and with the push library's launcher icon.
 */
package com.yy.huanjubao.msg.model;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.yy.hdpush.api.INotificationBuilder;
import com.yy.hdpush.api.Message;
import com.yy.huanjubao.app.R;

public class HJBNotificationBuilder implements INotificationBuilder {

	public NotificationCompat.Builder getNotificationBuilder(Context ctx, Message msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

		RemoteViews myNotificationView = new RemoteViews(ctx.getPackageName(), R.layout.notification_view);
		myNotificationView.setTextViewText(R.id.notification_title, msg.getNotification().getTitle());
		myNotificationView.setTextViewText(R.id.notification_text, msg.getNotification().getContent());
		myNotificationView.setImageViewResource(R.id.notification_large_icon, com.yy.hdpush.R.drawable.ic_launcher);
		myNotificationView.setImageViewResource(R.id.notification_small_icon, com.yy.hdpush.R.drawable.ic_launcher);
		builder.setContent(myNotificationView);

		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
		builder.setSmallIcon(com.yy.hdpush.R.drawable.ic_launcher);
		// ~0 sets every bit, which NotificationCompat reads as DEFAULT_ALL: default sound,
		// vibration and lights.
		builder.setDefaults(~0);

		return builder;
	}
}
