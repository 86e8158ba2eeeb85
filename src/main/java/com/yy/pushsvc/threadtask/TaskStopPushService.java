/*
 * Stops the push service and then shuts down its thread pool as one queued task. Its doRun calls
 * doStopService first and pool shutdown second.
 */
package com.yy.pushsvc.threadtask;

import android.util.Log;

import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.PushServiceThreadPool;

public class TaskStopPushService extends PushServiceThreadPool.PushServiceRunnable {
	private final static String mType = "TaskStopPushService";
	
	HJPushService mPushService = null;
	
	public TaskStopPushService(PushServiceThreadPool pool, HJPushService pushService) {
		super(mType, pool);
		Log.e("TaskStopPushService", "TaskStopPushService");
		mPushService = pushService;
	}

	@Override
	public void doRun() {
		Log.e("TaskStopPushService", "TaskStopPushService doRun start");
		mPushService.doStopService();
		// mThreadPool is inherited from PushServiceRunnable, and shutdown runs only after
		// doStopService has returned.
		mThreadPool.shutdown();
	}

}
