/*
 * Feeds the service's state machine as the native library would call back. Each helper marshals an
 * int (plus bytes for a login result) and passes it through a new PushNativeEventHandler, as type
 * 99 for a channel state or type 1 for a login result, then delivers. The current state is read by
 * reflection from HJPushService's private field state and compared by class. A refused login keeps
 * the old token. A 200 result with a new token stores it but is not logged in until state 1
 * arrives.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.jni.PushNativeEventHandler;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.sm.State;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.sm.StateConnecting;
import com.yy.pushsvc.sm.StateConnectionBroken;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's state machine answering the native side's channel states (1 logged in, 2 error,
 * 0 and 3 down) and login results, fed as the native library calls back.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStateMachineTest {
    /**
     * State keeps timers statically under this key. So it is stopped after each test, and before
     * the hand-fired event, so the reconnect cannot run twice or leak into the next test.
     */
    private static final String RECONNECT_TIMER = "SM_500_RECONNECT_TIMER";

    private HuanJuBaoApp app;
    private HJPushService service;

    @After
    public void resetPush() throws Exception {
        State.stopTimer(RECONNECT_TIMER);
        PushTestSupport.resetPush();
    }

    private void nativeEvent(int type, Marshallable body) {
        // Each event gets a fresh handler bound to this service. deliver then runs on the main
        // looper what the event posted, so state() reads the result.
        new PushNativeEventHandler(service).onEvent(type, body.marshall());
        PushTestSupport.deliver(app);
    }

    private void channelState(int state) {
        Marshallable body = new Marshallable();
        body.pushInt(state);
        nativeEvent(99, body);
    }

    private void loginResult(int resCode, String token) {
        Marshallable body = new Marshallable();
        body.pushInt(resCode);
        // For a refusal the token bytes are pushed as null.
        body.pushBytes(token == null ? null : token.getBytes());
        nativeEvent(1, body);
    }

    /**
     * Returns the class of the current state object, so the assertions compare types and need no
     * state instances.
     */
    private Class<?> state() throws Exception {
        Field state = HJPushService.class.getDeclaredField("state");
        state.setAccessible(true);
        return state.get(service).getClass();
    }

    @Test
    public void answersChannelStatesAndLoginResults() throws Exception {
        app = PushTestSupport.startProgram();
        service = PushTestSupport.runPushService(app).get();
        String token = service.getTokenID();
        assertEquals(StateConnected.class, state());

        channelState(2);
        assertEquals(StateConnectionBroken.class, state());
        assertEquals(2, service.getChannelState());
        channelState(1);
        assertEquals(StateConnected.class, state());

        channelState(0);
        assertEquals(StateConnecting.class, state());
        // 401 leaves the machine in StateConnecting and keeps the earlier token. The next
        // assertion shows the token is unchanged.
        loginResult(401, null);
        assertEquals(StateConnecting.class, state());
        assertEquals(token, service.getTokenID());
        // the reconnect timer the refusal set fires: the service logs in again through the stand-in
        State.stopTimer(RECONNECT_TIMER);
        SMTimerEvent timer = new SMTimerEvent();
        timer.key = RECONNECT_TIMER;
        // The SMTimerEvent carrying the reconnect key is sent under event number 202 to the main
        // thread. deliver then runs it and the login that follows.
        service.sendEventToServiceOnMainThread(202, timer);
        PushTestSupport.deliver(app);
        assertEquals(StateConnected.class, state());
        assertEquals(token, service.getTokenID());

        channelState(3);
        assertEquals(StateConnecting.class, state());
        loginResult(200, "1fedcba9876543210fedcba987654321");
        assertEquals("1fedcba9876543210fedcba987654321", service.getTokenID());
        assertEquals("1fedcba9876543210fedcba987654321", service.getDB().getPushDeviceInfo().mToken);
        // A successful login result updates the token in memory and in the database, but does not
        // mark the channel logged in. Only channel state 1 does that, as the next step shows.
        assertFalse(service.isChannelStateLogined());
        channelState(1);
        assertEquals(StateConnected.class, state());
    }
}
