/*
 * Adds a recording BroadcastAction to the PushMgr singleton, starts the program and its service,
 * then pushes and delivers one message. The callbacks are kept as strings in arrival order: the
 * token must come first, then the payload. After each test the action is removed again before push
 * is reset, so it does not outlive the test.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertEquals;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.BroadcastAction;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy YYPushReceiver, declared beside MessageReceiver, hands the token and the raw
 * payloads to the BroadcastActions added through PushMgr.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLegacyReceiverTest {
    /**
     * Keeps callbacks in arrival order, so the final assert also checks their order.
     */
    private final List<String> received = new ArrayList<String>();
    private final BroadcastAction action = new BroadcastAction() {
        @Override
        public void onPushMessageReceived(long uid, byte[] msg) {
            // Bytes are turned into text with the platform default charset.
            received.add("message " + uid + " " + new String(msg));
        }

        @Override
        public void onTokenReceived(byte[] token) {
            received.add("token " + new String(token));
        }
    };

    @After
    public void resetPush() throws Exception {
        PushMgr.getInstace().removeBroadcastAction(action);
        PushTestSupport.resetPush();
    }

    @Test
    public void legacyReceiverHandsTokenAndPayloadToBroadcastActions() throws Exception {
        // Added before the program starts, so the token sent during startup is caught.
        PushMgr.getInstace().addBroadcastAction(action);
        HuanJuBaoApp app = PushTestSupport.startProgram();
        HJPushService service = PushTestSupport.runPushService(app).get();
        JSONObject message = PushTestSupport.notificationMessage("hjb-61", "旧接口", "透传数据");
        PushTestSupport.push(61L, message);
        PushTestSupport.deliver(app);

        // The action sees uid 0 with the payload, not the 61 passed to push, and the payload's
        // bytes equal the message's JSON text.
        assertEquals("[token " + service.getTokenID() + ", message 0 " + message + "]", received.toString());
    }
}
