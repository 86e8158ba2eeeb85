/*
 * Appends timestamped lines to a file under the app's files dir and opens and closes the file on
 * every call. Both methods are synchronized on the class, so rotation and appends never
 * interleave. A failed mkdirs leaves mLogFile null, and every later log call then returns at once.
 */
package com.yy.hdpush.inner.util.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Persistent log of hdpush: lines go to files/hdpush/hdpush_log.txt of the app once init has been
 * called; at MAX_SIZE the file moves to hdpush_log_bak.txt and a new one starts.
 */
public class PrstLog {
	/**
	 * This is 512 KiB, or 524288 bytes. The size is checked before each write, so the file can
	 * pass the limit by one line before it moves.
	 */
	private static final long MAX_SIZE = 512 * 1024;
	private static File mLogFile = null;

	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		File dir = new File(context.getFilesDir(), "hdpush");
		if (dir.exists() || dir.mkdirs()) {
			mLogFile = new File(dir, "hdpush_log.txt");
		}
	}

	public static synchronized void log(Object tag, String fmt, Object... args) {
		if (mLogFile == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			if (mLogFile.length() > MAX_SIZE) {
				File bak = new File(mLogFile.getParentFile(), "hdpush_log_bak.txt");
				// The old backup is deleted first, so only one backup ever exists and the rename
				// has a free target.
				bak.delete();
				// mLogFile keeps its path after the rename, so the FileWriter below creates a
				// fresh hdpush_log.txt.
				mLogFile.renameTo(bak);
			}
			writer = new FileWriter(mLogFile, true);
			writer.write(time + " " + L.line(tag, fmt, args) + "\n");
		} catch (IOException e) {
			// The failure goes to L.warn rather than to log, so it cannot recurse into this
			// method.
			L.warn(PrstLog.class, "log failed: %s", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
