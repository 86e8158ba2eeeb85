/*
 * Stand-in for the native push library libhjpushsvc (behind com.yy.pushsvc.jni.nativeHelper) and
 * for the push server it talks to; neither can be had. A Robolectric shadow, enabled by
 * robolectric.properties: instrumentedPackages=com.yy.pushsvc and
 * shadows=com.yy.pushstub.ShadowNativeHelper.
 */
package com.yy.pushstub;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.jni.nativeHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The native side and the push server as one small protocol peer, state in memory.
 *
 * Native side: nativeInit keeps the nativeHelper whose onEvent receives every event (the Java
 * side hops to its main thread from there, as it does for the native thread); sendRequest takes
 * the requests; startService connects and logs in with the last PushSvcInfo (23), stopService
 * disconnects; the JNI watcher calls keep a table of watcher pids.
 *
 * Server: devices by token (device id, registered app keys, pending messages, bound accounts,
 * reported message states). Login gives a token (a known device keeps its token; tokens of the
 * test environment, after setTestFlag, start with '8'). Answers: login result (1) and channel
 * state (99: 1 logged in, 0 closed, 2 no network), pong (3) to ping (2), registration results (12)
 * to RegCaredApp (11), PUSH_NOTIFICATION (7) while messages are pending, the messages (9) to a
 * fetch (8), removal on their ack (10), the echo (18) of reported states (17), and the account
 * bind results (20, 22) to 19 and 21.
 *
 * Entry point for a run: pushMessage(appKey, msgId, payload).
 *
 * The state belongs to the running application: a new Application (a new Robolectric test) starts
 * from a fresh native side and server.
 */
@Implements(value = nativeHelper.class, isInAndroidSdk = false)
public class ShadowNativeHelper {
	private static final String TAG = "PushNative";

	private static final int EVENT_LOGIN_RES = 1;
	private static final int EVENT_PING = 2;
	private static final int EVENT_PONG = 3;
	private static final int EVENT_PUSH_NOTIFICATION = 7;
	private static final int EVENT_FETCH_PUSH_MSG = 8;
	private static final int EVENT_FETCH_PUSH_MSG_RES = 9;
	private static final int EVENT_FETCH_PUSH_MSG_ACK = 10;
	private static final int EVENT_REG_CARED_APP = 11;
	private static final int EVENT_REG_CARED_APP_RES = 12;
	private static final int EVENT_PUSH_MSG_STAT = 17;
	private static final int EVENT_PUSH_MSG_STAT_ACK = 18;
	private static final int EVENT_REG_PUSH_APP_V2 = 19;
	private static final int EVENT_REG_PUSH_APP_RES_V2 = 20;
	private static final int EVENT_UNREG_PUSH_APP_V2 = 21;
	private static final int EVENT_UNREG_PUSH_APP_RES_V2 = 22;
	private static final int EVENT_PUSH_SVC_INFO = 23;
	private static final int EVENT_CHANNEL_STATE = 99;
	private static final int EVENT_NATIVE_LOG = 100;

	private static final int CHANNEL_CLOSED = 0;
	private static final int CHANNEL_LOGINED = 1;
	private static final int CHANNEL_ERROR = 2;

	private static final int RES_OK = 200;
	private static final int RES_BAD_REQUEST = 400;
	private static final int RES_UNAUTHORIZED = 401;
	private static final int RES_FORBIDDEN = 403;
	private static final int RES_NOT_FOUND = 404;

	private static final Object LOCK = new Object();
	private static Application sApplication;
	private static NativeSide sNative;
	private static Server sServer;

	@RealObject
	private nativeHelper realHelper;

	// ------------------------------------------------------------------ entry point

