/*
 * Receives push-service callbacks and turns them into SDK behaviour. Token callbacks cache the
 * token, report an unchanged token at most once per day, and notify the app's listener when the
 * token changes. Message callbacks parse the body and drop repeats flagged by
 * MessageReceiverFilter. They then post a system notification or pass the payload to the app's
 * custom handler, and finally report receipt. Each notification carries content and delete
 * PendingIntents whose broadcast actions end in the app key, with the whole Message attached.
 */
package com.yy.hdpush.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.yy.hdpush.inner.util.DateUtil;
import com.yy.hdpush.inner.util.log.L;
import com.yy.hdpush.inner.util.log.PrstLog;
import com.yy.pushsvc.receiver.YYPushMsgBroadcastReceiver;

import java.util.Random;

public class MessageReceiver extends YYPushMsgBroadcastReceiver {

    @Override
    public void onTokenReceived(byte[] token, Context ctx) {
        try {
            // The bytes are decoded with the platform default charset.
            String pushToken = new String(token);
            L.infoOn(MessageReceiver.class, "onTokenReceived ==> token:" + pushToken);
            if (pushToken == null || pushToken.length() == 0) {
                return;
            }
            // Compared as text, so two callbacks on the same local day produce equal strings.
            String currtDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
            // 1.获取旧的可用的token
            String oldToken = DefaultPrefManager.getToken(ctx);
            if (pushToken.equals(oldToken)) {
                // 2.如果旧token和新token一致，则判断当前日期是否已经上报过，没有则上报
                String reportDate = DefaultPrefManager.getTokenReportDate(ctx);
                // The same token arriving twice in one day is reported only the first time,
                // because that call saves today's date.
                if (!currtDate.equals(reportDate)) { 
                    HdPushApi.instance().reportPushToken(pushToken);
                    DefaultPrefManager.saveTokenReportDate(ctx, currtDate);
                }

            } else {
                // 3.如果旧token和新token不一致，则进行监听回调等操作
                L.info(this, "onTokenReceived ==>new token:" + pushToken);
                PrstLog.log(this, "onTokenReceived ==>new token:" + pushToken);
                // Saved before reporting and before the listener runs, so both the listener and
                // getPushToken already see the new token.
                DefaultPrefManager.saveToken(ctx, pushToken);
                HdPushApi.instance().reportPushToken(pushToken);
                DefaultPrefManager.saveTokenReportDate(ctx, currtDate);
                if (HdPushApi.instance().getTokenListener() != null) {
                    HdPushApi.instance().getTokenListener().onTokenReceived(pushToken, ctx);
                }
            }

        } catch (Exception e) {
            L.error(MessageReceiver.class, "onTokenReceived ==> Exception:%s", e);
        }

    }

