/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, so no instance of that
 * non-thread-safe class is shared between threads.
 */
package com.yy.hdpush.inner.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Formats an epoch time in milliseconds with a SimpleDateFormat pattern, in the local zone.
	 */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
