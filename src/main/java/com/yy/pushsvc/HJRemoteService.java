/*
 * Runs as a started, unbound Android service that acts on three kinds of start intent: a
 * notification click carrying the activity to open, a command to post one of four kinds of
 * notification, and a custom push message to forward. onCreate must run first, because it loads
 * the configuration and builds the PushNotificationCreator that the command branch calls. A click
 * is announced by broadcast to this app's own package and, when the extras name it, to the push
 * service package, and then the wrapped activity is started. Custom messages are rebroadcast to
 * this package after any disabled app receivers listed in the intent are set back to their default
 * state.
 */
package com.yy.pushsvc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;

public class HJRemoteService extends Service {
    /**
     * Built in onCreate from the application context and null until then, so onStartCommand
     * depends on onCreate having run.
     */
    private PushNotificationCreator mNotificationCreator
        = null;
    
    public HJRemoteService() {
     
    }

    /**
     * Returning null means clients cannot bind, so the service is driven only by start intents
     * handled in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        
        //Should load the configuration at first.
        ConfigLoader.loadConfig();

        
        mNotificationCreator = 
            new PushNotificationCreator(getApplicationContext());
    }
        
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "HJRemoteService.onStartCommand");
        
        // The branches are tested in order, so an intent with the real-intent extra is treated as
        // a click even if it also has a command or message type. An intent with none of the three
        // keys falls through and only returns START_NOT_STICKY.
        if (intent != null && intent.hasExtra("PushNotificationRealIntent")) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "HJRemoteService.onStartCommand Notification test remote service onStartCommand has real intent");
            // The click details sit in a nested intent under this extra key. Without it, or
            // without a message ID in it, nothing is broadcast and the real intent is not started.
            Intent extraIntent = (Intent)intent.getParcelableExtra("PushNotificationEArgxtraIntent");
            
            if (extraIntent != null) {
                long msgID = extraIntent.getLongExtra("PushNotificationArgMsgID", -1);
                
                // -1 is the default passed to getLongExtra, so passing this test means the ID
                // extra was present.
                if (msgID != -1) {
                    //Notify clicking notification event
                    Intent i = new Intent();
                    i.setPackage(getApplicationContext().getPackageName());
                    i.putExtra("PushBroadcastType", "ClickedNotificationMsgID");
                    i.putExtra("MsgID", msgID);
                    // The action comes from this app's own app key through CommonHelper, the same
                    // action sendBroadcastToMyReceiver uses. The app's own receiver therefore gets
                    // the click event with type ClickedNotificationMsgID and the MsgID.
                    i.setAction(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(getApplicationContext())));
                    sendBroadcast(i);
                    
                    //Send broadcast to push service.
                    int appKey = extraIntent.getIntExtra("PushNotificationArgAppKey", -1);
                    String pushSvcPkgName = extraIntent.getStringExtra("PushNotificationArgPushSvcPkgName");
                    if (appKey != -1 && !StringUtil.isNullOrEmpty(pushSvcPkgName)) {
                        // The intent that was already broadcast is reused: package and action are
                        // replaced and the extras stay, so the push service gets the same MsgID
                        // data. The action is the prefix followed by the decimal app key; for
                        // example, appKey 12 gives the prefix plus "12".
                        i.setPackage(pushSvcPkgName);
                        i.setAction(CommonHelper.getPushServiceActionPrefix() + appKey);
                        sendBroadcast(i);
                    }
                    
                    Intent realIntent = (Intent)intent.getParcelableExtra("PushNotificationRealIntent");
                    if (realIntent != null) {
                        // Started only after both broadcasts, so the click is reported before the
                        // target activity opens.
                        startActivity(realIntent);
                    }
                }
            }
        }        
        else if (intent != null && intent.hasExtra("PushNotificationCmdType")) {
            // Each command type below reads its own extras and posts a notification only when
            // every required string is non-empty and the nested extra intent exists; otherwise it
            // only logs. A type that matches none of the four does nothing.
            String ntfType = intent.getStringExtra("PushNotificationCmdType");
            
            Intent extraIntant = (Intent)intent.getParcelableExtra("PushNotificationEArgxtraIntent");
            
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "HJRemoteService.onStartCommand has intent ntfType="
                    + ntfType + ", intent=" + intent.toString());
            
            if (ntfType.equals("PushNotificationCmdOnly")) {
                String ticker = intent.getStringExtra("PushNotificationArgTicker");
                String title = intent.getStringExtra("PushNotificationArgTitle");
                String text = intent.getStringExtra("PushNotificationArgText");
                
                if (!StringUtil.isNullOrEmpty(ticker)
                        && !StringUtil.isNullOrEmpty(title)
                        && !StringUtil.isNullOrEmpty(text)
                        && extraIntant != null) {
                    mNotificationCreator.sendNotificationOnly(ticker, title,
                            text, extraIntant);
                } else {
                    PushLog.inst().log(
                            PushLog.ELogLevel.INFO,
                            "HJRemoteService.onStartCommand arg invalie PUSH_NOTIFICAION_CMD_ONLY");
                }
            } else if (ntfType.equals("PushNotificationCmdStartActivity")) {
                String ticker = intent.getStringExtra("PushNotificationArgTicker");
                String title = intent.getStringExtra("PushNotificationArgTitle");
                String text = intent.getStringExtra("PushNotificationArgText");
                String activity = intent.getStringExtra("PushNotificationArgActivity");
                String pkgName = intent.getStringExtra("PushNotificationArgPkgName");
                // The payload is not part of the validity check, so it may be null when it reaches
                // the creator.
                byte[] payload = intent.getByteArrayExtra("PushNotificationArgPayload");
                
                if (!StringUtil.isNullOrEmpty(ticker)
                        && !StringUtil.isNullOrEmpty(title)
                        && !StringUtil.isNullOrEmpty(text)
                        && !StringUtil.isNullOrEmpty(activity)
                        && !StringUtil.isNullOrEmpty(pkgName)
                        && extraIntant != null) {
                    mNotificationCreator.sendNotificationToStartActivity(
                            ticker, title, text, pkgName, activity, payload, extraIntant);
                } else {
                    PushLog.inst().log(
                            PushLog.ELogLevel.INFO,
                            "HJRemoteService.onStartCommand arg invalie PUSH_NOTIFICAION_CMD_START_ACTIVITY");
                }
            } else if (ntfType.equals("PushNotificationCmdStartApp")) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.onStartCommand Notification test remote service onStartCommand to start app");
                String ticker = intent.getStringExtra("PushNotificationArgTicker");
                String title = intent.getStringExtra("PushNotificationArgTitle");
                String text = intent.getStringExtra("PushNotificationArgText");
                String pkgName = intent.getStringExtra("PushNotificationArgPkgName");
                byte[] payload = intent.getByteArrayExtra("PushNotificationArgPayload");
                
                if (!StringUtil.isNullOrEmpty(ticker)
                        && !StringUtil.isNullOrEmpty(title)
                        && !StringUtil.isNullOrEmpty(text)
                        && !StringUtil.isNullOrEmpty(pkgName)
                        && extraIntant != null) {
                    mNotificationCreator.sendNotificationToStartApp(
                            ticker, title, text, pkgName, payload, extraIntant);
                } else {
                    PushLog.inst().log(
                            PushLog.ELogLevel.INFO,
                            "HJRemoteService.onStartCommand arg invalie PUSH_NOTIFICAION_CMD_START_APP");
                }
            } else if (ntfType.equals("PushNotificationCmdOpenURL")) {
                String ticker = intent.getStringExtra("PushNotificationArgTicker");
                String title = intent.getStringExtra("PushNotificationArgTitle");
                String text = intent.getStringExtra("PushNotificationArgText");
                String url = intent.getStringExtra("PushNotificationArgURL");
                
                if (!StringUtil.isNullOrEmpty(ticker)
                        && !StringUtil.isNullOrEmpty(title)
                        && !StringUtil.isNullOrEmpty(text)
                        && !StringUtil.isNullOrEmpty(url)
                        && extraIntant != null) {
                    // Here the URL is the first argument, unlike the other send methods where the
                    // ticker comes first.
                    mNotificationCreator.sendNotificationToOpenURL(url, ticker, title,
                            text, extraIntant);
                } else {
                    PushLog.inst().log(
                            PushLog.ELogLevel.INFO,
                            "HJRemoteService.onStartCommand arg invalie PUSH_NOTIFICAION_CMD_OPEN_URL");
                }
            }
            // Reached after any command type, valid or not, so the service stops once a
            // notification request has been processed.
            stopSelf();
        } else if (intent != null && intent.hasExtra("PushMessageType")){
            String msgType = intent.getStringExtra("PushMessageType");
            
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "HJRemoteService.onStartCommand has intent msgType="
                    + msgType + ", intent=" + intent.toString());
            
            // Only PushCustomMessage is forwarded; other message types are only logged, and the
            // service still stops below.
            if (msgType != null && msgType.equals("PushCustomMessage")) {
                sendBroadcastToMyReceiver(intent);
            }
      
            stopSelf();
        }
        
        return START_NOT_STICKY;
    }
    
    /**
     * Forwards all extras of the incoming intent on a new broadcast to this package with the
     * app-key action. Before that, it re-enables any listed app receivers that are disabled so the
     * broadcast can reach them.
     */
    private final void sendBroadcastToMyReceiver(Intent intent) {
       PushLog.inst().log(PushLog.ELogLevel.INFO,
               "HJRemoteService.sendBroadcastToMyReceiver pkg name="
               + this.getPackageName() + ", action=" +
               CommonHelper.getAppKeyStringByAppID((AppPackageUtil.getAppKey(getApplicationContext()))));

       try {
            // The cast is unchecked. A different type under AppReceivers throws
            // ClassCastException, and the catch below logs it as a warning so the broadcast is
            // still sent.
            @SuppressWarnings("unchecked")
            ArrayList<ComponentName> appReceivers
                = (ArrayList<ComponentName>)intent.getSerializableExtra("AppReceivers");

            if (appReceivers != null && appReceivers.size() > 0)
                tryEnableAppReceivers(appReceivers);
        } catch (Exception e) { 
            PushLog.inst().log(PushLog.ELogLevel.WARN,
                    "HJRemoteService.sendBroadcastToMyReceiver failed to try enable receivers");  
        }
        
        Intent toMyRecieverIntent = new Intent(CommonHelper.getAppKeyStringByAppID((AppPackageUtil.getAppKey(getApplicationContext()))));
        toMyRecieverIntent.setPackage(this.getPackageName());
        // putExtras copies every extra, including PushMessageType and AppReceivers, onto the new
        // intent.
        toMyRecieverIntent.putExtras(intent);
        
        getApplicationContext().sendBroadcast(toMyRecieverIntent);
    }
    
