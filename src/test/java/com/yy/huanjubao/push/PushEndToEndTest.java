/*
 * Starts the program and runs its push service, then pushes message id 7. After delivery there
 * must be one notification, whose title and text come from the message. Sending its content intent
 * and idling starts HJBMessageActivity. Pushing id 7 a second time must leave the notification
 * count at one.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.notificationMessage;
import static com.yy.huanjubao.push.PushTestSupport.notifications;
import static com.yy.huanjubao.push.PushTestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.msg.ui.HJBMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Done when: from the program's start, a message for its app key travels through the push service
 * and the broadcast to MessageReceiver, shows a notification, and tapping it opens the message
 * centre; the same message id again shows nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class PushEndToEndTest {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void messageFromStartShowsNotificationAndTapOpensMessageCentre() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        PushTestSupport.runPushService(app);

        push(7L, notificationMessage("hjb-7", "充值到账", "您的100元已到账"));
        // Delivery hands the pushed message through the service and the broadcast to the app.
        PushTestSupport.deliver(app);

        assertEquals(1, shadowOf(notifications(app)).size());
        Notification notification = PushTestSupport.notificationTitled(app, "充值到账");
        // The body is read from the notification's own view, as shown to the user.
        assertEquals("您的100元已到账", PushTestSupport.shownText(app, notification, R.id.notification_text));

        // Sending the pending intent only queues work; idle() runs it before the started activity
        // is read.
        notification.contentIntent.send();
        PushTestSupport.idle();
        // The intent is read from the application's shadow, since the pending intent starts it
        // through the app's context.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HJBMessageActivity.class.getName(), opened.getComponent().getClassName());

        // The same message id as before, so no new notification may appear.
        push(7L, notificationMessage("hjb-7", "充值到账", "您的100元已到账"));
        PushTestSupport.deliver(app);
        assertEquals(1, shadowOf(notifications(app)).size());
    }
}
