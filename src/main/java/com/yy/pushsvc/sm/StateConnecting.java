/*
 * Moves the service from login until the channel reports it is usable. A successful login stores
 * the token and device info and registers all known app keys, while a failed login schedules a
 * retry timer that restarts connectivity. The service moves to StateConnected only when the
 * channel reports state 1, and to StateConnectionBroken on state 2. Registration of known app keys
 * is built both after a successful login and when the channel reaches state 1.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;

/**
 * This state reveals the push service is trying to connect to server.
 * 
 */
public class StateConnecting extends State
{
    private final static String TAG = "StateConnecting";
    private static final long mCheckNetworkTimeLag = 30 * 1000;//30s
    private long mLastCheckNetworkTime = -1;

    public StateConnecting()
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnecting.StateConnecting push service is connecting...");
        return;
    }

    /**
     * The param is cast to the type each event id expects; unlisted events are ignored.
     */
    public void handleEvent(HJPushService context, int eventid, Object param)
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, 
            "StateConnecting.handleEvent state connecting. receive event, eventtype = " + eventid);

        switch (eventid)
        {
        case 99:
            PushChannelState msg7 = (PushChannelState) param;
            
            // The channel state is recorded before any transition, including for values that keep
            // this state.
            context.setChannelState(msg7.state);
            PushLog.inst().log(PushLog.ELogLevel.INFO, 
                "StateConnecting.handleEvent channel changed. msg.state == " + msg7.state);

            if (msg7.state == 1)
            { // Fire register apps...
                PushLog.inst().log(PushLog.ELogLevel.INFO, 
                        "StateConnecting.handleEvent channel changed.. register apps. ");
                RegCaredApp msg2 = new RegCaredApp();
                
                // Builds one RegCaredApp from every app key the context knows: key 0 is skipped,
                // keys with a ticket go into appkeyTicket and the rest into appKeys; for example,
                // {0→null, 7→ticket, 9→null} gives appkeyTicket {7} and appKeys [9].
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

                // Nothing is sent when no key remains, but both notifications and the transition
                // still happen.
                if (msg2.appKeys.size() > 0 || msg2.appkeyTicket.size() > 0)
                {
                    context.getNetworkTransceiver().sendRequest(11, msg2.marshall());
                }

                //try to notify new process it is OK to login.
                context.tryNotifyNewServiceStarted();

                //send a message acknowledge receiving the network changed event.
                context.pushServiceCanAccessCurrentNetwork();

                // The transition is the last step, after the registration request and both
                // notifications.
                context.setState(new StateConnected());
            }
            else if (msg7.state == 2)
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnecting.handleEvent Received connection error from underlying network, in connecting state.");
                context.setState(new StateConnectionBroken());
            }

            break;
        case 1:
            PushLoginRes loginRes = (PushLoginRes) param;
            // Only resCode 200 counts as success; any other code keeps this state and schedules a
            // retry.
            if (loginRes.resCode == 200)
            {
                // The token is set on the context as a string, or as null when missing, while the
                // DB stores an empty string in its place.
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnecting.handleEvent successfully login to push server.");

                //update the token in PushService.
                context.setToken(loginRes.tokenID == null ? null : new String(loginRes.tokenID));

                //store the token, device ID, and MAC address in local database.
                context.getDB().savePushDeviceInfo(
                        new PushDBHelper.PushDeviceInfo(loginRes.tokenID == null ? "" : new String(loginRes.tokenID), 
                                context.getCurrentDeviceID(), context.getCurrentMac()));

                //register for cared apps.                	
                RegCaredApp msg2 = new RegCaredApp();
                // Uses the same key filtering as the channel-state path; no transition happens
                // here, so the service stays connecting until the channel reports state 1.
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
                // Registration is sent after login when at least one key was collected.
                if (msg2.appKeys.size() > 0 || msg2.appkeyTicket.size() > 0)
                {
                    context.getNetworkTransceiver().sendRequest(11, msg2.marshall());
                }
            }
            else
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, 
                        "StateConnecting.handleEvent login to the push server failed, start a timer and try again later.");
                SMTimerEvent timerEvent = new SMTimerEvent();

                timerEvent.key = SM_TIMER_KEY_500_RECONNECT;
                // Waits 60000 ms; the timer comes back as event 202 with key
                // SM_TIMER_KEY_500_RECONNECT.
                scheduleTimer(context, timerEvent, 60000L);
            }
            break;
        case 203:
            // Only forwards the network flag; no transition is made here, even when the flag is
            // false.
            context.resumeConnectivity((Boolean) param);
            break;
        case 202:
            SMTimerEvent timerEvent = (SMTimerEvent) param;
            if (timerEvent.key.equals(SM_TIMER_KEY_500_RECONNECT))
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, 
                        "StateConnecting.handleEvent timer fired in connecting state, try to login to push server again.");
                // Connectivity is toggled off and then on to start a new attempt, while the state
                // itself stays unchanged.
                context.resumeConnectivity(false);
                context.resumeConnectivity(true);
            }
            break;
        default:
            break;
        }

        return;
    }
}
