/*
 * Starts the program and its push service, then checks two things from the app side. First, the
 * token the service hands over is the one the app gives out, and it is reported under act
 * mbsdkpush only once, even when the service sends it a second time. Second, a type-2 message
 * reaches the registered custom handler with its pushid and customMsg, shows no notification, and
 * is reported once under mptrack together with the token. Each assertion relies on
 * PushTestSupport.deliver having run the work the service started.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.APP_KEY;
import static com.yy.huanjubao.push.PushTestSupport.notifications;
import static com.yy.huanjubao.push.PushTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.yy.hdpush.api.HdPushApi;
import com.yy.hdpush.api.ICustomMessageHandler;
import com.yy.hdpush.api.Message;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.HJPushService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's MessageReceiver gets the service's token (saved, reported once a day,
 * given out by HuanJuBaoApp.getPushToken) and its messages; a type-2 message goes to the custom
 * message handler instead of the notification bar, and every received message is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @After
    public void resetPush() throws Exception {
        // The handler lives on the process-wide HdPushApi singleton. Clearing it here keeps a
        // later test from still routing type-2 messages into this test's list.
        HdPushApi.instance().setCustomMessageHandler(null);
        PushTestSupport.resetPush();
    }

    @Test
    public void receiverKeepsTokenAndHandsCustomMessageToHandler() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        HJPushService service = PushTestSupport.runPushService(app).get();
        String token = service.getTokenID();
        assertEquals(token, app.getPushToken());
        assertEquals(1, reports(app, "mbsdkpush").size());
        assertTrue(reports(app, "mbsdkpush").get(0).startsWith("pushtoken=" + token + "&act=mbsdkpush"));
        // This hands the token over a second time for the same app key. The mbsdkpush count
        // staying at 1 below shows the report is not repeated.
        service.sendToken2App(APP_KEY);
        PushTestSupport.deliver(app);
        assertEquals(1, reports(app, "mbsdkpush").size());

        // Each call adds "pushid customMsg". The final toString comparison therefore checks both
        // the single call and the customMsg text exactly as pushed.
        final List<String> handled = new ArrayList<String>();
        HdPushApi.instance().setCustomMessageHandler(new ICustomMessageHandler() {
            @Override
            public void handler(Context ctx, Message msg, String customMsg) {
                handled.add(msg.getPushid() + " " + customMsg);
            }
        });
        PushTestSupport.push(31L, new JSONObject().put("pushid", "hjb-31").put("type", 2)
                .put("customMsg", "{\"rechargeId\":\"R100\"}"));
        PushTestSupport.deliver(app);
        assertEquals("[hjb-31 {\"rechargeId\":\"R100\"}]", handled.toString());
        assertEquals(0, shadowOf(notifications(app)).size());
        assertEquals(1, reports(app, "mptrack").size());
        // Here type=1 is the report's received state, not the message's own type 2. The click test
        // reads 2 as clicked and 3 as ignored.
        assertTrue(reports(app, "mptrack").get(0).startsWith("type=1&msgid=hjb-31&token=" + token));
    }
}
