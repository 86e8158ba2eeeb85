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
 * N7: once another app on the device has registered with the push service, the service starts
 * that app's ServiceWatcher; when the service's process dies, the watcher restarts it, and the
 * restarted service keeps the device's token and delivers again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWatcherTest {
    private static final String OTHER_PACKAGE = "com.yy.otherapp";

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
        System.out.println("TIME 34 " + System.currentTimeMillis());
    }

    @Test
    public void watcherRestartsPushServiceAfterItsProcessDies() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        System.out.println("TIME 39 " + System.currentTimeMillis());
        HJPushService service = PushTestSupport.runPushService(app).get();
        System.out.println("TIME 40 " + System.currentTimeMillis());
        String token = service.getTokenID();
        System.out.println("TIME 41 " + System.currentTimeMillis());

        // the other app's watcher, as the system would bind it
        ComponentName watcherName = new ComponentName(OTHER_PACKAGE, ServiceWatcher.class.getName());
        System.out.println("TIME 44 " + System.currentTimeMillis());
        ServiceController<ServiceWatcher> watcher =
                Robolectric.buildService(ServiceWatcher.class, new Intent().setComponent(watcherName)).create();
        PushTestSupport.bindsReach(app, watcherName, watcher.get().onBind(new Intent()));
        System.out.println("TIME 47 " + System.currentTimeMillis());

        IPushSvc.Stub.asInterface(service.onBind(new Intent())).doAppAuthentication(20162, "other".getBytes(),
                OTHER_PACKAGE, CommonHelper.getVersion(), false, null, null, null, null);
        PushTestSupport.idle();
        System.out.println("TIME 51 " + System.currentTimeMillis());
        Intent watcherStart = PushTestSupport.nextStartedService(app, ServiceWatcher.class);
        System.out.println("TIME 52 " + System.currentTimeMillis());
        assertEquals(OTHER_PACKAGE, watcherStart.getComponent().getPackageName());
        System.out.println("TIME 53 " + System.currentTimeMillis());
        assertEquals(token, watcherStart.getStringExtra("token"));
        System.out.println("TIME 54 " + System.currentTimeMillis());
        PushTestSupport.listRunning(app, watcherName, OTHER_PACKAGE + ":svcwatcher");
        System.out.println("TIME 55 " + System.currentTimeMillis());
        watcher.get().onStartCommand(watcherStart, 0, 1);
        System.out.println("TIME 56 " + System.currentTimeMillis());
        PushTestSupport.idle();
        System.out.println("TIME 57 " + System.currentTimeMillis());
        assertEquals(app.getPackageName(), watcher.get().getPushServicePackageName());
        System.out.println("TIME 58 " + System.currentTimeMillis());

        PushTestSupport.killPushService(app, service);
        System.out.println("TIME 60 " + System.currentTimeMillis());
        ServiceController<HJPushService> restarted = PushTestSupport.runPushService(app);
        System.out.println("TIME 61 " + System.currentTimeMillis());
        assertEquals("Watcher", restarted.getIntent().getStringExtra("StarterIdenfication"));
        System.out.println("TIME 62 " + System.currentTimeMillis());
        assertEquals(token, restarted.get().getTokenID());
        System.out.println("TIME 63 " + System.currentTimeMillis());
        PushTestSupport.push(21L, PushTestSupport.notificationMessage("hjb-21", "又上线了", "推送服务已恢复"));
        System.out.println("TIME 64 " + System.currentTimeMillis());
        PushTestSupport.deliver(app);
        System.out.println("TIME 65 " + System.currentTimeMillis());
        assertEquals(1, shadowOf(notifications(app)).size());
        System.out.println("TIME 66 " + System.currentTimeMillis());
    }
}
