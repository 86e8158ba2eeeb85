/*
 * Posts Android notifications whose tap goes straight to an activity or a URL view through
 * PendingIntent.getActivity. sendNotificationOnly and sendNotificationToStartActivity post with
 * the fixed id 5 and no tag, so each post from either one replaces the last. The URL variant adds
 * a time tag so its notifications stay side by side. The bitmap helpers return null on any
 * failure.
 */
package com.yy.pushsvc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushNotificationSender {
    
    private Context mContext = null;
    /**
     * Shared id for all three send methods; only the URL method adds a tag to tell posts apart.
     */
    private static final int NOTIFICATION_FLAG = 5;
    
    private Bitmap getBitmapFromHttpURL(String strURL)   
    {   
        Bitmap bitmap = null;   
        try {   
            URL url = new URL(strURL);  
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);   
            conn.connect();   
            InputStream is = conn.getInputStream();   
            bitmap = BitmapFactory.decodeStream(is);   
        } catch (IOException e) {   
            e.printStackTrace();   
            bitmap = null;   
        }   
        return bitmap;   
    }   
    
    public Bitmap getBitmapFromLocalPath(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    public PushNotificationSender(Context ctx) {
        mContext = ctx;
    }
    
    public void sendNotificationOnly(String msgTicker, String msgTitle, String msgText, String LogoPath) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushNotificationSender.sendNotificationOnly LogoPath=" + LogoPath);
        
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(mContext)
                .setLargeIcon(getBitmapFromLocalPath(LogoPath))
                .setSmallIcon(R.drawable.pushlogo2)
                .setTicker(msgTicker)
                .setContentTitle(msgTitle)
                .setContentText(msgText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true) 
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), 0))
                .getNotification();
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        
        // No tag, so this replaces any earlier untagged id-5 notification from this class.
        manager.notify(NOTIFICATION_FLAG, notification);
    }
    
    public void sendNotificationToStartActivity(String msgTicker, String msgTitle, String msgText, String activityPkgName, String activityClassName) {
    	
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activityPkgName, activityClassName));
        // Request code 0 with FLAG_UPDATE_CURRENT: an intent for the same component matches the
        // existing PendingIntent, which is reused and updated rather than made new.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new Notification.Builder(mContext)
            .setSmallIcon(R.drawable.pushlogo)
            .setTicker(msgTicker)
            .setContentTitle(msgTitle)
            .setContentText(msgText)
            .setContentIntent(pendingIntent)
            .getNotification();
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // Same untagged id 5, so this replaces the notification from sendNotificationOnly or an
        // earlier call here.
        manager.notify(NOTIFICATION_FLAG, notification);
    }

    
    public void sendNotificationToOpenPage(String HttpURL, String msgTicker, String msgTitle, String msgText) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.pushlogo)
                .setTicker(msgTicker)
                .setContentTitle(msgTitle)
                .setContentText(msgText);
        
        Intent resultIntent = new Intent("android.intent.action.VIEW");
        resultIntent.setData(Uri.parse(HttpURL));
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent for the same URL
        // is cancelled, so an older notification for that URL stops responding to taps.
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setContentIntent(pending);        
        // The millisecond tag keeps these from replacing each other or the untagged id-5
        // notifications, except when two posts land in the same millisecond.
        manager.notify(String.valueOf(System.currentTimeMillis()),
          NOTIFICATION_FLAG, 
          notificationBuilder.build());
    }
}
