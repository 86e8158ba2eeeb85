/*
 * Supplies a per-message NotificationCompat builder; the receiver builds it and sets its own
 * intents.
 */
package com.yy.hdpush.api;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * <br/>
 * 类描述: 自定义通知构建接口。<br/>
 */
public interface INotificationBuilder {

    public NotificationCompat.Builder getNotificationBuilder(Context context, Message message);

}
