/*
 * Checks the start intent the program sends to its own push service: package, AppID equal to the
 * app key, and the starter name. It then runs the service and checks login, a 32-character token
 * also stored in its database, and the app registered. A delivered message leaves state bits 0 and
 * 1 unreported under its id. Firing the PUSH_ALARM PendingIntent and idling then removes that
 * entry.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.HJPushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push service the program starts logs in through the stand-in, gets a token and keeps alive. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void serviceStartedByProgramLogsInGetsTokenAndReportsOnHeartbeat() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        // Idling runs the start work the application queued, so the start intent is recorded
        // before it is peeked.
        PushTestSupport.idle();
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals(app.getPackageName(), start.getComponent().getPackageName());
        // 0 is only the getIntExtra default for a missing extra. A missing AppID therefore fails
        // against APP_KEY rather than passing.
        assertEquals(APP_KEY, start.getIntExtra("AppID", 0));
        assertEquals("Application", start.getStringExtra("StarterIdenfication"));

        HJPushService service = PushTestSupport.runPushService(app).get();
        assertTrue(service.isChannelStateLogined());
        String token = service.getTokenID();
        assertEquals(32, token.length());
        assertEquals(token, service.getDB().getPushDeviceInfo().mToken);
        assertTrue(service.getAppInfo(APP_KEY).getIsRegistered());

        // a message fetched (state bit 0) and handed to the app (bit 1) leaves states to report;
        // the heartbeat's pong sends them and the server's echo clears them
        PushTestSupport.push(11L, PushTestSupport.notificationMessage("hjb-11", "t", "c"));
        PushTestSupport.deliver(app);
        // 1L | 1L << 1 is 1 + 2 = 3, which is bit 0 and bit 1 set and no later state yet.
        assertEquals(Long.valueOf(1L | 1L << 1), service.getDB().getUnreportedMsgs().get(11L));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose saved intent has the PUSH_ALARM action are fired. Any other scheduled
        // alarm is left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.yy.pushsrv.PUSH_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        // The pong and the echo are handled on the main looper, so it is idled before the map is
        // checked.
        PushTestSupport.idle();
        assertFalse(service.getDB().getUnreportedMsgs().containsKey(11L));
    }
}
