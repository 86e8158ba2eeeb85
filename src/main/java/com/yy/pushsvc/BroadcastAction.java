/*
 * Two callbacks: one for each pushed message with its uid, one for a token.
 */
package com.yy.pushsvc;

/**
 * Observer of the legacy YYPushReceiver path, registered through PushMgr.addBroadcastAction.
 */
public interface BroadcastAction {
	void onPushMessageReceived(long uid, byte[] msg);

	void onTokenReceived(byte[] token);
}
