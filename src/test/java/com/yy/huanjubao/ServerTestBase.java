package com.yy.huanjubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.stub.server.HjbServer;
import com.yy.huanjubao.user.api.LoginApi;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in on loopback for each test and points the app at it (hjb.server). */
public abstract class ServerTestBase {

    protected HjbServer server;

    @Before
    public void startServer() throws Exception {
        server = new HjbServer();
        System.setProperty("hjb.server", server.start());
    }

    @After
    public void stopServer() throws Exception {
        // What the test's screens still queued on the IO thread is answered before the stand-in
        // stops, so no request is left in flight into the next test.
        HJBUtils.getIoThread().submit(new Runnable() {
            public void run() {
            }
        }).get(20, TimeUnit.SECONDS);
        server.stop();
        System.clearProperty("hjb.server");
    }

    protected HuanJuBaoApp app() {
        return (HuanJuBaoApp) RuntimeEnvironment.getApplication();
    }

    /** Signs in the sign-in stand-in's account hjbtest the way LoginActivity does, through LoginApi. */
    protected HuanJuBaoApp signIn() {
        assertEquals(0, new LoginApi(50000001L, "hjbtest", app().getPushToken(), "900000001").login(app()).getResultCode());
        return app();
    }

    /** Runs the main looper until the condition holds (background work answers), for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A finger pulls the view down from its top and lets go. */
    protected static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }
}
