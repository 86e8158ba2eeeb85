/*
 * Runs the push service, then twice kills it with PushTestSupport.killPushService and sends one of
 * the two broadcasts. Each time it checks that a new instance logs in with the same token and that
 * PushMgr, emptied by the kill, holds it again. It then removes the active network, broadcasts the
 * change and pushes a message: the channel is down and nothing is shown. Restoring the network and
 * broadcasting again logs back in and shows the held message. The service variable always holds
 * the latest instance, so the network part acts on the one revived by boot.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * After the push service's process died, unlocking the screen or a boot starts it again
 * (PushSvcReceiver, BootupReceiver) and the app binds it; when the network goes and comes back,
 * the service's network receiver reconnects it and the message that waited arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRestartTest {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void unlockBootAndNetworkReceiversBringPushBack() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        HJPushService service = PushTestSupport.runPushService(app).get();
        String token = service.getTokenID();

        // Each pass kills the instance left running by the first start or by the previous pass. So
        // the order unlock then boot is also the order of revivals.
        for (String action : new String[] { Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED }) {
            PushTestSupport.killPushService(app, service);
            // The kill tells PushMgr's connection that the service disconnected, which leaves it
            // with no token. The token must come back from the revived instance.
            assertEquals(null, PushMgr.getInstace().getToken());
            app.sendBroadcast(new Intent(action));
            service = PushTestSupport.runPushService(app).get();
            assertTrue(service.isChannelStateLogined());
            // Compared with the token from the very first start, so every revived instance must
            // end up with that same token.
            assertEquals(token, service.getTokenID());
            assertEquals(token, PushMgr.getInstace().getToken());
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Kept so that the very same NetworkInfo can be put back after the offline step.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PushTestSupport.push(51L, PushTestSupport.notificationMessage("hjb-51", "网络恢复", "离线期间的消息"));
        PushTestSupport.deliver(app);
        // With no active network the channel is not logged in, so the pushed message is not shown
        // yet. It appears only after the reconnect below.
        assertFalse(service.isChannelStateLogined());
        assertEquals(0, shadowOf(notifications(app)).size());

        network.setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PushTestSupport.deliver(app);
        assertTrue(service.isChannelStateLogined());
        assertEquals(1, shadowOf(notifications(app)).size());
    }
}