    /**
     * Returns 1 when the receiver's setting is default or enabled, 0 when it is explicitly
     * disabled, and -1 for a null component or any other state. Only 0 makes tryEnableAppReceivers
     * act.
     */
    private int checkAppReceiverIsDisable(ComponentName appReceiver) {
        int result = -1;
        
        if (appReceiver == null) {
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "HJRemoteService.checkAppReceiverIsDisable invalid");    
        }
        else {
            int flag = getApplicationContext().getPackageManager().getComponentEnabledSetting(appReceiver);
            
            if (flag == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || flag == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.checkAppReceiverIsDisable " + appReceiver.toString() + " is default or enabled");    
                
                result = 1;
            }
            else if (flag == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.checkAppReceiverIsDisable " + appReceiver.toString() + " is disabled");    
                
                result = 0;
            }
            else {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.checkAppReceiverIsDisable setting unknown");    
            }
        }
        
        return result;
    }
    
    private void tryEnableAppReceiver(ComponentName appReceiver) {
        try {
            // Only components in this app's own package are changed; a receiver from another
            // package is logged as invalid and left as it is.
            if (appReceiver != null && getApplicationContext().getPackageName().equals(appReceiver.getPackageName()) ) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.tryEnableAppReceiver try to do");  
                
                // DEFAULT restores whatever the manifest declares instead of forcing ENABLED, and
                // DONT_KILL_APP keeps the running app alive while the setting changes.
                getApplicationContext().getPackageManager().setComponentEnabledSetting(
                        appReceiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
            else {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "HJRemoteService.tryEnableAppReceiver invalid");   
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the loop in tryEnableAppReceivers goes on to
            // the remaining receivers.
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "HJRemoteService.tryEnableAppReceiver error: " + (e != null ? e.toString() : ""));  
        }
    }
    
    private void tryEnableAppReceivers(ArrayList<ComponentName> appReceivers) {
        PushLog.inst().log(PushLog.ELogLevel.INFO,
                "HJRemoteService.tryEnableAppReceivers enter");  
       if (appReceivers != null && appReceivers.size() > 0) {
               for (ComponentName appReceiver : appReceivers) {
                   // A null entry, or one that is default, enabled or in an unrecognised state, is
                   // skipped; only an explicit DISABLED result of 0 is re-enabled.
                   if (appReceiver != null && checkAppReceiverIsDisable(appReceiver) == 0) {
                       tryEnableAppReceiver(appReceiver);        
                   }
               }
       }
    }
}
