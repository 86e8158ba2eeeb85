/*
 * Routes each Android Message to a public method of the concrete subclass. handleMessage scans
 * getMethods for the method whose @MessageHandler message equals what, turns obj into the argument
 * list and invokes that method once.
 */
package com.yy.pushsvc;

import android.os.Handler;
import android.os.Message;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.lang.reflect.Method;

/**
 * Handler that calls the subclass method annotated with @MessageHandler(message = what), with the
 * message's obj as its arguments (an Object[] or a single value).
 */
public class PushHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		for (Method method : getClass().getMethods()) {
			MessageHandler handler = method.getAnnotation(MessageHandler.class);
			if (handler == null || handler.message() != msg.what) {
				continue;
			}
			// Any reference-type array, such as a String[], is spread into separate arguments.
			// Anything else, null included, becomes a single argument, so the target method must
			// then take exactly one parameter.
			Object[] args = (msg.obj instanceof Object[]) ? (Object[]) msg.obj : new Object[] { msg.obj };
			try {
				method.invoke(this, args);
			} catch (Exception e) {
				PushLog.inst().log(PushLog.ELogLevel.WARN, "PushHandler.handleMessage what=" + msg.what + " failed: "
						+ StringUtil.exception2String(e));
			}
			// Only the first match runs, and getMethods returns methods in no fixed order, so two
			// methods annotated for the same what leave the choice undefined. A what that no
			// method matches is dropped without any log.
			return;
		}
	}
}
