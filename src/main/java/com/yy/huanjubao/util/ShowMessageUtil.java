/*
 * Shows short toast messages for API results on the UI thread. The two public result overloads
 * pick the text: a null result gives the unknown-exception description, a blank message falls back
 * to the result's code, and otherwise the message is shown as is. Each toast is posted through
 * UiThreadExecutor, so callers may be on any thread.
 */
package com.yy.huanjubao.util;

import android.app.Activity;
import android.widget.Toast;

import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;

public class ShowMessageUtil {
	
	/**
	 * Turns a numeric code into text with ExceptionEnums.getDescByCode before showing it.
	 */
	private static void showMessage(final Activity activity, final int code) {
		UiThreadExecutor.runTask(new Runnable() {

			@Override
			public void run() {
				// The destroyed check runs when the task executes, not when it is queued, so a
				// screen closed in between gets no toast.
				if (activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).isActivityDestroyed()) {
					return;
				}
				Toast.makeText(activity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT)
						.show();
			}
			
		});
	}
	
	public static void showMessage(Activity activity, ResponseResult responseResult) {
		if (responseResult == null) {
			showMessage(activity, ExceptionEnums.API_UNKNOW_EXCEPTION.getDesc());
		} else {
			if (HJBStringUtils.isBlank(responseResult.getMsg())) {
				showMessage(activity, responseResult.getResultCode());
			} else {
				showMessage(activity, responseResult.getMsg());
			}
		}
	}
	
	public static void showMessage(Activity activity, BaseReturn responseResult) {
		if (responseResult == null) {
			showMessage(activity, ExceptionEnums.API_UNKNOW_EXCEPTION.getDesc());
		} else {
			if (HJBStringUtils.isBlank(responseResult.getMsg())) {
				showMessage(activity, responseResult.getCode());
			} else {
				showMessage(activity, responseResult.getMsg());
			}
		}
	}
	
	public static void showMessage(final Activity activity, final String message) {
		UiThreadExecutor.runTask(new Runnable() {

			@Override
			public void run() {
				if (activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).isActivityDestroyed()) {
					return;
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
}
