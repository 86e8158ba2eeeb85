/*
 * Callbacks that PushSvcToAppHandler invokes, one per handled push event, each receiving that
 * event's arguments unchanged.
 */
package com.yy.pushsvc;

public interface PushSvcToAppListener {
    public void onRecvCustomPushMessage(long uid, long msgID, byte[] msgBody);

    public void onRecvBroadcastPushMessage(long uid, long msgID, byte[] msgBody);

    public void onUnregPushAppResV2(int tag, String data);

    public void onRegPushAppResV2(int tag, String data);

    public void onSetToken(byte[] token);
}
