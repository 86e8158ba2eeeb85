/*
 * Handles events for the connected phase of the push service state machine: heartbeats, message
 * notifications and fetches, delivery-stat reports, app-key registration, account binding, and
 * channel or network changes. Each event id selects a case that either sends a request through the
 * context's network transceiver, hands results to the context, or replaces the context's state
 * with a new State object. Events 7 and 9 work as a pair: the notification stores its status and
 * arrival time in this object's fields, and the fetch result reads them back to fill its
 * acknowledgement. The broadcast id from each fetch or direct push is written to PushConfig and
 * read when the next fetch request is built.
 */
package com.yy.pushsvc.sm;

import android.util.Log;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.msg.APPing;
import com.yy.pushsvc.msg.FetchPushMsg;
import com.yy.pushsvc.msg.FetchPushMsgAck;
import com.yy.pushsvc.msg.FetchPushMsgRes;
import com.yy.pushsvc.msg.InternalRegCaredAppKey;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtRegPushAppResV2;
import com.yy.pushsvc.msg.PushEvtUnRegPushAppResV2;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushMsgDirect;
import com.yy.pushsvc.msg.PushMsgStat;
import com.yy.pushsvc.msg.PushMsgStatAck;
import com.yy.pushsvc.msg.PushNotification;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.RegCaredAppRes;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;
import com.yy.pushsvc.util.PushLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This state reveals the push service is connected to server.
 *
 *
 */
public class StateConnected extends State
{
    private static final String TAG = "StateConnected";

    /* Latest received push notification. */
    private long mNotifyTime = -1;
    /**
     * Status from the latest notification (event 7), copied into the acknowledgement built for
     * event 9; it stays 0 if event 9 arrives before any event 7 on this instance.
     */
    private int mNotifyStatus;
    
