/*
 * Gives the push tests a program start, a running push service, and helpers to push, deliver, kill
 * and inspect. startProgram reruns the application's onCreate only when HdPushApi holds another
 * context. runPushService takes the next recorded HJPushService start, builds it, lists it running
 * and routes binds to its binder. deliver drains recorded starts, running HJRemoteService ones at
 * once and parking others in otherStarts for nextStartedService. nextStart tells binds from starts
 * using lastRecord. Reports come from the hdpush log file; notification titles come from inflating
 * their custom views.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.hdpush.api.HdPushApi;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.pushstub.ShadowNativeHelper;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.HJRemoteService;
import com.yy.pushsvc.PushKeepaliveMgr;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.ServiceWatcher;
import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.receiver.PushNetworkChangeReceiver;
import com.yy.pushsvc.receiver.PushServiceBroadcastReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The push parts of the program's start under Robolectric, which plays the system: it starts the
 * services the program asks for, lists them as running, connects their binders and delivers
 * their broadcasts. The push server and the native library are the stand-in ShadowNativeHelper.
 */
final class PushTestSupport {
    /** The manifest's appKey, which the service registers and the stand-in pushes to. */
    static final int APP_KEY = 20161;

    /** Starts other than HJRemoteService's, kept by deliver for the tests to run. */
    private static final List<Intent> otherStarts = new ArrayList<Intent>();
    /**
     * The record nextStart took last. The same Intent object coming back is a bind reusing the
     * intent just started with.
     */
    private static Intent lastRecord;

    private PushTestSupport() {
    }

    /**
     * The program's start for this test: the application created, push started by it. Push keeps
     * process-wide state (HdPushApi's init flags, PushMgr); when an earlier test's application
     * left it set, it is cleared and the application's start runs again for this one.
     */
    static HuanJuBaoApp startProgram() throws Exception {
        // A context other than this application's in HdPushApi means push was started for an
        // earlier test's application.
        HuanJuBaoApp app = (HuanJuBaoApp) RuntimeEnvironment.getApplication();
        // Starts parked, or the last record kept, by an earlier test would otherwise be taken as
        // this test's.
        otherStarts.clear();
        lastRecord = null;
        if (HdPushApi.instance().getContext() != app) {
            resetPush();
            // Clearing recorded starts before onCreate leaves only this run's starts for
            // runPushService and nextStart to find.
            shadowOf(app).clearStartedServices();
            app.onCreate();
        }
        return app;
    }

