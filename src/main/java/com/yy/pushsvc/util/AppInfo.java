/*
 * Process-wide singleton for log settings, created eagerly. setLogPath stores a directory, while
 * both log file names are fixed constants.
 */
package com.yy.pushsvc.util;

/**
 * Log settings of this process: the log directory the app chose and the names of the push log
 * and its backup.
 */
public class AppInfo {
	/**
	 * Created when the class loads, so instance() never returns null.
	 */
	private static AppInfo mInstance = new AppInfo();

	private String mLogPath = null;

	public static AppInfo instance() {
		return mInstance;
	}

	public void setLogPath(String logPath) {
		mLogPath = logPath;
	}

	/**
	 * The name PushLog.init opens.
	 */
	public String getLogName() {
		return "pushsvc_log.txt";
	}

	public String getLogNameBak() {
		return "pushsvc_log_bak.txt";
	}
}
