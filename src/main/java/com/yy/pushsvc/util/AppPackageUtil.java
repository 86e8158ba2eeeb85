/*
 * Static helpers for the push service that wrap PackageManager and ActivityManager queries.
 * Process checks all go through getRunningAppProcesses and belongsTo, and service checks all go
 * through getServiceInfoList. Both helpers log failures at WARN and return an empty list, so
 * callers get false, null or -1 instead of an exception. Nothing is cached: every call asks the
 * system again, so answers can change between calls.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.HJPushService;
import com.yy.pushsvc.util.PushLog.ELogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Package, process and running-service queries for the push service and its clients.
 */
public class AppPackageUtil {

	/**
	 * Caps how many running services getServiceInfoList asks the system for; a matching service
	 * beyond the first 500 returned is not found.
	 */
	private static final int MAX_SERVICES = 500;

	/**
	 * Meta-data appKey of the context's package; -1 when it cannot be read.
	 */
	public static int getAppKey(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing bundle or key gives -1. Bundle.getInt also returns the -1 default when the
			// stored value is not an int, for example a string.
			if (appInfo.metaData != null && appInfo.metaData.containsKey("appKey")) {
				return appInfo.metaData.getInt("appKey", -1);
			}
		} catch (Exception e) {
			PushLog.inst().log(ELogLevel.WARN, "AppPackageUtil.getAppKey failed: " + StringUtil.exception2String(e));
		}
		return -1;
	}

	/**
	 * Package of the push service running in this context.
	 */
	public static String getMyServicePackageName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	public static String getMyServiceClassName(Context context) {
		// The context is ignored; the answer is always the HJPushService class name.
		return HJPushService.class.getName();
	}

	/**
	 * Name of the current process; the package name when the process list does not show it.
	 */
	public static String getCurrentProcessName(Context context) {
		int myPid = android.os.Process.myPid();
		List<RunningAppProcessInfo> processes = getRunningAppProcesses(context);
		for (RunningAppProcessInfo info : processes) {
			if (info.pid == myPid && info.processName != null) {
				return info.processName;
			}
		}
		return context.getPackageName();
	}

	public static boolean isPackageExist(Context context, String pkgName) {
		// A null context or empty name answers false without asking PackageManager. After that,
		// only NameNotFoundException maps to false.
		if (context == null || StringUtil.isNullOrEmpty(pkgName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when one of the package's processes is running.
	 */
	public static boolean isPackageRunning(Context context, String pkgName) {
		for (RunningAppProcessInfo info : getRunningAppProcesses(context)) {
			if (belongsTo(info, pkgName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when one of the package's processes is in the foreground.
	 */
	public static boolean isAppInFrontground(Context context, String pkgName) {
		for (RunningAppProcessInfo info : getRunningAppProcesses(context)) {
			// Only IMPORTANCE_FOREGROUND counts; a visible process of lower importance does not.
			if (belongsTo(info, pkgName) && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static boolean isActivityExist(Context context, String pkgName, String activity) {
		// Both names must be non-empty. Flags are 0, so only the component's existence is checked.
		if (StringUtil.isNullOrEmpty(pkgName) || StringUtil.isNullOrEmpty(activity)) {
			return false;
		}
		try {
			context.getPackageManager().getActivityInfo(new ComponentName(pkgName, activity), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isServiceRunning(Context context, String className) {
		return getServiceInfoList(context, className).size() > 0;
	}

	public static boolean isServiceRunning(Context context, String pkgName, String className) {
		for (RunningServiceInfo info : getServiceInfoList(context, className)) {
			// The class filter runs first. A null pkgName never matches, because equals is called
			// on the service's package name.
			if (info.service.getPackageName().equals(pkgName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Package hosting a running service of that class, or null.
	 */
	public static String getServicePackageName(Context context, String className) {
		ArrayList<RunningServiceInfo> services = getServiceInfoList(context, className);
		// When several packages run the class, the first entry in ActivityManager's order wins;
		// getServicePID below follows the same rule.
		return services.size() > 0 ? services.get(0).service.getPackageName() : null;
	}

	/**
	 * Pid of a running service of that class, or -1.
	 */
	public static int getServicePID(Context context, String className) {
		ArrayList<RunningServiceInfo> services = getServiceInfoList(context, className);
		return services.size() > 0 ? services.get(0).pid : -1;
	}

	/**
	 * Running instances of the service class, in any package; empty when none.
	 */
	public static ArrayList<RunningServiceInfo> getServiceInfoList(Context context, String className) {
		ArrayList<RunningServiceInfo> result = new ArrayList<RunningServiceInfo>();
		if (context == null || className == null) {
			return result;
		}
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningServiceInfo> services = am.getRunningServices(MAX_SERVICES);
			if (services != null) {
				for (RunningServiceInfo info : services) {
					// Only exact fully qualified class names match, and entries without a
					// component are skipped.
					if (info.service != null && className.equals(info.service.getClassName())) {
						result.add(info);
					}
				}
			}
		} catch (Exception e) {
			PushLog.inst().log(ELogLevel.WARN, "AppPackageUtil.getServiceInfoList failed: " + StringUtil.exception2String(e));
		}
		// After a failure the list holds whatever was collected before it, usually nothing.
		return result;
	}

	public static void showServiceInfo(Context context, String className) {
		for (RunningServiceInfo info : getServiceInfoList(context, className)) {
			PushLog.inst().log(ELogLevel.INFO, "AppPackageUtil.showServiceInfo " + info.service.flattenToString()
					+ ", pid=" + info.pid + ", process=" + info.process + ", started=" + info.started);
		}
	}

	/**
	 * True when the current process is the one a running service of that class lives in.
	 */
	public static boolean inServiceProcess(Context context, String className) {
		int myPid = android.os.Process.myPid();
		String myProcess = getCurrentProcessName(context);
		for (RunningServiceInfo info : getServiceInfoList(context, className)) {
			// Both the pid and the process name must match, so a service in another process of the
			// same app does not count.
			if (info.pid == myPid && myProcess.equals(info.process)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The push SDK version this package carries.
	 */
	public static int getSDKVersion(Context context) {
		// The context is unused; the version comes from CommonHelper.
		return CommonHelper.getVersion();
	}

	private static List<RunningAppProcessInfo> getRunningAppProcesses(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				return processes;
			}
		} catch (Exception e) {
			PushLog.inst().log(ELogLevel.WARN, "AppPackageUtil.getRunningAppProcesses failed: " + StringUtil.exception2String(e));
		}
		// A null list or any failure gives an empty list, so the callers' loops need no null
		// checks.
		return new ArrayList<RunningAppProcessInfo>();
	}

	/**
	 * A process belongs to a package when it is named after it ("pkg" or "pkg:sub") or lists it.
	 */
	private static boolean belongsTo(RunningAppProcessInfo info, String pkgName) {
		if (pkgName == null) {
			return false;
		}
		// For example, pkgName com.a matches com.a and com.a:push but not com.ab, because the
		// prefix test includes the colon.
		if (info.processName != null
				&& (info.processName.equals(pkgName) || info.processName.startsWith(pkgName + ":"))) {
			return true;
		}
		// Covers processes whose name does not match but whose pkgList carries the package, such
		// as processes shared by several packages.
		if (info.pkgList != null) {
			for (String pkg : info.pkgList) {
				if (pkgName.equals(pkg)) {
					return true;
				}
			}
		}
		return false;
	}
}