	/**
	 * Hands the server a message for an app key (0 = broadcast to every device). The payload is
	 * what the app receives (for hdpush, its JSON text); the server wraps it in the message body
	 * the service unpacks. Devices that registered the app key get it now (a logged-in one is told
	 * at once with PUSH_NOTIFICATION); when none has, it waits until one registers.
	 */
	public static void pushMessage(int appKey, long msgId, byte[] payload) {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			Marshallable body = new Marshallable();
			body.pushInt(0);
			body.pushString16("");
			body.pushString16("");
			body.pushString16("");
			body.pushBytes(payload);
			ServerMsg msg = new ServerMsg(appKey, 0L, msgId, 0, body.marshall());
			sServer.deliver(msg);
			log(events, "server: message " + msgId + " for app key " + appKey);
			notifyPending(events);
		}
		emit(events);
	}

	// ------------------------------------------------------------------ native methods

	@Implementation
	protected void nativeInit() {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			sNative.helper = realHelper;
			log(events, "native: init");
		}
		emit(events);
	}

	@Implementation
	protected static void nativeStart() {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			sNative.started = true;
			log(events, "native: runtime started");
		}
		emit(events);
	}

	@Implementation
	protected static void setTestFlag() {
		synchronized (LOCK) {
			checkApplication();
			sNative.testEnv = true;
		}
	}

	@Implementation
	protected static void setAPIP(byte[] ip) {
		synchronized (LOCK) {
			checkApplication();
			sNative.apIp = ip == null ? null : new String(ip);
		}
	}

	@Implementation
	protected static void setJNILogInfo(byte[] dirPath, byte[] fileName) {
		synchronized (LOCK) {
			checkApplication();
			sNative.logInfo = (dirPath == null ? "" : new String(dirPath)) + " / "
					+ (fileName == null ? "" : new String(fileName));
		}
	}

	@Implementation
	protected static void setCrashInfo(int isCrash, int curCount, byte[] errorStr) {
		synchronized (LOCK) {
			checkApplication();
			sNative.crashInfo = isCrash + "," + curCount + "," + (errorStr == null ? "" : new String(errorStr));
		}
	}

	/**
	 * Starts a watcher and returns its pid; LockPath names it, as isJNIWatcherExist asks.
	 */
	@Implementation
	protected static int startJNIWatcher(byte[] pkgName, byte[] curProcName, byte[] SMFilePath, byte[] LockPath,
			int uid) {
		synchronized (LOCK) {
			checkApplication();
			int pid = sNative.nextWatcherPid++;
			sNative.watchers.put(pid, LockPath == null ? "" : new String(LockPath));
			return pid;
		}
	}

	/**
	 * Stops the watcher with that pid: 0 when it ran, -1 when there was none.
	 */
	@Implementation
	protected static int stopJNIWatcher(int uid) {
		synchronized (LOCK) {
			checkApplication();
			return sNative.watchers.remove(uid) != null ? 0 : -1;
		}
	}

	@Implementation
	protected static int isJNIWatcherExist(int pid, byte[] watcherName) {
		synchronized (LOCK) {
			checkApplication();
			String name = sNative.watchers.get(pid);
			return (name != null && watcherName != null && name.equals(new String(watcherName))) ? 1 : 0;
		}
	}

	@Implementation
	protected static void startService() {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			connect(events);
		}
		emit(events);
	}

	@Implementation
	protected static void stopService() {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			if (sNative.connected) {
				sNative.connected = false;
				sNative.device = null;
				log(events, "native: disconnected");
				events.add(new Event(EVENT_CHANNEL_STATE, channelState(CHANNEL_CLOSED)));
			}
		}
		emit(events);
	}

	@Implementation
	protected static void sendRequest(int type, byte[] body) {
		List<Event> events = new ArrayList<Event>();
		synchronized (LOCK) {
			checkApplication();
			handleRequest(type, body == null ? new byte[0] : body, events);
		}
		emit(events);
	}

	// ------------------------------------------------------------------ native side

	private static void connect(List<Event> events) {
		if (!sNative.started) {
			log(events, "native: startService before nativeStart, ignored");
			return;
		}
		if (sNative.connected) {
			log(events, "native: already connected");
			return;
		}
		if (!isNetworkAvailable()) {
			log(events, "native: no network, cannot connect");
			events.add(new Event(EVENT_CHANNEL_STATE, channelState(CHANNEL_ERROR)));
			return;
		}
		sNative.connected = true;
		log(events, "native: connected to " + (sNative.apIp != null ? sNative.apIp : "the push AP")
				+ (sNative.testEnv ? " (test)" : ""));
		SvcInfo info = sNative.svcInfo;
		if (info == null) {
			log(events, "server: login without PushSvcInfo refused");
			events.add(new Event(EVENT_LOGIN_RES, loginRes(RES_BAD_REQUEST, null)));
			return;
		}
		if (info.deviceId.length == 0) {
			log(events, "server: login without device id refused");
			events.add(new Event(EVENT_LOGIN_RES, loginRes(RES_FORBIDDEN, null)));
			return;
		}
		Device device = sServer.login(info, sNative.testEnv);
		sNative.device = device;
		log(events, "server: device logged in, token " + device.token);
		events.add(new Event(EVENT_LOGIN_RES, loginRes(RES_OK, device.token)));
		events.add(new Event(EVENT_CHANNEL_STATE, channelState(CHANNEL_LOGINED)));
		notifyPending(events);
	}

	private static void handleRequest(int type, byte[] body, List<Event> events) {
		Marshallable in = new Marshallable();
		in.unmarshall(body);
		if (type == EVENT_PUSH_SVC_INFO) {
			sNative.svcInfo = SvcInfo.read(in);
			SvcInfo info = sNative.svcInfo;
			log(events, "native: login info of device " + new String(info.deviceId) + " (" + info.deviceModel
					+ "), client " + info.cliVer + ", app keys " + info.appKeys);
			return;
		}
		Device device = sNative.device;
		if (!sNative.connected || device == null) {
			log(events, "native: request " + type + " dropped, not logged in");
			return;
		}
		switch (type) {
		case EVENT_PING:
			log(events, "server: pong");
			events.add(new Event(EVENT_PONG, new byte[0]));
			break;
		case EVENT_REG_CARED_APP:
			regCaredApp(in, device, events);
			break;
		case EVENT_FETCH_PUSH_MSG:
			fetch(in, device, events);
			break;
		case EVENT_FETCH_PUSH_MSG_ACK:
			fetchAck(in, device, events);
			break;
		case EVENT_PUSH_MSG_STAT:
			msgStat(in, device, events);
			break;
		case EVENT_REG_PUSH_APP_V2:
		case EVENT_UNREG_PUSH_APP_V2:
			accountBind(type, in, device, events);
			break;
		default:
			log(events, "server: unknown request " + type);
			break;
		}
	}

	// ------------------------------------------------------------------ server answers

	/**
	 * In: int n, n x appKey, map<int, bytes ticket>. Plain keys share one result code; keys with a
	 * ticket get one each (a ticket must not be empty).
	 */
	private static void regCaredApp(Marshallable in, Device device, List<Event> events) {
		List<Integer> keys = new ArrayList<Integer>();
		int n = in.popInt();
		for (int i = 0; i < n; i++) {
			keys.add(in.popInt());
		}
		Map<Integer, byte[]> tickets = in.popMap(Integer.class, byte[].class);

		int resCode = RES_OK;
		for (int appKey : keys) {
			if (appKey <= 0) {
				resCode = RES_BAD_REQUEST;
			}
		}
		if (resCode == RES_OK) {
			for (int appKey : keys) {
				sServer.register(device, appKey);
			}
		}
		Map<Integer, Integer> ticketRes = new TreeMap<Integer, Integer>();
		for (Map.Entry<Integer, byte[]> entry : tickets.entrySet()) {
			int res;
			if (entry.getKey() <= 0) {
				res = RES_BAD_REQUEST;
			} else if (entry.getValue() == null || entry.getValue().length == 0) {
				res = RES_UNAUTHORIZED;
			} else {
				res = RES_OK;
				sServer.register(device, entry.getKey());
			}
			ticketRes.put(entry.getKey(), res);
		}
		log(events, "server: registered " + keys + " -> " + resCode + ", with tickets " + ticketRes);

		Marshallable out = new Marshallable();
		out.pushInt(keys.size());
		for (int appKey : keys) {
			out.pushInt(appKey);
		}
		out.pushInt(resCode);
		if (!ticketRes.isEmpty()) {
			out.pushMap(ticketRes, Integer.class);
		}
		events.add(new Event(EVENT_REG_CARED_APP_RES, out.marshall()));
		notifyPending(events);
	}

	/**
	 * In: int limit, i64 maxBroadId, int group, bytes ctx. Out: up to limit pending messages
	 * (broadcasts above maxBroadId), whether more remain, the new maxBroadId and the group. The
	 * messages stay pending until acked.
	 */
	private static void fetch(Marshallable in, Device device, List<Event> events) {
		int limit = in.popInt();
		long maxBroadId = in.popInt64();
		int group = in.popInt();
		in.popBytes();

		List<ServerMsg> batch = new ArrayList<ServerMsg>();
		long newMaxBroadId = maxBroadId;
		boolean remainder = false;
		Iterator<ServerMsg> it = device.pending.iterator();
		while (it.hasNext()) {
			ServerMsg msg = it.next();
			if (msg.appKey == 0 && msg.msgId <= maxBroadId) {
				// The client already has this broadcast.
				it.remove();
				continue;
			}
			if (batch.size() >= limit) {
				remainder = true;
				break;
			}
			batch.add(msg);
			if (msg.appKey == 0 && msg.msgId > newMaxBroadId) {
				newMaxBroadId = msg.msgId;
			}
		}
		log(events, "server: fetch gives " + batch.size() + " of " + device.pending.size() + " pending");

		Marshallable out = new Marshallable();
		out.pushInt(batch.size());
		for (ServerMsg msg : batch) {
			out.pushInt(msg.appKey);
			out.pushInt64(msg.uid);
			out.pushInt64(msg.msgId);
			out.pushInt(msg.msgType);
			out.pushBytes(msg.body);
		}
		out.pushBool(remainder);
		out.pushInt64(newMaxBroadId);
		out.pushInt(group);
		events.add(new Event(EVENT_FETCH_PUSH_MSG_RES, out.marshall()));
	}

	/**
	 * In: int n, n x i64 msgID, int status, int timeCost, int group. Acked messages leave the
	 * pending list; if some remain the client is told again.
	 */
	private static void fetchAck(Marshallable in, Device device, List<Event> events) {
		Set<Long> ids = new HashSet<Long>();
		int n = in.popInt();
		for (int i = 0; i < n; i++) {
			ids.add(in.popInt64());
		}
		int before = device.pending.size();
		Iterator<ServerMsg> it = device.pending.iterator();
		while (it.hasNext()) {
			if (ids.contains(it.next().msgId)) {
				it.remove();
			}
		}
		log(events, "server: ack of " + ids + " removed " + (before - device.pending.size()) + " pending");
		notifyPending(events);
	}

	/**
	 * In: bytes token, int n, n x (i64 msgID, i64 state bits). The states are kept and echoed.
	 */
	private static void msgStat(Marshallable in, Device device, List<Event> events) {
		String token = new String(in.popBytes());
		int n = in.popInt();
		Map<Long, Long> stats = new LinkedHashMap<Long, Long>();
		for (int i = 0; i < n; i++) {
			long msgId = in.popInt64();
			long state = in.popInt64();
			stats.put(msgId, state);
		}
		if (!token.equals(device.token)) {
			log(events, "server: message states with a foreign token ignored");
			return;
		}
		for (Map.Entry<Long, Long> entry : stats.entrySet()) {
			Long old = device.msgStates.get(entry.getKey());
			device.msgStates.put(entry.getKey(), (old == null ? 0L : old) | entry.getValue());
		}
		log(events, "server: message states " + stats);
		Marshallable out = new Marshallable();
		out.pushInt(stats.size());
		for (Map.Entry<Long, Long> entry : stats.entrySet()) {
			out.pushInt64(entry.getKey());
			out.pushInt64(entry.getValue());
		}
		events.add(new Event(EVENT_PUSH_MSG_STAT_ACK, out.marshall()));
	}

	/**
	 * In: int appID, bytes deviceID, string16 account, bytes ticket. Out: int appID, string16
	 * account, int resCode. Binding needs the app registered on this device and an account;
	 * unbinding needs that account bound.
	 */
	private static void accountBind(int type, Marshallable in, Device device, List<Event> events) {
		int appId = in.popInt();
		in.popBytes();
		String account = in.popString16("utf-8");
		in.popBytes();
		int res;
		if (type == EVENT_REG_PUSH_APP_V2) {
			if (!device.appKeys.contains(appId)) {
				res = RES_NOT_FOUND;
			} else if (account.length() == 0) {
				res = RES_BAD_REQUEST;
			} else {
				device.accounts.put(appId, account);
				res = RES_OK;
			}
		} else {
			if (account.length() > 0 && account.equals(device.accounts.get(appId))) {
				device.accounts.remove(appId);
				res = RES_OK;
			} else {
				res = RES_NOT_FOUND;
			}
		}
		log(events, "server: " + (type == EVENT_REG_PUSH_APP_V2 ? "bind " : "unbind ") + account + " of app "
				+ appId + " -> " + res);
		Marshallable out = new Marshallable();
		out.pushInt(appId);
		out.pushString16(account);
		out.pushInt(res);
		events.add(new Event(type == EVENT_REG_PUSH_APP_V2 ? EVENT_REG_PUSH_APP_RES_V2 : EVENT_UNREG_PUSH_APP_RES_V2,
				out.marshall()));
	}

	/**
	 * Tells the logged-in device how many messages wait for it: int count, int status, int group,
	 * bytes server context.
	 */
	private static void notifyPending(List<Event> events) {
		Device device = sNative.device;
		if (!sNative.connected || device == null || device.pending.isEmpty()) {
			return;
		}
		Marshallable out = new Marshallable();
		out.pushInt(device.pending.size());
		out.pushInt(0);
		out.pushInt(0);
		out.pushBytes(("notify-" + (++sServer.notifySeq)).getBytes());
		events.add(new Event(EVENT_PUSH_NOTIFICATION, out.marshall()));
	}

	// ------------------------------------------------------------------ helpers

	private static byte[] loginRes(int resCode, String token) {
		Marshallable out = new Marshallable();
		out.pushInt(resCode);
		out.pushBytes(token == null ? null : token.getBytes());
		return out.marshall();
	}

	private static byte[] channelState(int state) {
		Marshallable out = new Marshallable();
		out.pushInt(state);
		return out.marshall();
	}

	private static void log(List<Event> events, String text) {
		Log.i(TAG, text);
		Marshallable out = new Marshallable();
		out.pushBytes(text.getBytes());
		events.add(new Event(EVENT_NATIVE_LOG, out.marshall()));
	}

	private static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) sApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Calls the Java side back, outside the lock, in order; without a registered handler the
	 * events are lost, as they would be natively.
	 */
	private static void emit(List<Event> events) {
		nativeHelper helper;
		synchronized (LOCK) {
			helper = sNative == null ? null : sNative.helper;
		}
		if (helper == null) {
			return;
		}
		for (Event event : events) {
			helper.onEvent(event.type, event.body);
		}
	}

	/**
	 * A new Application means a new run of the program: start from a fresh native side and server.
	 */
	private static void checkApplication() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != sApplication || sNative == null) {
			sApplication = app;
			sNative = new NativeSide();
			sServer = new Server();
		}
	}

	private static class Event {
		final int type;
		final byte[] body;

		Event(int type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static class NativeSide {
		nativeHelper helper;
		boolean started;
		boolean connected;
		boolean testEnv;
		String apIp;
		String logInfo;
		String crashInfo;
		SvcInfo svcInfo;
		Device device;
		int nextWatcherPid = 20001;
		Map<Integer, String> watchers = new HashMap<Integer, String>();
	}

	/**
	 * PushSvcInfo as the service sends it: byte platform, bytes model, int cliVer, i64
	 * maxBroadId, int n + n x appKey, 4 x string16 (brand, model, SDK, release), bytes token,
	 * bytes deviceID, bytes mac.
	 */
	private static class SvcInfo {
		String deviceModel;
		int cliVer;
		List<Integer> appKeys = new ArrayList<Integer>();
		byte[] token;
		byte[] deviceId;
		byte[] mac;

		static SvcInfo read(Marshallable in) {
			SvcInfo info = new SvcInfo();
			in.popByte();
			info.deviceModel = new String(in.popBytes());
			info.cliVer = in.popInt();
			in.popInt64();
			int n = in.popInt();
			for (int i = 0; i < n; i++) {
				info.appKeys.add(in.popInt());
			}
			for (int i = 0; i < 4; i++) {
				in.popString16("utf-8");
			}
			info.token = in.popBytes();
			info.deviceId = in.popBytes();
			info.mac = in.popBytes();
			return info;
		}
	}

	private static class ServerMsg {
		final int appKey;
		final long uid;
		final long msgId;
		final int msgType;
		final byte[] body;

		ServerMsg(int appKey, long uid, long msgId, int msgType, byte[] body) {
			this.appKey = appKey;
			this.uid = uid;
			this.msgId = msgId;
			this.msgType = msgType;
			this.body = body;
		}
	}

	private static class Device {
		final String token;
		final String deviceId;
		final String mac;
		final boolean testEnv;
		Set<Integer> appKeys = new HashSet<Integer>();
		LinkedList<ServerMsg> pending = new LinkedList<ServerMsg>();
		Map<Integer, String> accounts = new HashMap<Integer, String>();
		Map<Long, Long> msgStates = new HashMap<Long, Long>();

		Device(String token, String deviceId, String mac, boolean testEnv) {
			this.token = token;
			this.deviceId = deviceId;
			this.mac = mac;
			this.testEnv = testEnv;
		}
	}

	private static class Server {
		Map<String, Device> byToken = new HashMap<String, Device>();
		Map<String, Device> byDeviceId = new HashMap<String, Device>();
		Map<Integer, List<ServerMsg>> backlog = new HashMap<Integer, List<ServerMsg>>();
		int tokenSeq = 0;
		int notifySeq = 0;

		/**
		 * The device keeps its token while it stays in the same environment; a device the server
		 * does not know gets a new one.
		 */
		Device login(SvcInfo info, boolean testEnv) {
			String deviceId = new String(info.deviceId);
			Device device = byToken.get(new String(info.token));
			if (device == null || !device.deviceId.equals(deviceId) || device.testEnv != testEnv) {
				device = byDeviceId.get(deviceId);
			}
			if (device == null || device.testEnv != testEnv) {
				String mac = new String(info.mac);
				device = new Device(newToken(deviceId, mac, testEnv), deviceId, mac, testEnv);
				byToken.put(device.token, device);
				byDeviceId.put(deviceId, device);
			}
			return device;
		}

		/**
		 * The app key's waiting messages move to the device on its first registration.
		 */
		void register(Device device, int appKey) {
			if (device.appKeys.add(appKey)) {
				List<ServerMsg> waiting = backlog.remove(appKey);
				if (waiting != null) {
					device.pending.addAll(waiting);
				}
			}
		}

		void deliver(ServerMsg msg) {
			boolean delivered = false;
			for (Device device : byToken.values()) {
				if (msg.appKey == 0 || device.appKeys.contains(msg.appKey)) {
					device.pending.add(msg);
					delivered = true;
				}
			}
			if (!delivered && msg.appKey != 0) {
				List<ServerMsg> waiting = backlog.get(msg.appKey);
				if (waiting == null) {
					waiting = new ArrayList<ServerMsg>();
					backlog.put(msg.appKey, waiting);
				}
				waiting.add(msg);
			}
		}

		/**
		 * 32 hex digits from the device; test tokens start with '8', others never do.
		 */
		String newToken(String deviceId, String mac, boolean testEnv) {
			String hex;
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] digest = md5.digest((deviceId + "|" + mac + "|" + (++tokenSeq)).getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				hex = sb.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return (testEnv ? "8" : "1") + hex.substring(1);
		}
	}
}