    /** Clears the process-wide push state, so that the next application starts push afresh. */
    static void resetPush() throws Exception {
        // Both flags are static fields, hence the null receiver for setBoolean. The rest of the
        // state lives in PushMgr's singleton.
        for (String flag : new String[] { "mIsInit", "mIsStarted" }) {
            Field f = HdPushApi.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        PushMgr.getInstace().reset();
    }

    /**
     * Runs the push service the program asked to start: creates it from the start intent, lists
     * it as running in its own process, lets binds reach its binder, runs the start command and
     * delivers what it sends to the app. The program binds it itself once it has logged in.
     */
    static ServiceController<HJPushService> runPushService(HuanJuBaoApp app) {
        idle();
        // nextStartedService asserts the class, so the test fails here if the program's next start
        // is not the push service.
        Intent start = nextStartedService(app, HJPushService.class);
        ServiceController<HJPushService> service = Robolectric.buildService(HJPushService.class, start).create();
        // The process is the package name plus :pushservice. The service is listed before onBind
        // and the start command run.
        listRunning(app, start.getComponent(), app.getPackageName() + ":pushservice");
        // onBind is called once here with the start intent. From now on the program's binds to
        // that component get this same binder.
        bindsReach(app, start.getComponent(), service.get().onBind(start));
        // Flags 0 and start id 1. deliver then runs what the start command posted and the
        // HJRemoteService starts it asked for.
        service.startCommand(0, 1);
        deliver(app);
        return service;
    }

    /** Lets the binds of a service (by its component) reach that binder from now on. */
    static void bindsReach(HuanJuBaoApp app, ComponentName component, IBinder binder) {
        // The intent holds only the component, which matches the program's binds of the push
        // service. killPushService passes a null binder through this same call.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                binder);
    }

    /** Lists a service as running in a process of its own. */
    static void listRunning(HuanJuBaoApp app, ComponentName component, String process) {
        // Any earlier entry for the same component is dropped first, so listing it again replaces
        // the entry instead of duplicating it.
        List<ActivityManager.RunningServiceInfo> services = runningServicesBut(app, component);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = component;
        // Gives each listed service a pid apart from the test process and from the others. For
        // example, with two other services listed it is myPid() + 3.
        running.pid = android.os.Process.myPid() + 1 + services.size();
        running.process = process;
        running.started = true;
        services.add(running);
        shadowOf(activityManager(app)).setServices(services);
    }

    /** Idles the main looper and runs the HJRemoteService starts the push service asked for. */
    static void deliver(HuanJuBaoApp app) {
        idle();
        Intent intent;
        // Loops until no start is left. An HJRemoteService run can record further starts, and
        // these are picked up after its idle.
        while ((intent = nextStart(app)) != null) {
            if (HJRemoteService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(HJRemoteService.class, intent).create().startCommand(0, 1);
                idle();
            } else {
                // Kept in arrival order, so nextStartedService hands them out first in, first out.
                otherStarts.add(intent);
            }
        }
    }

    /**
     * The push service's process dies, and the native watchdog it forked with it: its connection
     * to the push server drops, its receivers go, it is no longer listed as running and the
     * connections bound to it are told.
     */
    static void killPushService(HuanJuBaoApp app, HJPushService service) {
        // The watchdog's pid is read from the service's own database, and the watchdog is stopped
        // before the service's native side.
        nativeHelper.stopJNIWatcher(service.getDB().getJNIWatcherPidFromDB());
        nativeHelper.stopService();
        // Removes only receivers of the two push receiver classes or of classes nested in
        // HJPushService or PushKeepaliveMgr. The app's other registered receivers stay, so they
        // can still start the service again.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            Class<?> type = wrapper.broadcastReceiver.getClass();
            if (type == PushNetworkChangeReceiver.class || type == PushServiceBroadcastReceiver.class
                    || isNestedIn(type, HJPushService.class) || isNestedIn(type, PushKeepaliveMgr.class)) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        ComponentName component = new ComponentName(app.getPackageName(), HJPushService.class.getName());
        shadowOf(activityManager(app)).setServices(runningServicesBut(app, component));
        // From now on binds to the push service reach no binder.
        bindsReach(app, component, null);
        // Only connections owned by PushMgr or ServiceWatcher are told, each once.
        for (ServiceConnection connection : connectionsOf(app, PushMgr.class, ServiceWatcher.class)) {
            connection.onServiceDisconnected(component);
        }
        // Runs whatever the disconnect callbacks posted to the main looper.
        idle();
    }

    /** Hands the stand-in server a message in the hdpush JSON form for the program's app key. */
    static void push(long msgId, JSONObject message) throws Exception {
        // The message goes as UTF-8 JSON bytes, so titles and content outside ASCII arrive
        // unchanged.
        ShadowNativeHelper.pushMessage(APP_KEY, msgId, message.toString().getBytes("UTF-8"));
    }

    /** A notification message (type 1) as the hdpush server writes it. */
    static JSONObject notificationMessage(String pushid, String title, String content) throws Exception {
        JSONObject notification = new JSONObject().put("title", title).put("content", content);
        // notificationMsg holds title and content as a JSON string, not as a nested object. The
        // click test parses and rewrites it that way.
        return new JSONObject().put("pushid", pushid).put("type", 1).put("pushTime", 1500000000L)
                .put("notificationMsg", notification.toString());
    }

    /** The hdpush statistics reports of one act, as its persistent log keeps them. */
    static List<String> reports(HuanJuBaoApp app, String act) throws Exception {
        List<String> reports = new ArrayList<String>();
        File log = new File(app.getFilesDir(), "hdpush/hdpush_log.txt");
        // With no log file yet the list is empty.
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), Charset.forName("UTF-8"))) {
                // The marker "report " + act + ": " is act.length() + 9 characters. For mptrack
                // that is 16, so the substring starts right after the colon and space.
                int at = line.indexOf("report " + act + ": ");
                if (at >= 0) {
                    reports.add(line.substring(at + act.length() + 9));
                }
            }
        }
        return reports;
    }

    /** The shown notification whose custom view has that title, or null. */
    static Notification notificationTitled(HuanJuBaoApp app, String title) {
        // The first notification whose title matches is returned, so with duplicate titles the
        // earliest listed wins.
        for (Notification notification : shadowOf(notifications(app)).getAllNotifications()) {
            if (title.equals(shownText(app, notification, R.id.notification_title))) {
                return notification;
            }
        }
        return null;
    }

    /** A text of the notification's custom view, as the notification bar shows it. */
    static String shownText(HuanJuBaoApp app, Notification notification, int id) {
        // contentView is a RemoteViews. apply inflates it into a new FrameLayout parent, so the
        // text is read from real views.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    static NotificationManager notifications(HuanJuBaoApp app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next service start the program asked for, other than HJRemoteService's already run. */
    static Intent nextStartedService(HuanJuBaoApp app, Class<?> service) {
        // Starts parked by deliver are handed out before newly recorded ones, so a start seen
        // while delivering is not lost.
        Intent intent = otherStarts.isEmpty() ? nextStart(app) : otherStarts.remove(0);
        // When no start is left the class name compared is null, and the failure names the
        // expected service.
        assertEquals(service.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next service start Robolectric recorded. It records binds among them: the program's
     * starts carry extras, its binds of the push services name only the component or reuse the
     * intent it has just started with.
     */
    private static Intent nextStart(HuanJuBaoApp app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A record counts as a bind when it is the same object as the last one taken or
            // carries no extras. lastRecord is updated even for skipped binds.
            boolean bind = intent == lastRecord || intent.getExtras() == null;
            lastRecord = intent;
            if (!bind) {
                return intent;
            }
        }
        return null;
    }

    private static ActivityManager activityManager(HuanJuBaoApp app) {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static List<ActivityManager.RunningServiceInfo> runningServicesBut(HuanJuBaoApp app, ComponentName component) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        // Integer.MAX_VALUE asks for every listed service.
        for (ActivityManager.RunningServiceInfo info : activityManager(app).getRunningServices(Integer.MAX_VALUE)) {
            if (!component.equals(info.service)) {
                services.add(info);
            }
        }
        return services;
    }

    private static List<ServiceConnection> connectionsOf(HuanJuBaoApp app, Class<?>... owners) {
        List<ServiceConnection> result = new ArrayList<ServiceConnection>();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            for (Class<?> owner : owners) {
                // The contains check keeps a connection bound more than once, or owned by both
                // classes, from being told twice.
                if (isNestedIn(connection.getClass(), owner) && !result.contains(connection)) {
                    result.add(connection);
                }
            }
        }
        return result;
    }

    private static boolean isNestedIn(Class<?> type, Class<?> owner) {
        // Nested and anonymous classes are named Owner$..., so this prefix test matches them at
        // any depth, but not Owner itself.
        return type.getName().startsWith(owner.getName() + "$");
    }
}
