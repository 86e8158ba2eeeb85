/*
 * Turns each event from native code into a typed message. It builds a message object for the event
 * type, decodes the bytes into it, logs the arrival and passes it to the service for handling on
 * the main thread.
 */
package com.yy.pushsvc.jni;

import android.util.Log;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.util.PushLog;

/*
 * 用于处理从push后台收到云端消息的处理
 */
public class PushNativeEventHandler implements INativeEventHandler{
	public HJPushService mContext;
	public PushNativeEventHandler(HJPushService context)	{
		mContext = context;
	}
	@Override
	public void onEvent(int eventType, byte[] binIn) {
		com.yy.pushsvc.Marshallable msg = EventType.newMessage(eventType);
		// Codes that EventType.newMessage does not map, such as 13 or 23, are logged and dropped
		// before any decoding.
		if (msg == null){
			Log.e("state", "invalid msg type=" + eventType);
			return;
		}
		msg.unmarshall(binIn);
		PushLog.inst().log(PushLog.ELogLevel.INFO, "msg from native, eventtype = " + eventType);
		mContext.sendEventToServiceOnMainThread(eventType, msg);
	}
}
