/*
 * Checks Marshallable and the push message classes in both directions: requests written byte for
 * byte, events read from buffers written field by field, and the app registry round-tripped.
 * Numbers are little-endian. Byte arrays carry an int32 length and string16 a 16-bit one, and maps
 * and collections start with an int32 count. Each test builds a buffer with pushX calls and checks
 * the fields that come out, or pops fields back in order with reader. The last check shows that a
 * length longer than the remaining data throws rather than returning a short array.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.PushAppManager;
import com.yy.pushsvc.PushAppManager.PushAppInfo;
import com.yy.pushsvc.msg.FetchPushMsg;
import com.yy.pushsvc.msg.FetchPushMsgAck;
import com.yy.pushsvc.msg.FetchPushMsgRes;
import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.JNIPushLog;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushMsgDirect;
import com.yy.pushsvc.msg.PushMsgStat;
import com.yy.pushsvc.msg.PushMsgStatAck;
import com.yy.pushsvc.msg.PushNotification;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.RegCaredAppRes;
import com.yy.pushsvc.util.NetworkAccessUtil.AppNetworkAccess;
import com.yy.pushsvc.util.NetworkAccessUtil.ENetworkAccess;

import java.nio.BufferUnderflowException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The marshalling buffer (little-endian; bytes with an int32 length, string16 with a 16-bit one,
 * maps and collections counted) in the layouts the push messages fix, both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMarshallingTest {

    /**
     * Wraps the bytes so fields can be popped in the order they were written.
     */
    private static Marshallable reader(byte[] bytes) {
        Marshallable in = new Marshallable();
        in.unmarshall(bytes);
        return in;
    }

    @Test
    public void requestsAreWrittenInTheLayoutsTheNativeSideReads() {
        FetchPushMsg fetch = new FetchPushMsg();
        fetch.maxMsgLimit = 21;
        fetch.maxBroadId = 0x0102030405060708L;
        fetch.mGroupID = 3;
        // Layout: int32 limit, int64 broadcast id, int32 group, then the server context as bytes.
        byte[] bytes = fetch.marshall();
        assertEquals(8, fetch.getType());
        // 21 → 21,0,0,0; 0x0102030405060708 → 8,7,…,1 low byte first; 3 → 3,0,0,0; the empty
        // context becomes a zero length, 0,0,0,0, for 20 bytes in all.
        assertArrayEquals(new byte[] { 21, 0, 0, 0, 8, 7, 6, 5, 4, 3, 2, 1, 3, 0, 0, 0, 0, 0, 0, 0 }, bytes);
        FetchPushMsg fetchBack = new FetchPushMsg();
        fetchBack.unmarshall(bytes);
        assertEquals(0x0102030405060708L, fetchBack.maxBroadId);
        // An empty context reads back as a zero-length array, not null.
        assertEquals(0, fetchBack.mServContext.length);

        FetchPushMsgAck ack = new FetchPushMsgAck();
        ack.addKey(7L);
        ack.mStatus = 1;
        ack.mTimeCost = 250;
        ack.mGroupID = 3;
        // Ack layout: key count 1, the int64 key 7, status, time cost, group.
        Marshallable in = reader(ack.marshall());
        assertEquals(1, in.popInt());
        assertEquals(7L, in.popInt64());
        assertEquals(1, in.popInt());
        assertEquals(250, in.popInt());
        assertEquals(3, in.popInt());
        // Nothing may follow the group id.
        assertFalse(in.hasRemainingBuffer());

        RegCaredApp reg = new RegCaredApp();
        reg.appKeys.add(20161);
        reg.appkeyTicket.put(20162, "ticket".getBytes());
        in = reader(reg.marshall());
        assertEquals(1, in.popInt());
        assertEquals(20161, in.popInt());
        Map<Integer, byte[]> tickets = in.popMap(Integer.class, byte[].class);
        assertEquals("ticket", new String(tickets.get(20162)));

        PushMsgStat stat = new PushMsgStat();
        stat.token = "tok".getBytes();
        stat.msgStat.put(7L, 3L);
        in = reader(stat.marshall());
        assertEquals("tok", new String(in.popBytes()));
        assertEquals(1, in.popInt());
        assertEquals(7L, in.popInt64());
        assertEquals(3L, in.popInt64());
        assertFalse(in.hasRemainingBuffer());
    }

    @Test
    public void eventsAreReadInTheLayoutsTheServerWrites() throws Exception {
        // A FetchPushMsgRes as the server writes it: message count, then per message the app key,
        // uid, message id, an int32 left at 0 and the body; then the remainder flag, max broadcast
        // id and group.
        Marshallable out = new Marshallable();
        out.pushInt(1);
        out.pushInt(20161);
        out.pushInt64(50000001L);
        out.pushInt64(7L);
        out.pushInt(0);
        out.pushBytes("body".getBytes());
        out.pushBool(true);
        out.pushInt64(9L);
        out.pushInt(3);
        FetchPushMsgRes res = new FetchPushMsgRes();
        res.unmarshall(out.marshall());
        PushMessage message = res.getMsgs().get(0);
        assertEquals(20161, message.appKey);
        assertEquals(50000001L, message.uid);
        assertEquals(7L, message.msgID);
        assertEquals("body", new String(message.msgBody));
        assertTrue(res.mRemainer);
        assertEquals(9L, res.maxBroadId);
        assertEquals(3, res.mGroupID);

        // PushMsgDirect uses the same per-message layout but ends with only the max broadcast id.
        out = new Marshallable();
        out.pushInt(1);
        out.pushInt(0);
        out.pushInt64(0L);
        out.pushInt64(12L);
        out.pushInt(1);
        out.pushBytes("broadcast".getBytes());
        out.pushInt64(12L);
        PushMsgDirect direct = new PushMsgDirect();
        direct.unmarshall(out.marshall());
        assertEquals(12L, direct.msgList.get(0).msgID);
        assertEquals(12L, direct.maxBroadId);

        PushNotification notification = new PushNotification();
        notification.msgCount = 2;
        notification.mServContext = "ctx".getBytes();
        PushNotification notificationBack = new PushNotification();
        notificationBack.unmarshall(notification.marshall());
        assertEquals(2, notificationBack.msgCount);
        assertEquals("ctx", new String(notificationBack.mServContext));

        // Without a trailing map the read stops at the result code and the map stays empty, so the
        // map is optional.
        RegCaredAppRes plain = new RegCaredAppRes();
        plain.appKeys.add(20161);
        plain.resCode = 200;
        RegCaredAppRes plainBack = new RegCaredAppRes();
        plainBack.unmarshall(plain.marshall());
        assertEquals(Arrays.asList(20161), plainBack.appKeys);
        assertEquals(200, plainBack.resCode);
        assertTrue(plainBack.mAppkeyResauthRes.isEmpty());
        // Zero app keys, result code 200, then the map giving 401 for app key 20162.
        out = new Marshallable();
        out.pushInt(0);
        out.pushInt(200);
        Map<Integer, Integer> byTicket = new TreeMap<Integer, Integer>();
        byTicket.put(20162, 401);
        out.pushMap(byTicket, Integer.class);
        RegCaredAppRes withTickets = new RegCaredAppRes();
        withTickets.unmarshall(out.marshall());
        assertEquals(Integer.valueOf(401), withTickets.mAppkeyResauthRes.get(20162));

        // Map count 1, then int64 key 7 and int64 value 3.
        out = new Marshallable();
        out.pushInt(1);
        out.pushInt64(7L);
        out.pushInt64(3L);
        PushMsgStatAck statAck = new PushMsgStatAck();
        statAck.unmarshall(out.marshall());
        assertEquals(Long.valueOf(3L), statAck.msgStat.get(7L));

        JNIPushLog log = new JNIPushLog();
        log.log = "native: connected".getBytes();
        JNIPushLog logBack = new JNIPushLog();
        logBack.unmarshall(log.marshall());
        assertEquals("native: connected", new String(logBack.log));

        // A null written with pushBytes comes back as a null token.
        out = new Marshallable();
        out.pushInt(200);
        out.pushBytes(null);
        PushLoginRes login = new PushLoginRes();
        login.unmarshall(out.marshall());
        assertEquals(200, login.resCode);
        assertNull(login.tokenID);

        // Layout: int32 0, three string16 fields (title, description, an empty one), then the
        // UTF-8 payload; with no map after them, exMsgs stays null.
        out = new Marshallable();
        out.pushInt(0);
        out.pushString16("标题");
        out.pushString16("描述");
        out.pushString16("");
        out.pushBytes("{\"pushid\":\"1\"}".getBytes("UTF-8"));
        InternalServiceBroadcastMsg body = new InternalServiceBroadcastMsg();
        body.unmarshall(out.marshall());
        assertEquals("标题", body.title);
        assertEquals("描述", body.description);
        assertEquals("{\"pushid\":\"1\"}", new String(body.payload, "UTF-8"));
        assertNull(body.exMsgs);
        Map<String, String> control = new TreeMap<String, String>();
        control.put(InternalServiceBroadcastMsg.PUSH_NOTIFICATION_CTL_INFO,
                InternalServiceBroadcastMsg.NOTIFY_WHEN_APP_IN_BACKGROUND);
        // The map is appended to the same buffer, so the second unmarshall reads every earlier
        // field again and then the control map.
        out.pushMap(control, String.class);
        body.unmarshall(out.marshall());
        assertTrue(body.notifyWhenAppInBackGround());

        // Claims 5 bytes but holds one, so popBytes throws BufferUnderflowException.
        try {
            reader(new byte[] { 5, 0, 0, 0, 'a' }).popBytes();
            fail("read past the end");
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void appRegistryRoundTripsNestedInItsManager() {
        // Fills every field the registry writes, including receivers and Wi-Fi access, so all of
        // them are checked after the round trip.
        PushAppInfo ours = new PushAppInfo();
        ours.setAppKey(20161);
        ours.setPackageName("com.yy.huanjubao.app");
        ours.setVersion(214000001);
        ours.setRegisterTicket("huanjubao".getBytes());
        ours.setIsRegistered(true);
        ours.setWifiAccess(ENetworkAccess.REJECT);
        ours.setAppReceivers(Arrays.asList(new ComponentName("com.yy.huanjubao.app", "com.yy.hdpush.api.MessageReceiver")));
        PushAppInfo other = new PushAppInfo();
        other.setAppKey(20162);
        other.setPackageName("com.yy.otherapp");
        // The manager holds both apps, which can be looked up by app key or by package name.
        PushAppManager manager = new PushAppManager();
        manager.setApp(ours);
        manager.setApp(other);

        PushAppManager back = new PushAppManager();
        back.unmarshall(manager.marshall());
        PushAppInfo oursBack = back.getApp(20161);
        assertEquals("com.yy.huanjubao.app", oursBack.getPackageName());
        assertEquals(214000001, oursBack.getVersion());
        assertEquals("huanjubao", new String(oursBack.getRegisterTicket()));
        assertTrue(oursBack.getIsRegistered());
        assertEquals(ENetworkAccess.REJECT, oursBack.getNetworkAccess().mWifiAccess);
        assertEquals("com.yy.hdpush.api.MessageReceiver", oursBack.getAppReceivers().get(0).getClassName());
        assertEquals("com.yy.otherapp", back.getApp("com.yy.otherapp").getPackageName());
        // Marshalling again gives identical bytes, so the write order does not depend on how the
        // apps were added.
        assertArrayEquals(manager.marshall(), back.marshall());

        // receivers are "package/class" strings; one without both parts is dropped
        Marshallable receivers = new Marshallable();
        // "broken" has no slash, so it lacks the package/class pair and is dropped, leaving one
        // receiver.
        receivers.pushCollection(Arrays.asList("com.yy.huanjubao.app/com.yy.pushsvc.receiver.YYPushReceiver", "broken"),
                String.class);
        PushAppInfo.PushReceivers receiversBack = new PushAppInfo.PushReceivers();
        receiversBack.unmarshall(receivers.marshall());
        assertEquals(1, receiversBack.mReceivers.size());

        // Only mobile access is set; unset Wi-Fi access reads back as UNKNOWN.
        AppNetworkAccess access = new AppNetworkAccess();
        access.mMobileAccess = ENetworkAccess.ACCESS;
        AppNetworkAccess accessBack = new AppNetworkAccess();
        accessBack.unmarshall(access.marshall());
        assertEquals(ENetworkAccess.UNKNOWN, accessBack.mWifiAccess);
        assertEquals(ENetworkAccess.ACCESS, accessBack.mMobileAccess);
    }
}
