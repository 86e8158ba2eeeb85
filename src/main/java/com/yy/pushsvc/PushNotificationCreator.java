/*
 * Posts Android notifications whose tap starts HJRemoteService rather than the target directly.
 * The click intent carries the real target as the "PushNotificationRealIntent" extra (an activity,
 * the app's launch intent, a URL view, or null) and the caller's extra intent as a second extra. A
 * per-instance counter gives each notification its own PendingIntent request code, so the extras
 * of notifications already shown are not overwritten. The two bitmap helpers return null on any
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

public class PushNotificationCreator {
    
    /**
     * Starts at 1 and serves as both PendingIntent request code and notification id. Each send
     * advances it, e.g. the first notification uses 1 and the next uses 2.
     */
    private int                 mMessageNotificationID = 1;
    private Context mContext = null;
    /**
     * Fixed id used only by sendNotificationToOpenURL; a time-based tag keeps those posts apart.
     */
    private static final int NOTIFICATION_FLAG = 5;
    
    /**
     * A malformed URL raises MalformedURLException, a subclass of IOException, so it also yields
     * null.
     */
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
    
    /**
     * A missing file or any exception gives null, as does decodeFile on data it cannot decode; a
     * null path throws inside the try and also ends as null.
     */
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
    
    public PushNotificationCreator(Context ctx) {
        mContext = ctx;
    }
    
    public void sendNotificationOnly(String msgTicker, String msgTitle, String msgText, Intent extraIntentMsg) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushNotificationSender.sendNotificationOnly");
        
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The real intent stays null here, so the service receives a null
        // "PushNotificationRealIntent" and only the extra intent.
        Intent realIntent = null;
        Intent clickIntent = new Intent(mContext, HJRemoteService.class);
        clickIntent.putExtra("PushNotificationRealIntent", realIntent);
        clickIntent.putExtra("PushNotificationEArgxtraIntent", extraIntentMsg);

        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(msgTicker)
                .setContentTitle(msgTitle)
                .setContentText(msgText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true) 
                .setContentIntent(PendingIntent.getService(mContext, mMessageNotificationID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .getNotification();
        
        // Assigning defaults replaces any earlier default flags, so only the default sound
        // remains.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        manager.notify(mMessageNotificationID, notification);       
        // Advanced after notify so the next notification gets a fresh id and request code.
        mMessageNotificationID++;
    }
    
    public void sendNotificationToStartActivity(String msgTicker, String msgTitle, String msgText, String activityPkgName, String activityClassName, byte[] payload, Intent extraIntentMsg) {
    	
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent realIntent = new Intent();
        realIntent.setComponent(new ComponentName(activityPkgName, activityClassName));
        // The payload extra is attached only when present.
        if ( payload!= null) {
            realIntent.putExtra("NotificationPayload", payload);
        }
        
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // not from an activity.
        realIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Intent clickIntent = new Intent(mContext, HJRemoteService.class);
        clickIntent.putExtra("PushNotificationRealIntent", realIntent);
        clickIntent.putExtra("PushNotificationEArgxtraIntent", extraIntentMsg);
        // Same scheme as sendNotificationOnly: the counter value is the request code, so each
        // shown notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, mMessageNotificationID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
        Notification notification = new Notification.Builder(mContext)
        .setSmallIcon(R.drawable.ic_launcher)
        .setTicker(msgTicker)
        .setContentTitle(msgTitle)
        .setContentText(msgText)
        .setContentIntent(pendingIntent)
        .getNotification();
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        
        manager.notify(mMessageNotificationID, notification);       
        mMessageNotificationID++;
    }
    
    public void sendNotificationToStartApp(String msgTicker, String msgTitle, String msgText, String activityPkgName, byte[] payload, Intent extraIntentMsg) {
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Returns null when the package has no launcher activity; the click then carries only the
        // extra intent, as in sendNotificationOnly.
        Intent realIntent = mContext.getPackageManager().getLaunchIntentForPackage(activityPkgName);
        // The payload is attached only when both a launch intent was found and a payload was
        // given.
        if (realIntent != null && payload != null) {
            realIntent.putExtra("NotificationPayload", payload);  
        }

        if (realIntent != null) {
            realIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        Intent clickIntent = new Intent(mContext, HJRemoteService.class);
        clickIntent.putExtra("PushNotificationRealIntent", realIntent);
        clickIntent.putExtra("PushNotificationEArgxtraIntent", extraIntentMsg);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, mMessageNotificationID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(mContext)
        .setSmallIcon(R.drawable.ic_launcher)
        .setTicker(msgTicker)
        .setContentTitle(msgTitle)
        .setContentText(msgText)
        .setContentIntent(pendingIntent)
        .getNotification();
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        
        manager.notify(mMessageNotificationID, notification);       
        mMessageNotificationID++;
     }
    
    public void sendNotificationToOpenURL(String HttpURL, String msgTicker, String msgTitle, String msgText, Intent extraIntentMsg) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(msgTicker)
                .setContentTitle(msgTitle)
                .setContentText(msgText);
        
        // "android.intent.action.VIEW" with the parsed URL as data lets whichever app handles that
        // URL open it.
        Intent realIntent = new Intent("android.intent.action.VIEW");
        realIntent.setData(Uri.parse(HttpURL));
        realIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Intent clickIntent = new Intent(mContext, HJRemoteService.class);
        clickIntent.putExtra("PushNotificationRealIntent", realIntent);
        clickIntent.putExtra("PushNotificationEArgxtraIntent", extraIntentMsg);
        // FLAG_CANCEL_CURRENT voids earlier PendingIntents with the same request code; each click
        // gets its own request code, so already shown notifications keep theirs.
        PendingIntent pending = PendingIntent.getService(mContext, mMessageNotificationID++, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        notificationBuilder.setContentIntent(pending);        
        // The tag is the current time in milliseconds with fixed id 5, so each call posts its own
        // notification. Two calls in the same millisecond share tag and id, and the second
        // replaces the first. The counter advances only through the ++ in getService above.
        manager.notify(String.valueOf(System.currentTimeMillis()),
                        NOTIFICATION_FLAG, notificationBuilder.build());
    }  
    
}