    /**
     * A new instance is created on every transition into this state, so both notification fields
     * start fresh after each reconnect.
     */
    public StateConnected()
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.StateConnected push service is connected to the server.");
        return;
    }

    /**
     * The param is cast to the type each event id expects, without checks, so a mismatched param
     * throws ClassCastException; events not listed fall to default and are ignored.
     */
    public void handleEvent(HJPushService context, int eventid, Object param)
    {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent state connected received event, id = " + eventid);
        switch (eventid)
        {
        case 2: // send a heart beat (APPing) request to the push server
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "StateConnected.handleEvent push service sends a heart beat request to push server");
            APPing msg2 = new APPing();
            context.getNetworkTransceiver().sendRequest(2, msg2.marshall());
            break;
        case 3:
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "StateConnected.handleEvent push service receives a heart beat response from push server");
            // Each heartbeat response is used as the moment to report the delivery state of
            // messages the DB lists as unreported; the acknowledgement is handled in event 18.
            Map<Long, Long> msgStates = context.getDB().getUnreportedMsgs();
            if (msgStates != null && msgStates.size() > 0)
            {
                String tokenStr = context.getTokenID();
                // Without a token from login the report cannot be built, so it is skipped for this
                // heartbeat.
                if (tokenStr == null)
                {
                    break;
                }

                PushLog.inst().log(PushLog.ELogLevel.INFO,
                        "StateConnected.handleEvent sending msg stat with size = " + msgStates.size());
                PushMsgStat pushMsgStat = new PushMsgStat();
                pushMsgStat.msgStat.putAll(msgStates); // Be careful, shallow copy
                pushMsgStat.token = tokenStr.getBytes();
                context.getNetworkTransceiver().sendRequest(17, pushMsgStat.marshall());
            }
            break;
        case 18:
            PushLog.inst().log(PushLog.ELogLevel.INFO, "received msg stat ack");
            PushMsgStatAck pushMsgStatAck = (PushMsgStatAck) param;
            // A null msgStat clears nothing, but the received-message dump below still runs.
            if (pushMsgStatAck.msgStat != null)
            {
                Set<Map.Entry<Long, Long>> entries = pushMsgStatAck.msgStat.entrySet();
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent msg stat size = " + entries.size());
                for (Map.Entry<Long, Long> entry : entries)
                {
                    PushLog.inst().log(
                            PushLog.ELogLevel.INFO,
                            "StateConnected.handleEvent key = " + entry.getKey() + ", value = " + entry.getValue());
                    // Each acknowledged key/value pair is cleared in the DB one entry at a time.
                    context.getDB().clearMsgState(entry.getKey(), entry.getValue());
                }
            }
            context.getDB().printReceivedMsgs();
            break;
        case 200:
            InternalRegCaredAppKey req = (InternalRegCaredAppKey) param;
            // App key 0 is never registered; StateConnecting and StateConnectionBroken skip the
            // same key when they build their bulk registrations.
            if (req.mAppKey == 0)
            {
                break;
            }

            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent RegCaredApp req.mTicket=" + req.mTicket);
            RegCaredApp msg = new RegCaredApp();
            // The key goes either into the ticket map or the plain key list, never both, so this
            // RegCaredApp carries exactly one key; the result is handled in event 12.
            if (req.mTicket != null)
            { // There's an app-key ticket associated...
                Log.i(TAG, "InternalRegCaredAppKey has ticket");
                msg.appkeyTicket.put(req.mAppKey, req.mTicket);
            }
            else
            { // use app-key only
                Log.i(TAG, "InternalRegCaredAppKey has no ticket");
                msg.appKeys.add(req.mAppKey);
            }

            context.getNetworkTransceiver().sendRequest(11, msg.marshall());
            break;
        case 7:
            PushLog.inst().log(PushLog.ELogLevel.INFO,
                    "StateConnected.handleEvent received notification from push server, we have messages.");
            
            PushNotification event = (PushNotification)param;            
            mNotifyStatus = event.mStatus;
            // The arrival time is kept so event 9 can report how long the fetch took.
            mNotifyTime = System.currentTimeMillis();

            FetchPushMsg msg6 = new FetchPushMsg();
            // Asks for the announced count plus FETCH_PUSH_MSG_LIMIT_BUFFER of headroom; for
            // example, a notification of 5 messages requests up to 5 plus that buffer.
            msg6.maxMsgLimit = event.msgCount + FetchPushMsg.FETCH_PUSH_MSG_LIMIT_BUFFER;
            // Passes the broadcast id that event 9 or event 14 last stored.
            msg6.maxBroadId = PushConfig.getPushConfig().getMaxBroadId();
            // Group id and server context are echoed back unchanged from the notification; the
            // group id returns in event 9's result and is copied into its acknowledgement.
            msg6.mGroupID = event.mGroupID;
            msg6.mServContext = event.mServContext;
            context.getNetworkTransceiver().sendRequest(8, msg6.marshall());

            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent received notification from push server, we have messages, max-local-broad:" + 
                msg6.maxBroadId + ", notify status=" + mNotifyStatus);
            break;
        case 9:
            FetchPushMsgAck pushAck = new FetchPushMsgAck();
            FetchPushMsgRes event2 = (FetchPushMsgRes) param;
            
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent fetched " + event2.getMsgs().size() + 
                " messages from server. max-broad-id=" + event2.maxBroadId);
            
            // report notify status
            pushAck.mStatus = mNotifyStatus;
            pushAck.mGroupID = event2.mGroupID;
            long currentTime = System.currentTimeMillis();
            // Milliseconds from notification to fetch result; a notification at 10000 and a result
            // at 10350 give 350.
            pushAck.mTimeCost = (int)(currentTime-mNotifyTime);
            
            List<PushMessage> pushMsgs = event2.getMsgs();            
            // Each message is dispatched by its own msgType before its id is added to the
            // acknowledgement, so the ack lists exactly the messages handed to the context.
            for (Iterator<PushMessage> it = pushMsgs.iterator(); it.hasNext();)
            {
                PushMessage pushMessage = it.next();
                context.handlePushMessage(pushMessage.msgType, pushMessage);
                pushAck.addKey(pushMessage.msgID);
            }
            // The broadcast id is stored only after every message has been dispatched, and the ack
            // is sent last.
            PushConfig.getPushConfig().setMaxBroadId(event2.maxBroadId);
            context.getNetworkTransceiver().sendRequest(10, pushAck.marshall());

            break;
        case 99:
        	PushChannelState msg7 = (PushChannelState) param;
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent channel changed state to " + msg7.state);
            // The new channel state is recorded on the context before any transition, even for
            // values that leave this state in place.
            context.setChannelState(msg7.state);

            // States 3 and 0 send the service back to StateConnecting and state 2 sends it to
            // StateConnectionBroken; any other value keeps it connected.
            if (msg7.state == 3 ||
                    msg7.state == 0)
            {
                context.setState(new StateConnecting());
            }
            else if (msg7.state == 2)
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent Received connection error from underlying network, in connected state.");
            	context.setState(new StateConnectionBroken());
            }
            break;
        case 12:
            RegCaredAppRes resCaredApp = (RegCaredAppRes) param;

            PushLog.inst().log(PushLog.ELogLevel.INFO, 
                    "StateConnected.handleEvent got reg cared app res, rescode = " + resCaredApp.resCode);

            // Every key in appKeys is reported with the same resCode, while mAppkeyResauthRes
            // below carries a separate result for each key; both may be present, and each entry is
            // reported to the context.
            if (resCaredApp != null && resCaredApp.appKeys != null)
            {
                for (int appKey : resCaredApp.appKeys)
                {
                    PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent RegCaredAppRes appKey=" + appKey + ", rescode=" + resCaredApp.resCode);
                    context.doAppAuthenticationRes(appKey, resCaredApp.resCode);
                }
            }
            
            if (resCaredApp != null && resCaredApp.mAppkeyResauthRes != null)
            {
                Set<Map.Entry<Integer, Integer>> entries = resCaredApp.mAppkeyResauthRes.entrySet();
                for (Map.Entry<Integer, Integer> entry : entries)
                {
                    PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent RegCaredAppRes auth appKey=" + entry.getKey() + ", res=" + entry.getValue());
                    context.doAppAuthenticationRes(entry.getKey(), entry.getValue());
                }
            }
            
            break;
        case 14:
        	PushMsgDirect pushMsgDirect = (PushMsgDirect)param;
        	
        	int numOfMsgs = pushMsgDirect.msgList.size();
        	PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent received " + numOfMsgs + 
                    " broadcast messages from server. max-broad-id=" + pushMsgDirect.maxBroadId);
        	
        	for (PushMessage pushMsg : pushMsgDirect.msgList)
            {
                // Unlike the fetch path, every message here is passed with the event id 14 as its
                // type instead of its own msgType, and no acknowledgement is sent.
                context.handlePushMessage(eventid, pushMsg);
            }
        	
        	PushConfig.getPushConfig().setMaxBroadId(pushMsgDirect.maxBroadId);
        	break;
        case 5:
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent service is forced out by server.");
            // Connectivity is turned off before the timer is scheduled; StateForcedOut turns it
            // back on when the SM_TIMER_KEY_FORCEOUT_TIMER event fires, or moves to
            // StateConnectionBroken if the network goes away first.
            context.resumeConnectivity(false);
            SMTimerEvent timerEventForceOut = new SMTimerEvent();
            timerEventForceOut.key = SM_TIMER_KEY_FORCEOUT_TIMER;
            scheduleTimer(context, timerEventForceOut, 30000L);
            //wait 30 seconds and then try to reconnect.
            context.setState(new StateForcedOut());
            break;
        case 203:
            // Connectivity follows the flag before it is checked; a true flag leaves the service
            // in this state, and a false flag also moves it to StateConnectionBroken.
            context.resumeConnectivity((Boolean) param);
            Boolean isNetworkAvailable = (Boolean) param;
            if (!isNetworkAvailable.booleanValue())
            {
                PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent We received a system event indicating the network is disabled.");
                context.setState(new StateConnectionBroken());
            }
            break;
        case 19:
            RegPushAppV2Req regPushAppV2Req = (RegPushAppV2Req) param;
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent RegPushAppV2Req appid=" + regPushAppV2Req.mAppID + ", account=" + regPushAppV2Req.mAccount);
            // The request object goes to the transceiver as it is, not as marshalled bytes; its
            // result is handled in event 20, and the unbind request below works the same way with
            // event 22.
            context.getNetworkTransceiver().sendRequest(regPushAppV2Req);
            break;
        case 21:
            UnRegPushAppV2Req unRegPushAppV2Req = (UnRegPushAppV2Req) param;
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent UnRegPushAppV2Req appid=" + unRegPushAppV2Req.mAppID + ", account=" + unRegPushAppV2Req.mAccount);
            context.getNetworkTransceiver().sendRequest(unRegPushAppV2Req);
            break;
        case 20:
            PushEvtRegPushAppResV2 resRegev2 = (PushEvtRegPushAppResV2) param;
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent PushEvtRegPushAppResV2 appid=" + resRegev2.mAppID + "" +
            		", account=" + resRegev2.mAccount + ", rescode=" + resRegev2.mResCode);
            // Bind and unbind results are forwarded as they arrive; this state keeps no record of
            // pending requests.
            context.appBindRes(resRegev2.mAppID, resRegev2.mAccount, resRegev2.mResCode);
            break;
        case 22:
            PushEvtUnRegPushAppResV2 resUnRegev2 = (PushEvtUnRegPushAppResV2) param;
            PushLog.inst().log(PushLog.ELogLevel.INFO, "StateConnected.handleEvent PushEvtUnRegPushAppResV2 appid=" + resUnRegev2.mAppID + "" +
                    ", account=" + resUnRegev2.mAccount + ", rescode=" + resUnRegev2.mResCode);
            context.appUnbindRes(resUnRegev2.mAppID, resUnRegev2.mAccount, resUnRegev2.mResCode);
            break;
        default:
            break;
        }
        return;
    }
}
