/*
 * Mutable field holder for one push message; it neither marshals nor parses itself.
 */
package com.yy.pushsvc.msg;

/**
 * One push message as listed in FetchPushMsgRes and PushMsgDirect: appKey, uid, msgID, msgType,
 * body. The body is an InternalServiceBroadcastMsg.
 */
public class PushMessage {
	public int appKey;
	public long uid;
	public long msgID;
	public int msgType;
	public byte[] msgBody;

	public PushMessage() {
	}
}
