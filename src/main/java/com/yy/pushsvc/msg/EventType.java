/*
 * Defines the integer codes for events passed between Java and the native push code, and maps
 * codes to the message classes that decode them. Most reply codes are their request code plus one,
 * for example EVENT_FETCH_PUSH_MSG 8 and EVENT_FETCH_PUSH_MSG_RES 9, or EVENT_UNREG_PUSH_APP 15
 * and EVENT_UNREG_PUSH_APP_RES 16. Internal codes sit apart, at 200–204 and 400.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class EventType {
	/**
	 * Request-side codes; the reply to each one in the next group usually has the next number.
	 */
	static public final int EVENT_LOGIN = 0;
	static public final int EVENT_PING = 2;
	static public final int EVENT_FETCH_PUSH_MSG = 8;
	static public final int EVENT_FETCH_PUSH_MSG_ACK = 10;
	static public final int EVENT_REG_CARED_APP = 11;
	static public final int EVENT_PUSH_INIT_ENV = 13;
	static public final int EVENT_UNREG_PUSH_APP = 15;
	static public final int EVENT_PUSH_MSG_STAT = 17;
	static public final int EVENT_REG_PUSH_APP_V2 = 19;
	static public final int EVENT_UNREG_PUSH_APP_V2 = 21;

	static public final int EVENT_LOGIN_RES = 1;
	static public final int EVENT_PONG = 3;
	static public final int EVENT_FORCE_OUT = 5;
	static public final int EVENT_FETCH_PUSH_MSG_RES = 9;
	static public final int EVENT_REG_CARED_APP_RES = 12;
	static public final int EVENT_MSG_DIRECT = 14;
	static public final int EVENT_UNREG_PUSH_APP_RES = 16;
	static public final int EVENT_PUSH_MSG_STAT_ACK = 18;
	static public final int EVENT_REG_PUSH_APP_RES_V2 = 20;
	static public final int EVENT_UNREG_PUSH_APP_RES_V2 = 22;

	/**
	 * These codes have no request or reply partner in the two groups above.
	 */
	static public final int EVENT_PUSH_NOTIFICATION = 7;
	static public final int EVENT_PUSH_SVC_INFO = 23;
	static public final int EVENT_CHANNEL_STATE = 99;
	static public final int EVENT_NATIVE_LOG = 100;

	// internal
	static public final int HANDLER_EVENT_SET_TOKEN = 400;

	static public final int INTERNAL_EVENT_APP_REGISTER = 200;
	static public final int INTERNAL_EVENT_APP_DEREGISTER = 201;
	static public final int INTERNAL_EVENT_SM_TIMER = 202;
	static public final int INTERNAL_EVENT_NETWORK_CHANGED = 203;
	static public final int INTERNAL_EVENT_ALL_APPS_CHECK_NETWORK = 204;

	/**
	 * Returns a new, empty message of the class that decodes eventType, or null when no case
	 * matches, so callers must check for null before unmarshall. EVENT_PUSH_INIT_ENV,
	 * EVENT_REG_PUSH_APP_V2, EVENT_UNREG_PUSH_APP_V2, EVENT_PUSH_SVC_INFO and every internal code
	 * have no case and yield null.
	 */
	public static Marshallable newMessage(int eventType) {
		Marshallable msg = null;
		switch (eventType) {
		case EVENT_LOGIN:
			msg = new PushLogin();
			break;
		case EVENT_LOGIN_RES:
			msg = new PushLoginRes();
			break;
		case EVENT_PING:
			msg = new APPing();
			break;
		case EVENT_PONG:
			msg = new APPong();
			break;
		case EVENT_PUSH_NOTIFICATION:
			msg = new PushNotification();
			break;
		case EVENT_FETCH_PUSH_MSG:
			msg = new FetchPushMsg();
			break;
		case EVENT_FETCH_PUSH_MSG_RES:
			msg = new FetchPushMsgRes();
			break;
		case EVENT_FETCH_PUSH_MSG_ACK:
			msg = new FetchPushMsgAck();
			break;
		case EventType.EVENT_MSG_DIRECT:
			msg = new PushMsgDirect();
			break;
		case EventType.EVENT_REG_CARED_APP:
			msg = new RegCaredApp();
			break;
		case EventType.EVENT_REG_CARED_APP_RES:
			msg = new RegCaredAppRes();
			break;
		case EventType.EVENT_FORCE_OUT:
			msg = new ForceOut();
			break;
		case EVENT_UNREG_PUSH_APP:
			msg = new UnregPushApp();
			break;
		case EVENT_UNREG_PUSH_APP_RES:
			msg = new UnregPushAppRes();
			break;

		case EventType.EVENT_NATIVE_LOG:
			msg = new JNIPushLog();
			break;
		case EventType.EVENT_PUSH_MSG_STAT:
			msg = new PushMsgStat();
			break;
		case EventType.EVENT_PUSH_MSG_STAT_ACK:
			msg = new PushMsgStatAck();
			break;
		case EventType.EVENT_CHANNEL_STATE:
			msg = new PushChannelState();
			break;
		case EventType.EVENT_REG_PUSH_APP_RES_V2:
			msg = new PushEvtRegPushAppResV2();
			break;
		case EventType.EVENT_UNREG_PUSH_APP_RES_V2:
			msg = new PushEvtUnRegPushAppResV2();
			break;
		default:
			break;
		}
		return msg;
	}
}
