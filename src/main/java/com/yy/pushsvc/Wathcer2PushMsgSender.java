/*
 * Sends broadcasts from the watcher service to one registered push app. sendBroadcastToApp looks
 * the app up by ID in PushAppManager, limits the intent to that app's package and sends it through
 * the ServiceWatcher; newIntentLocalBroadcast builds an intent with a fixed action.
 */
package com.yy.pushsvc;

import android.content.Intent;

import com.yy.pushsvc.util.PushLog;

public class Wathcer2PushMsgSender {
    private static String TAG = "Wathcer2PushMsgSender";

    private ServiceWatcher mServiceWatcher = null;
    private PushAppManager mPushAppManager = null;

    public Wathcer2PushMsgSender(ServiceWatcher watcher) {
        mServiceWatcher = watcher;
    }

    /**
     * Must be called before sendBroadcastToApp, which uses the manager without a null check.
     */
    public void setPushAppManager(PushAppManager pushAppManager) {
        mPushAppManager = pushAppManager;
    }

    private Intent newIntentLocalBroadcast() {
        return new Intent("WatcherLocalBroadcast");
    }

    private boolean sendBroadcastToApp(int appID, Intent intent) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "Wathcer2PushMsgSender.sendBroadcastToApp enter appID=" + appID);
        PushAppManager.PushAppInfo appInfo = mPushAppManager.getApp(appID);
        // Returns false without sending when the app is unknown or has no package; setting the
        // package limits delivery to that single app.
        if (appInfo == null || appInfo.getPackageName() == null) {
            if (appInfo == null) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "Wathcer2PushMsgSender.sendBroadcastToApp appInfo == null");
            } else if (appInfo.getPackageName() == null) {
                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "Wathcer2PushMsgSender.sendBroadcastToApp appInfo.mPackageName == null");
            }

            return false;
        } else {
            intent.setPackage(appInfo.getPackageName());
            mServiceWatcher.sendBroadcast(intent);
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "Wathcer2PushMsgSender.sendBroadcastToApp appID=" + appID +
                            ", packageName=" + appInfo.getPackageName());
            return true;
        }
    }
}
