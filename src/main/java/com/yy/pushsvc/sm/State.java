/*
 * Base class for state-machine states, with shared timer bookkeeping. A static map, common to
 * every State subclass, holds at most one SMTimer per key.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public abstract class State {
	
	private static Map<String, SMTimer> timerTasks = new TreeMap<String, SMTimer>();

	protected static String 		   SM_TIMER_KEY_FORCEOUT_TIMER = "SM_FORCED_OUT_TIMER";
	protected static String 		   SM_TIMER_KEY_500_RECONNECT   = "SM_500_RECONNECT_TIMER";
	
	public abstract void handleEvent(HJPushService ctx, int eventID, Object obj);
	
	protected boolean scheduleTimer(HJPushService ctx, SMTimerEvent evt, long delayInMilliSeconds) {
		// A null key cannot be stored or stopped later, so such an event is rejected with false.
		if (evt.key == null)
			return false;
		
		synchronized(timerTasks) {
			//create and set task
			SMTimer task = new SMTimer(ctx, evt);
			
			// An existing entry under the same key is replaced in the map.
			timerTasks.put(evt.key, task);
			
			//schedule the task
			Timer timer = new Timer(true);//创建一个timer线程

			//schedule the expect time task
			timer.schedule(task, delayInMilliSeconds);
		}
		
		return true;
	}
	
	/**
	 * Cancels and forgets the pending timer for key. An unknown or already-fired key does nothing.
	 */
	public static void stopTimer(String key) {
		synchronized(timerTasks) {	
			SMTimer task = timerTasks.remove(key);
			
			if (task != null)
				task.cancel();
		}
	}
}
