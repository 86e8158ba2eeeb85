/*
 * Decodes a broadcast with title, description, URL, payload and an optional string map. The map's
 * "notification_ctrl" entry selects when the notification shows: notifyWhenAppNotRunning matches
 * "0" and notifyWhenAppInBackGround matches "1". Both return false when the map or the entry is
 * missing or empty.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

public class InternalServiceBroadcastMsg extends Marshallable {
	

	
	// 本条推送消息的显示形式控制ctl
	public final static String NOTIFY_WHEN_APP_NOT_RUNNING="0";
	public final static String NOTIFY_WHEN_APP_IN_BACKGROUND="1";
	public String title;
	public String description;
	public String url;
	public byte[] payload;
	
	public final static String PUSH_NOTIFICATION_CTL_INFO = "notification_ctrl";
	public final static String PUSH_NOTIFICATION_TICKER = "ticker";
	public final static String PUSH_NOTIFICATION_ACTIVITY= "activity";
	
	public boolean notifyWhenAppNotRunning(){
		String msg=getCtlMsg();
		if(StringUtil.isNullOrEmpty(msg)) return false;
		return msg.equals(NOTIFY_WHEN_APP_NOT_RUNNING);
	}
	
	public boolean notifyWhenAppInBackGround(){
		String msg=getCtlMsg();
		if(StringUtil.isNullOrEmpty(msg)) return false;
		return msg.equals(NOTIFY_WHEN_APP_IN_BACKGROUND);
	}
	
	private String getCtlMsg(){
		if(exMsgs!=null && exMsgs.containsKey(PUSH_NOTIFICATION_CTL_INFO)){
			return exMsgs.get(PUSH_NOTIFICATION_CTL_INFO);
		}
		return null;
	}
	
	public Map<String, String> exMsgs = null;

	@Override
	public void unmarshall(byte[] binIn) {
		// The buffer is set to little-endian before the base class reads from it, so every number
		// decodes low byte first.
		ByteBuffer buf = ByteBuffer.wrap(binIn);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		super.unmarshall(buf);
		// Skips a leading int that this class does not keep.
		popInt();
		title = popString16("utf-8");
		description = popString16("utf-8");
		url = popString16("utf-8");
		payload=popBytes();
		// The map is optional; input that ends after the payload leaves exMsgs null, which the
		// control checks treat as no setting.
		if (hasRemainingBuffer()) {
			exMsgs = popMap(String.class, String.class);
		}
	}
}
