/*
 * Pushes two notification messages. The first has its notificationMsg rewritten to actionType 2
 * naming CardCollectionResultActivity, plus an extra carrying rechargeId. After delivery, the
 * first notification's content intent and the second's delete intent are sent. The tap must start
 * the named activity with rechargeId R100 and FLAG_ACTIVITY_NEW_TASK. The dismissal must start
 * nothing. The mptrack log then holds received, received, clicked, ignored in that order.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.notificationTitled;
import static com.yy.huanjubao.push.PushTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionResultActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tapped notification opens the target its message names, with the recharge id its extras
 * carry, and is reported as clicked; a dismissed one is reported as ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationClickTest {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void tapOpensNamedTargetWithRechargeIdAndDismissIsReportedIgnored() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        PushTestSupport.runPushService(app);
        JSONObject card = PushTestSupport.notificationMessage("hjb-41", "充值卡已到账", "点击查看充值结果");
        // notificationMsg is JSON held as a string inside the message. So it is parsed, amended
        // and written back with toString rather than put as an object.
        card.put("notificationMsg", new JSONObject(card.getString("notificationMsg")).put("actionType", 2)
                .put("activity", CardCollectionResultActivity.class.getName()).toString());
        // extra is likewise a JSON string. Its rechargeId turns up as a string extra on the
        // started intent.
        card.put("extra", new JSONObject().put("rechargeId", "R100").toString());
        PushTestSupport.push(41L, card);
        PushTestSupport.push(42L, PushTestSupport.notificationMessage("hjb-42", "活动通知", "一元聚宝新一期开始"));
        PushTestSupport.deliver(app);

        notificationTitled(app, "充值卡已到账").contentIntent.send();
        // Sending the PendingIntent only queues work on the main looper. Idling runs it before the
        // started activity is read.
        PushTestSupport.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CardCollectionResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("R100", opened.getStringExtra("rechargeId"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        notificationTitled(app, "活动通知").deleteIntent.send();
        PushTestSupport.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Entries 0 and 1 are the two received reports written on delivery. So hjb-41's clicked
        // report (type 2) is third and hjb-42's ignored report (type 3) is fourth.
        assertTrue(reports(app, "mptrack").get(2).startsWith("type=2&msgid=hjb-41&"));
        assertTrue(reports(app, "mptrack").get(3).startsWith("type=3&msgid=hjb-42&"));
    }
}