    @Override
    public void onPushMessageReceived(long uid, long msgId, byte[] msgBody, Context ctx) {
        try {
            L.infoOn(this, "onPushMessageReceived, appkey ==>%s,msgId ==>%d", HdPushApi.instance().getAppkey(), msgId);
            PrstLog.log(this, "onPushMessageReceived, appkey ==>%s,msgId ==>%d", HdPushApi.instance().getAppkey(),
                    msgId);
            String msgStr = new String(msgBody);

            L.brief("onPushMessageReceived ==>%s", msgStr);

            // parse catches JSON errors itself, so a malformed body still yields a Message; unless
            // its type was read before the error, the switch falls to the default branch.
            Message msg = MessageParse.parse(msgStr);
            int type = msg.getType();
            L.info(this, "type ==>%d,pushid ==>%s,pushTime ==>%s", type, msg.getPushid(),
                    "" + DateUtil.format(msg.getPushTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
            PrstLog.log(this, "type ==>%d,pushid ==>%s,pushTime ==>%s",
                    type,
                    msg.getPushid(),
                    "" + DateUtil.format(msg.getPushTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));


            // 重复收到的消息不再展示
            if (MessageReceiverFilter.isReReceive(ctx, msg)) {

                L.warn(this, "MessageReceiver more than 1 times. no notify", msgId);
                PrstLog.log(this, "MessageReceiver more than 1 times. no notify", msgId);
                return;
            }

            switch (type) {
                case Message.MESSAGE_TYPE_NOTIFY:
                    handlerMessageNofity(ctx, msg);
                    break;
                case Message.MESSAGE_TYPE_CUSTOM:
                    handlerMessageCustom(ctx, msg);
                    break;
                default:
                    L.warn(this, "type=%d error. do nothing", type);
                    break;
            }

            // Reached for every message that is not a repeat, including unknown types, so receipt
            // is reported even when nothing was shown.
            HdPushApi.instance().reportPushReceive(msg.getPushid());

        } catch (Exception e) {
            L.error(MessageReceiver.class, "onPushMessageReceived ==> Exception:%s", e);
        }

    }

    private void handlerMessageNofity(Context ctx, Message msg) {
        android.app.Notification notification;

        // A custom builder only decides the look; the two intents below always replace whatever it
        // set.
        if (HdPushApi.instance().getNotificationBuilder() == null) {
            notification = getDefaultNotification(ctx, msg);
        } else {
            notification = HdPushApi.instance().getNotificationBuilder().getNotificationBuilder(ctx, msg).build();

        }
        notification.deleteIntent = getDeleteIntent(ctx, msg);
        notification.contentIntent = getContentIntent(ctx, msg);

        NotificationManager msgNotifyMgr = (NotificationManager) (ctx
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The id is random in 0 to 999, so a repeated id makes the newer notification replace the
        // older one.
        msgNotifyMgr.notify(new Random().nextInt(1000), notification);

    }

    private void handlerMessageCustom(Context ctx, Message msg) {
        L.brief("自定义消息=%s", msg.getCustomMsg());

        if (HdPushApi.instance().getCustomMessageHandler() != null) {
            // With no handler set, a custom message is only logged, yet it is still reported as
            // received.
            HdPushApi.instance().getCustomMessageHandler().handler(ctx, msg, msg.getCustomMsg());
        }

    }

    /**
     * 创建默认的推送通知
     */
    private android.app.Notification getDefaultNotification(Context ctx, Message msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        builder.setSmallIcon(android.R.drawable.ic_popup_reminder);

        // -1 turns on all default sound, vibration and light settings.
        builder.setDefaults(-1);
        // If notificationMsg was absent, getNotification is null; the exception is then caught and
        // logged in onPushMessageReceived.
        builder.setContentTitle(msg.getNotification().getTitle());
        builder.setContentText(msg.getNotification().getContent());
        builder.setAutoCancel(true);
        return builder.build();
    }

    private PendingIntent getContentIntent(Context ctx, Message msg) {
        Intent intent = new Intent();
        // The action ends in the app key, so a receiver must register for that exact string.
        intent.setAction("com.yy.pushsrv.hdpush.contentintent." + HdPushApi.instance().getAppkey());
        intent.putExtra("msg", msg);

        // A random request code keeps the PendingIntents apart; with a repeated code,
        // FLAG_UPDATE_CURRENT would put the newer Message into the older intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, new Random().nextInt(100000000), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private PendingIntent getDeleteIntent(Context ctx, Message msg) {
        Intent intent = new Intent();
        intent.setAction("com.yy.pushsrv.hdpush.deleteintent." + HdPushApi.instance().getAppkey());
        intent.putExtra("msg", msg);

        // Same scheme as the content intent, with only the action prefix differing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, new Random().nextInt(100000000), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onAppAuthenticationRes(int result, Context context) {
        // Authentication and bind results are only logged.
        L.brief("onAppAuthenticationRes");
    }

    @Override
    public void onAppBindRes(int result, String uid, Context context) {
        L.brief("onAppBindRes");
    }

    @Override
    public void onAppUnbindRes(int result, String uid, Context context) {
        L.brief("onAppUnbindRes");
    }

}
