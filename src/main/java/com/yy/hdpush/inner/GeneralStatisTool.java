/*
 * Turns a report into one URL-encoded line, sends it to logcat and the persistent log, and
 * optionally appends it to a text file per app key. needAppInfo fields are put into the caller's
 * own BaseStatisContent, so a reused content object keeps them.
 */
package com.yy.hdpush.inner;

import android.content.Context;
import android.os.Build;

import com.yy.hdpush.inner.util.Util;
import com.yy.hdpush.inner.util.log.L;
import com.yy.hdpush.inner.util.log.PrstLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Statistics reports of hdpush (acts mbsdkpush and mptrack). There is no statistics server to
 * send to: every report is written to the log, and a report asked to be saved locally is appended
 * to the local store (file hdpush_statis_<appkey>.txt in the app's files dir), one line each.
 */
public class GeneralStatisTool {
	private Context mContext;
	private AbstractConfig mConfig;

	public GeneralStatisTool(Context context, AbstractConfig config) {
		mContext = context;
		mConfig = config;
	}

	/**
	 * needAppInfo adds package, app and SDK version, system, model and time to the content.
	 * Reports are handled at once; sync makes no difference. Returns false when the report could
	 * not be stored.
	 */
	public boolean reportCustom(Context context, String act, BaseStatisContent content, boolean needAppInfo,
			boolean saveToLocal, boolean sync) {
		// A null context falls back to the application context given at construction.
		Context ctx = context == null ? mContext : context;
		if (needAppInfo) {
			content.put("pkg", ctx.getPackageName());
			content.put("appver", Util.getVersionName(ctx));
			content.put("sdkver", mConfig.getSdkVer());
			content.put("sys", "android " + Build.VERSION.RELEASE);
			content.put("mdl", Build.MODEL);
			// The time is in seconds, not milliseconds; for example, 1234567890123 ms is written
			// as 1234567890.
			content.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		}
		String line = content.getContent();
		// L.info prints only while logging is on, and PrstLog writes only after PrstLog.init. With
		// neither active, the line survives only when saveToLocal is set.
		L.info(this, "report %s: %s", act, line);
		PrstLog.log(this, "report %s: %s", act, line);
		if (!saveToLocal) {
			return true;
		}
		// The lock is the class, not the instance, so tools for different app keys also append one
		// at a time.
		synchronized (GeneralStatisTool.class) {
			FileWriter writer = null;
			try {
				File file = new File(ctx.getFilesDir(), "hdpush_statis_" + mConfig.getAppkey() + ".txt");
				writer = new FileWriter(file, true);
				writer.write(line + "\n");
				// The finally block still closes the writer after this return, which flushes the
				// line to disk.
				return true;
			} catch (IOException e) {
				L.error(this, "report %s not saved: %s", act, e);
				return false;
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
}
