/*
 * Drives the push service's watcher handshake and its recovery in one test. A second package's
 * ServiceWatcher is built and its binder registered, so the service can reach it. That package
 * then authenticates through the service's IPushSvc binder, after which the service must start the
 * watcher and pass it the token. The watcher runs with that start intent and reports which package
 * hosts the push service. The service is then killed and started again: the new instance must be
 * marked as started by the watcher, keep the same token, and still show a notification for a
 * pushed message.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.IPushSvc;
import com.yy.pushsvc.ServiceWatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Once another app on the device has registered with the push service, the service starts
 * that app's ServiceWatcher; when the service's process dies, the watcher restarts it, and the
 * restarted service keeps the device's token and delivers again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWatcherTest {
    /**
     * Package name of the second app; it names both the watcher component and the authenticating
     * caller.
     */
    private static final String OTHER_PACKAGE = "com.yy.otherapp";

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void watcherRestartsPushServiceAfterItsProcessDies() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        HJPushService service = PushTestSupport.runPushService(app).get();
        String token = service.getTokenID();

        // the other app's watcher, as the system would bind it
        ComponentName watcherName = new ComponentName(OTHER_PACKAGE, ServiceWatcher.class.getName());
        ServiceController<ServiceWatcher> watcher =
                Robolectric.buildService(ServiceWatcher.class, new Intent().setComponent(watcherName)).create();
        // Binds the service makes to the watcher component are routed to the watcher built here.
        PushTestSupport.bindsReach(app, watcherName, watcher.get().onBind(new Intent()));

        IPushSvc.Stub.asInterface(service.onBind(new Intent())).doAppAuthentication(20162, "other".getBytes(),
                OTHER_PACKAGE, CommonHelper.getVersion(), false, null, null, null, null);
        // Lets the work queued by authentication run, so the watcher start request exists before
        // it is read.
        PushTestSupport.idle();
        Intent watcherStart = PushTestSupport.nextStartedService(app, ServiceWatcher.class);
        assertEquals(OTHER_PACKAGE, watcherStart.getComponent().getPackageName());
        assertEquals(token, watcherStart.getStringExtra("token"));
        // Lists the watcher as running in the other package's process, which is named with the
        // ":svcwatcher" suffix.
        PushTestSupport.listRunning(app, watcherName, OTHER_PACKAGE + ":svcwatcher");
        // Hands the captured start intent to the watcher directly, as the system would deliver it.
        watcher.get().onStartCommand(watcherStart, 0, 1);
        PushTestSupport.idle();
        assertEquals(app.getPackageName(), watcher.get().getPushServicePackageName());

        PushTestSupport.killPushService(app, service);
        ServiceController<HJPushService> restarted = PushTestSupport.runPushService(app);
        assertEquals("Watcher", restarted.getIntent().getStringExtra("StarterIdenfication"));
        assertEquals(token, restarted.get().getTokenID());
        PushTestSupport.push(21L, PushTestSupport.notificationMessage("hjb-21", "又上线了", "推送服务已恢复"));
        PushTestSupport.deliver(app);
        assertEquals(1, shadowOf(notifications(app)).size());
    }
}
