/*
 * Logs every uncaught throwable, with two extra log entries when it is an HJBAndoridException. It
 * then hands the throwable to the handler that was the default when this instance was created, or
 * kills its own process when there was none.
 */
package com.yy.huanjubao.exception;

import android.os.Process;
import android.util.Log;

import com.yy.huanjubao.common.exception.HJBAndoridException;

public class HandlerException implements Thread.UncaughtExceptionHandler{
	
	private static final String	LOG_FIELD		= "HandlerException";

	/**
	 * Captured once, when the object is built, so delegation always goes to that earlier default.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(ex instanceof HJBAndoridException){
			Log.i(LOG_FIELD, "系统发生内部异常:==================================>",ex);
			Log.e(LOG_FIELD, "系统发生内部异常:",ex);
		}
		Log.e(LOG_FIELD, "系统发生异常:",ex);
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}

}
