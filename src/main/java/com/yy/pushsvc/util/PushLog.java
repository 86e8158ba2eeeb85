/*
 * Process-wide logger that writes each message to Android logcat when the config enables printing.
 * Once init has opened a file, it also appends a timestamped line to a log file on external
 * storage. One instance is built at class load and returned by inst(), and log is synchronized, so
 * calls from several threads run one at a time. Until init is called with a Context, only logcat
 * output happens. After MAX_LOG_COUNT lines in the file, or at init when the file exceeds 1 MiB,
 * the current file is renamed to a backup and a new one is opened.
 */
package com.yy.pushsvc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.ConfigLoader;
import com.yy.pushsvc.PushFileHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushLog {

	public enum ELogLevel {
		INFO, DEBUG, ERROR, WARN, VERBOSE
	}

	private static PushLog inst = null;
	/**
	 * Number of file lines written before checkLogCount rotates the file.
	 */
	private static int MAX_LOG_COUNT = 10000;

	static {
		inst = new PushLog();
	}

	public static PushLog inst() {
		return inst;
	}

	private String logDir = null;
	private boolean bLog = false;
	private FileWriter writer = null;

	private int logCount = 0;

	/**
	 * The pid and thread id are captured once, on the thread that loads the class, and every file
	 * line carries these values rather than the caller's thread.
	 */
	private PushLog() {
		mPid = android.os.Process.myPid();
		mTid = Thread.currentThread().getId();
	}

	private int mPid = -1;
	private long mTid = -1;
	private String mTag = "";
	private boolean mInit = false;
	private Context mContext = null;
	private String mProcInfo = "";

	/**
	 * A null tag is ignored; "svc" becomes "[svc]".
	 */
	public void setTag(String tag) {
		if (tag != null) {
			mTag = "[" + tag + "]";
		}
	}

	@SuppressLint("SimpleDateFormat")
	public synchronized void log(ELogLevel logLevel, String msg) {

		// Logcat output depends only on this config switch, not on whether init opened a file.
		if (ConfigLoader.getPrintLog()) {// 由配置项决定是否打印到日志
			switch (logLevel) {
			case INFO:
				Log.i("PushLog", mProcInfo + "(I) " + msg);
				break;
			case DEBUG:
				Log.d("PushLog", mProcInfo + "(D) " + msg);
				break;
			case ERROR:
				Log.e("PushLog", mProcInfo + "(E) " + msg);
				break;
			case WARN:
				Log.w("PushLog", mProcInfo + "(W) " + msg);
				break;
			case VERBOSE:
				Log.v("PushLog", mProcInfo + "(V) " + msg);
				break;
			}
		}
		if (bLog) {
			try {
				// Rotation is checked before writing, so after 10000 lines the next call rotates
				// first; each file therefore holds up to 10000 lines.
				checkLogCount(false);
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String msgToLog = dateformat.format(new Date()) + " " + mTag
						+ "[" + mPid + ":" + mTid + "] " + msg + "\n";
				writer.write(msgToLog);
				writer.flush();
				++logCount;
			} catch (Exception e) {
			    // Only the first write failure is reported to logcat; later ones are dropped
			    // silently.
			    if(!mLogFailed) {
			        mLogFailed = true;
			        if(e != null && e.getMessage() != null) {
			            Log.e("PushLog", "" + e.getMessage());
			        }
			        else {
	                    Log.e("PushLog", "PushLog.log error");			            
			        }
			    }
			}
		}
	}

	private boolean mLogFailed = false;
	public String getLogFilePath(Context ctx) {
		return PushFileHelper.instance().getPushLogDir();
	}

	/**
	 * Builds mProcInfo from the text after the last dot of the package and process names; e.g.
	 * package "a.b.demo" with process "a.b.demo:svc" gives "[demo/demo:svc]".
	 */
	public void init(Context ctx) {
		logDir = getLogFilePath(ctx);
		mContext = ctx;
		
		String pkgName = mContext.getPackageName();
		String procNameString = AppPackageUtil.getCurrentProcessName(mContext);
		
		String pkgSimpleName = pkgName.substring(pkgName.lastIndexOf('.') + 1, pkgName.length());
		String procSimpleName = procNameString.substring(procNameString.lastIndexOf('.') + 1, procNameString.length());
		
		mProcInfo = "[" + pkgSimpleName + "/" + procSimpleName + "]";
		
		if (externalStorageExist() && logDir != null) {
			try {
				String logFilePath = logDir + File.separator + "pushsvc_log.txt";
				File logFile = new File(logFilePath);
				final File logFileDir = logFile.getParentFile();
				if (!logFileDir.exists()) {
					logFileDir.mkdirs();
				}
				// 新建一个Log文件时检查大小，若大于1M则转存为备份文件
				if (logFile.length() > 1 * 1024 * 1024) { // 1M
					checkLogCount(true);
				}
				
				logFile.createNewFile();
				Log.i("PushLog", "log to : " + logFile.getPath());
				// Opens in append mode, so an existing file under 1 MiB keeps its earlier lines.
				writer = new FileWriter(logFile, true);
				bLog = true;
				log(ELogLevel.INFO, "---- log start " + mTag + " "
						+ CommonHelper.getVersion()
						+ " ----"); // 程序启动时打印日志
			} catch (Exception e) {
				Log.e("PushLog", "PushLog.init error: " + e.getMessage());
			}
		} else {
			Log.w("", "PushLog.init no external storage or log dir is null");
		}
	}

	private static boolean externalStorageExist() {
		boolean isExternalStorageExist = false;
		try {
			isExternalStorageExist = Environment.getExternalStorageState()
					.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			Log.e("PushLog", "PushLog.externalStorageExist error: "
					+ e.getMessage());
		}
		return isExternalStorageExist;
	}

	/**
	 * Closes the writer, deletes any old backup, renames the current file to the backup name and
	 * opens a new empty file. logCount is reset in finally even when rotation throws, so a failed
	 * rotation is retried only after another MAX_LOG_COUNT lines.
	 */
	private void checkLogCount(boolean force) {
		if (force || logCount >= MAX_LOG_COUNT)
			try {
				if (writer != null) {
					writer.close();
				}

				String logFilePath = logDir + File.separator
						+ AppInfo.instance().getLogName();
				String bakFilePath = logDir + File.separator
						+ AppInfo.instance().getLogNameBak();
				File logFile = new File(logFilePath);
				File bakFile = new File(bakFilePath);
				if (bakFile.exists()) {
					bakFile.delete();
				}
				logFile.renameTo(bakFile);
				logFile.createNewFile();
				writer = new FileWriter(logFile);
			} catch (Exception e) {
			} finally {
				logCount = 0;
			}
	}

}
