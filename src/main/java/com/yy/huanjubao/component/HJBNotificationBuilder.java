/*
 * Supplies the push library with a notification builder that renders each incoming message in a
 * custom layout. Title and content come from the message's notification part, both icon slots in
 * the layout use the launcher icon, and the notification clears itself when tapped and uses the
 * system default sound, light and vibration.
 */
package com.yy.huanjubao.component;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.yy.hdpush.api.INotificationBuilder;
import com.yy.hdpush.api.Message;
import com.yy.huanjubao.app.R;

public class HJBNotificationBuilder implements INotificationBuilder{

	@Override
	public NotificationCompat.Builder getNotificationBuilder(Context ctx, Message msg) {
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        //定义Notification的各种属性
        RemoteViews myNotificationView = new RemoteViews(ctx.getPackageName(), R.layout.notification_view);
        myNotificationView.setTextViewText(R.id.notification_title, msg.getNotification().getTitle());
        myNotificationView.setTextViewText(R.id.notification_text, msg.getNotification().getContent());
        myNotificationView.setImageViewResource(R.id.notification_large_icon, R.drawable.ic_launcher);
        myNotificationView.setImageViewResource(R.id.notification_small_icon, R.drawable.ic_launcher);

        // setContent replaces the standard layout with the custom view, but the small icon is
        // still set separately because the status bar shows it rather than the custom layout.
        builder.setContent(myNotificationView);
        builder.setAutoCancel(true);   
        builder.setSmallIcon(R.drawable.ic_launcher);//设置通知小ICON 
        builder.setDefaults(Notification.DEFAULT_ALL);//铃声、闪光、震动均系统默认。 
		return builder;
	}

}
