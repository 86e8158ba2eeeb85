/*
 * Waits in the broken-connection phase until the channel or the network recovers. Channel state 1
 * registers known app keys and moves to StateConnected, just as StateConnecting does; state 2 only
 * starts a network access check when the device reports a network. A true network event or the
 * reconnect timer moves the service to StateConnecting.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.threadtask.TaskCheckNetworkAccess;
import com.yy.pushsvc.util.NetworkAccessUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;

/**
 * This state reveals the push service connection is broken.
 *
 *
 */
public class StateConnectionBroken extends State
{
	private static String TAG = "StateConnectionBroken";
	private static final long mCheckNetworkTimeLag = 30 * 1000;//30s
    private long mLastCheckNetworkTime = -1;

    
    public StateConnectionBroken()
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnectionBroken.StateConnectionBroken push service connection is broken");
        return;
    }

    public void handleEvent(HJPushService context, int eventid, Object param)
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnectionBroken.handleEvent statebroken. receive event, eventtype = " + eventid);

        switch (eventid)
        {
        case 99:            
            PushChannelState msg = (PushChannelState) param;
            
            // The channel state is recorded first, whatever its value.
            context.setChannelState(msg.state);
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnectionBroken.handleEvent statebroken. msg.state == " + msg.state);
            if (msg.state == 1)
            { // Fire register apps...
                RegCaredApp msg2 = new RegCaredApp();
                // Uses the same filtering as StateConnecting: key 0 is skipped, keys with a ticket
                // go into appkeyTicket and the rest into appKeys, and nothing is sent if both end
                // up empty.
                Map<Integer, byte[]> appkeyToTickets = context.getAllRegisterAppKeysToTickets();
                for (Map.Entry<Integer, byte[]> entry : appkeyToTickets.entrySet())
                {
                    if (entry.getKey() == 0)
                        continue;
                    if (entry.getValue() != null)
                    {
                        msg2.appkeyTicket.put(entry.getKey(), entry.getValue());
                    }
                    else
                    {
                        msg2.appKeys.add(entry.getKey());
                    }
                }

                //register for cared apps.
                if (msg2.appKeys.size() > 0 || msg2.appkeyTicket.size() > 0)
                {
                    context.getNetworkTransceiver().sendRequest(11, msg2.marshall());
                }

                //try to notify new process it is OK to login.
                context.tryNotifyNewServiceStarted();

                //send a message acknowledge receiving the network changed event.
                context.pushServiceCanAccessCurrentNetwork();

                context.setState(new StateConnected());
            }
            else if (msg.state == 2)
            {
            	PushLog.inst().log(PushLog.ELogLevel.ERROR, "StateConnectionBroken.handleEvent StateConnectionBroken STATE_ERR");	
            	PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnectionBroken.handleEvent Received connection error from underlying network, in connected state.");
        		// With a network present, a TaskCheckNetworkAccess runs on the context's thread
        		// pool, tagged with this class's simple name; without one the error is only
        		// logged, and either way the service stays in this state.
        		if (NetworkAccessUtil.isNetworkAvailable(context)) {
        			PushLog.inst().log(PushLog.ELogLevel.ERROR, "StateConnectionBroken.handleEvent PushChannelState.STATE_ERR network is available");
    			    TaskCheckNetworkAccess taskCheckNetworkAccess = new TaskCheckNetworkAccess(context.getThreadPool(), context, StateConnectionBroken.class.getSimpleName());
    			    taskCheckNetworkAccess.excute();
    			} else {
    				PushLog.inst().log(PushLog.ELogLevel.ERROR, "StateConnectionBroken.handleEvent PushChannelState.STATE_ERR network is unavailable");	
    			}
            }

            break;
        case 202:
            SMTimerEvent timerEvent = (SMTimerEvent) param;
            // SM_TIMER_KEY_500_RECONNECT is scheduled by StateConnecting after a failed login;
            // here it both toggles connectivity and moves the service to StateConnecting, and
            // other keys are ignored.
            if (timerEvent.key.equals(SM_TIMER_KEY_500_RECONNECT))
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnectionBroken.handleEvent timer fired in connecting state, try to login to push server again.");
                context.resumeConnectivity(false);
                context.resumeConnectivity(true);
                context.setState(new StateConnecting());
            }
            break;
        case 203:
        	// A false flag pauses connectivity and keeps this state; a true flag resumes it and
        	// moves the service to StateConnecting.
        	boolean result = (Boolean) param;
            context.resumeConnectivity(result);
            if (result == true) {
            	context.setState(new StateConnecting());
            }
            break;
        default:
            break;
        }

        return;
    }
}
