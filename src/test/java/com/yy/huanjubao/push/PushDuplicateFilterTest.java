/*
 * Runs the app and its push service, then pushes three messages: a new one, one with a repeated
 * message id and one with a repeated pushid. It expects one notification and one "mptrack" report.
 * It then calls isReReceive directly to show that a message without a pushid is matched by its
 * text, and that an id recorded more than seven days back is forgotten once another id is
 * recorded.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.notificationMessage;
import static com.yy.huanjubao.push.PushTestSupport.notifications;
import static com.yy.huanjubao.push.PushTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.yy.hdpush.api.MessageParse;
import com.yy.hdpush.api.MessageReceiverFilter;
import com.yy.huanjubao.HuanJuBaoApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The duplicate filters: the service drops a message id it has recorded; the app drops a pushid
 * it has shown (a message without pushid by its text), remembering ids for seven days.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDuplicateFilterTest {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void repeatedMessageIdOrPushidIsShownOnce() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        PushTestSupport.runPushService(app);
        // First sighting of message id 81 and pushid hjb-81, so it is shown.
        PushTestSupport.push(81L, notificationMessage("hjb-81", "第一条", "内容"));
        PushTestSupport.deliver(app);
        // the same message id again, even with other content: the service drops it
        PushTestSupport.push(81L, notificationMessage("hjb-82", "第二条", "内容"));
        PushTestSupport.deliver(app);
        // a new message id with a pushid already shown: the app drops it, and reports nothing
        PushTestSupport.push(83L, notificationMessage("hjb-81", "第一条", "内容"));
        PushTestSupport.deliver(app);
        // Only the first message produced a notification.
        assertEquals(1, shadowOf(notifications(app)).size());
        // Dropped duplicates send no report, so the single report belongs to the first message.
        assertEquals(1, reports(app, "mptrack").size());

        // The first check records the text "a" and returns false; the identical second check then
        // finds it and returns true.
        assertFalse(MessageReceiverFilter.isReReceive(app, MessageParse.parse("{\"type\":2,\"customMsg\":\"a\"}")));
        assertTrue(MessageReceiverFilter.isReReceive(app, MessageParse.parse("{\"type\":2,\"customMsg\":\"a\"}")));

        // an id older than seven days is forgotten once a new one is recorded
        app.getSharedPreferences("hdpush_received_msgs", Context.MODE_PRIVATE).edit()
                .putLong("hjb-81", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        // Back-dated by 8 × 24 × 3600 × 1000 = 691,200,000 ms, hjb-81 is past seven days, so
        // recording hjb-84 removes it.
        assertFalse(MessageReceiverFilter.isReReceive(app, MessageParse.parse(notificationMessage("hjb-84", "t", "c").toString())));
        // With its record removed, hjb-81 counts as new again.
        assertFalse(MessageReceiverFilter.isReReceive(app, MessageParse.parse(notificationMessage("hjb-81", "t", "c").toString())));
    }
}
