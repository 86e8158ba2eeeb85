/*
 * Wraps android.util.Log under the single tag "hdpush" and puts the caller's name in brackets at
 * the start of each message instead. mLogOn is volatile, so a setLogOn call on one thread is seen
 * by loggers on other threads. line and format are package-private and PrstLog also uses them, so
 * both logs share one message shape.
 */
package com.yy.hdpush.inner.util.log;

import android.util.Log;

/**
 * Logcat logger of hdpush. The ...On methods always log; brief, debug, info, warn and error log
 * only after setLogOn(true). Messages are String.format patterns; the tag is the simple name of
 * the class (or of the object's class) passed first.
 */
public class L {
	private static final String TAG = "hdpush";
	private static volatile boolean mLogOn = false;

	public static void setLogOn(boolean on) {
		mLogOn = on;
	}

	public static void brief(String fmt, Object... args) {
		if (mLogOn) {
			Log.d(TAG, format(fmt, args));
		}
	}

	public static void debug(Object tag, String fmt, Object... args) {
		if (mLogOn) {
			Log.d(TAG, line(tag, fmt, args));
		}
	}

	public static void info(Object tag, String fmt, Object... args) {
		if (mLogOn) {
			Log.i(TAG, line(tag, fmt, args));
		}
	}

	public static void warn(Object tag, String fmt, Object... args) {
		if (mLogOn) {
			Log.w(TAG, line(tag, fmt, args));
		}
	}

	public static void error(Object tag, String fmt, Object... args) {
		if (mLogOn) {
			Log.e(TAG, line(tag, fmt, args));
		}
	}

	public static void infoOn(Object tag, String fmt, Object... args) {
		Log.i(TAG, line(tag, fmt, args));
	}

	public static void warnOn(Object tag, String fmt, Object... args) {
		Log.w(TAG, line(tag, fmt, args));
	}

	public static void errorOn(Object tag, String fmt, Object... args) {
		Log.e(TAG, line(tag, fmt, args));
	}

	static String line(Object tag, String fmt, Object... args) {
		// For example, line(this, "x=%d", 3) called from a NotificationActionReceiver gives
		// "[NotificationActionReceiver] x=3".
		return "[" + tagName(tag) + "] " + format(fmt, args);
	}

	static String tagName(Object tag) {
		if (tag == null) {
			return "null";
		}
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		// Any other object is named by its runtime class. An anonymous class has an empty simple
		// name and produces "[] ".
		return tag.getClass().getSimpleName();
	}

	/**
	 * The pattern filled with the arguments; the pattern itself when it does not fit them.
	 */
	static String format(String fmt, Object... args) {
		if (fmt == null) {
			return "null";
		}
		// With no arguments the pattern is returned unformatted, so text such as "100%" or "%%"
		// appears exactly as written.
		if (args == null || args.length == 0) {
			return fmt;
		}
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			return fmt;
		}
	}
}
