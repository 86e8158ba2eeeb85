/*
 * A timer task that, each time it fires, logs and asks HJPushService to handle a fixed event with
 * no payload on its main thread.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

import java.util.TimerTask;

public class TimerTaskCheckNetworkAccess extends TimerTask {
    private HJPushService mPushService = null;

    public TimerTaskCheckNetworkAccess(HJPushService pushService) {
        mPushService = pushService;
    }

    @Override
    public void run() {
        PushLog.inst().log(PushLog.ELogLevel.ERROR, "TimerTaskCheckNetworkAccess");
        mPushService.sendEventToServiceOnMainThread(204, null);
    }
}
