/*
 * Handles events while the push service is still in its initial state. A login response with code
 * 200 stores the token and device info and hands the service a new StateConnecting; any other code
 * schedules a retry timer. The timer event turns connectivity off and then on again, and a
 * connectivity event passes its Boolean flag straight through. A channel-state event records the
 * new state, and for state 2 it starts a TaskCheckNetworkAccess on the service's thread pool, but
 * only when the network is reported available.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.threadtask.TaskCheckNetworkAccess;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.PushLog;

public class StateInit extends State {
    private static String TAG = "StateInit";
    
    private long mLastCheckNetworkTime = -1;//上次检查网络存取时间
    private final static long mCheckNetworkTimeLag = 30000;//检测时间间隔
    
    public StateInit() {
        PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".StateInit PushService is initializing.");
    }

    @Override
    public void handleEvent(HJPushService context, int what, Object msgParam) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".handleEvent stateinit. receive event, eventtype = " + what);
        
        if (1 == what) {
            // Event 1 must carry a PushLoginRes, because the cast throws ClassCastException for
            // any other type.
            PushLoginRes loginRes = (PushLoginRes)msgParam;

            PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".handleEvent push service received login response, in init state. rescode = " + loginRes.resCode + ", and token= " + (null == loginRes.tokenID ? null : new String(loginRes.tokenID)));
            // Only resCode 200 moves the service forward, and every other code takes the retry
            // path below.
            if(200 == loginRes.resCode) {
                context.setToken(null != loginRes.tokenID ? new String(loginRes.tokenID) : null);
                // A null token is passed to setToken as null but is saved in the database as an
                // empty string, so the stored device info never holds a null token.
                context.getDB().savePushDeviceInfo(new PushDBHelper.PushDeviceInfo(null != loginRes.tokenID ? new String(loginRes.tokenID) : "", context.getCurrentDeviceID(), context.getCurrentMac()));                            
                context.setState(new StateConnecting());
            } else {
                PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".handleEvent push service login failed, start a timer to login again.");
                //login failed, retry in next 1 minutes
                SMTimerEvent smTimerEvent = new SMTimerEvent();
                // The key is what the timer branch below matches to decide whether to log in
                // again.
                smTimerEvent.key = SM_TIMER_KEY_500_RECONNECT;
                // The delay is 1 * 60 * 1000 = 60000 ms, so the service retries login one minute
                // after a failed response.
                scheduleTimer(context, smTimerEvent, 1 * 60 * 1000L);
            }
        } else if (203 == what) {
        	context.resumeConnectivity((Boolean)msgParam);
        } else if(202 == what) {
            /* timer fired, reconnection */
            SMTimerEvent smTimerEvent = (SMTimerEvent)msgParam;
            
            // Only the reconnect key is acted on in this state, and timers with any other key are
            // ignored.
            if (smTimerEvent.key.equals(SM_TIMER_KEY_500_RECONNECT)) {
                PushLog.inst().log(PushLog.ELogLevel.INFO, TAG+".handleEvent timer fired, try to login again.");
                // The calls run in this order, first false and then true, so the retry cycles
                // connectivity off before turning it on again.
                context.resumeConnectivity(false);
                context.resumeConnectivity(true);
            }
        } else if (99 == what) {
            PushChannelState channelState = (PushChannelState)msgParam;
            PushLog.inst().log(PushLog.ELogLevel.INFO, TAG + ".handleEvent channel changed state to " + channelState.state);
            // Every channel-state event updates the stored channel state, whether or not it is the
            // error state handled below.
            context.setChannelState(channelState.state);
            if(2 == channelState.state){
            	PushLog.inst().log(PushLog.ELogLevel.ERROR, TAG + ".handleEvent StateInit STATE_ERR");
            	PushLog.inst().log(PushLog.ELogLevel.INFO, TAG+".handleEvent Received connection error from underlying network, in connected state.");
                
            	if(NetworkAccessUtil.isNetworkAvailable(context)){
                	PushLog.inst().log(PushLog.ELogLevel.ERROR, TAG + ".handleEvent PushChannelState.STATE_ERR network is available");
            		// Passing this class's simple name makes the task's log tag read
            		// TaskCheckNetworkAccess(StateInit).
            		TaskCheckNetworkAccess task = new TaskCheckNetworkAccess(context.getThreadPool(), context, StateInit.class.getSimpleName());
                	task.excute();
                }
            	else
            	{
                	PushLog.inst().log(PushLog.ELogLevel.ERROR, TAG + ".handleEvent PushChannelState.STATE_ERR network is unavailable");

            	}
            }
        }
    }
}
