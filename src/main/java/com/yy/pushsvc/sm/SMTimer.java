/*
 * A one-shot task that first removes its own key from State's shared timer map and then posts its
 * event to the service's main thread as event 202.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.TimerTask;

public class SMTimer extends TimerTask {
	public SMTimer(HJPushService context, SMTimerEvent evt) {
		this.ctx = context;
		this.evt = evt;		
	}
	
	//should excute in timer thread
	public void run() {
		String key = evt.key ;
		
		State.stopTimer(key);
		
		// 202: timer event
		ctx.sendEventToServiceOnMainThread(202, evt);
	}
	
	private  HJPushService ctx;
	private  SMTimerEvent  evt;
}
