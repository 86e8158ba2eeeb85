/*
 * Fans incoming push events out to registered PushSvcToAppListener objects. Each handler method
 * carries a @MessageHandler number and passes its arguments unchanged to every non-null listener
 * in the set; none of them parses or filters the data.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 主要负责接收来自HJPushService的消息
 */

public class PushSvcToAppHandler extends PushHandler {
    private static final String TAG = "PushSvcToAppHandler";

    /**
     * Copy-on-write set: each loop walks a snapshot, so adding or removing a listener inside a
     * callback does not disturb the dispatch in progress, and adding the same listener twice keeps
     * one entry.
     */
    private CopyOnWriteArraySet<PushSvcToAppListener> mListeners = new CopyOnWriteArraySet<PushSvcToAppListener>();

    public void addListener(PushSvcToAppListener listener) {
        // The set accepts null, which is why every dispatch loop checks for it.
        mListeners.add(listener);
    }

    public void removeListener(PushSvcToAppListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The same token array reaches each listener, so a listener that changes it affects the ones
     * called after it.
     */
    @MessageHandler(message = 400)
    public void onSetToken(byte[] token) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushSvcToAppHandler.onRecvPushMessage");
        for (PushSvcToAppListener listener : mListeners) {
            if (listener != null) {
                listener.onSetToken(token);
            }
        }
    }

    @MessageHandler(message = 9)
    public void onRecvCustomPushMessage(long uid, long msgID, byte[] msgBody) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushSvcToAppHandler.onRecvPushMessage");
        for (PushSvcToAppListener listener : mListeners) {
            if (listener != null) {
                listener.onRecvCustomPushMessage(uid, msgID, msgBody);
            }
        }
    }

    @MessageHandler(message = 14)
    public void onRecvBroadcastPushMessage(long uid, long msgID, byte[] msgBody) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushSvcToAppHandler.onRecvPushMessage");
        for (PushSvcToAppListener listener : mListeners) {
            if (listener != null) {
                listener.onRecvBroadcastPushMessage(uid, msgID, msgBody);
            }
        }
    }

    @MessageHandler(message = 22)
    public void onUnregPushAppResV2(int tag, String data) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushSvcToAppHandler.onUnregPushAppResV2");
        for (PushSvcToAppListener listener : mListeners) {
            if (listener != null) {
                listener.onUnregPushAppResV2(tag, data);
            }
        }
    }

    @MessageHandler(message = 20)
    public void onRegPushAppResV2(int tag, String data) {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "PushSvcToAppHandler.onRegPushAppResV2");
        for (PushSvcToAppListener listener : mListeners) {
            if (listener != null) {
                listener.onRegPushAppResV2(tag, data);
            }
        }
    }

}
