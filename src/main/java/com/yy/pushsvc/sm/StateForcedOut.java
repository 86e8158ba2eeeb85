/*
 * Holds the service idle after the server forces it out, until the force-out timer scheduled by
 * StateConnected fires and reconnection starts, or until the network goes away and the state
 * becomes StateConnectionBroken.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.SMTimerEvent;

public class StateForcedOut extends State
{
    public StateForcedOut()
    {
        return;
    }

    public void handleEvent(HJPushService context, int event, Object param)
    {
        switch (event)
        {
        case 202:
            SMTimerEvent timerEvent = (SMTimerEvent) param;
            // Other timer keys are ignored in this state.
            if (timerEvent.key == SM_TIMER_KEY_FORCEOUT_TIMER)
            {
                context.resumeConnectivity(true);
                context.setState(new StateConnecting());
            }
            break;
        case 203:
            Boolean isNetworkAvailable = (Boolean) param;
            if (!isNetworkAvailable.booleanValue())
            {
                // The pending force-out timer is stopped before leaving, so no reconnect fires
                // while the network is down.
                State.stopTimer(SM_TIMER_KEY_FORCEOUT_TIMER);
                context.setState(new StateConnectionBroken());
            }
            break;
        default:
            break;
        }
        return;
    }
}
