/*
 * Appends log lines to text files on external storage through one lazily created instance that
 * every static level method funnels into writeLog. Files sit in a folder named by the current
 * date, each named by the time it was opened, and a new file is opened after every 10000 lines.
 * The synchronized writeLog serializes writes; closeLogdog closes the stream and drops the
 * instance so the next call starts a fresh file.
 */
package com.yy.huanjubao.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *
 *     类似android.util.Log的log写文件工具类
 *
 *     1.在每个类中定义
 *          private final String TAG = <CLASS>.class.getSimpleName();
 *     2.使用Logdog.i(TAG, msg);  来进行日志输出
 *
 */

public class Logdog {
    private FileOutputStream mFileOutputStream;
    /**
     * Sequence number written at the start of each line; reset to zero whenever a rollover opens a
     * new file.
     */
    private int mCount = 0;
    private SimpleDateFormat mDateFormat;

    //创建文件夹alogdog
    private static final String LOGDIR = "/alogdog/";

    //记录日志文件的路径
    private static final String SDPATH = getSDPath();

    /**
     * Built on first use by instance() and cleared by closeLogdog.
     */
    private static  Logdog sLogdog = null;

    private Logdog() {
        // Field initializers run before the constructor body, so mIgnore ends up false despite its
        // declared initial value of true.
        mIgnore = false;
        creatOutput();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    private static Logdog instance() {
        if (sLogdog == null) {
            sLogdog = new Logdog();
        }

        return sLogdog;
    }

    public static void d(String log) {
        instance().writeLog("debug", "log", log);
    }

    public static void e(String log) {
        instance().writeLog("error", "log", log);
    }

    public static void i(String log) {
        instance().writeLog("info", "log", log);
    }

    public static void v(String log) {
        instance().writeLog("verbose", "log", log);
    }

    public static void w(String log) {
        instance().writeLog("warn", "log", log);
    }

    public static void d(String tag, String log) {
        instance().writeLog("debug", tag, log);
    }

    public static void e(String tag, String log) {
        instance().writeLog("error", tag, log);
    }

    public static void i(String tag, String log) {
        instance().writeLog("info", tag, log);
    }

    public static void v(String tag, String log) {
        instance().writeLog("verbose", tag, log);
    }

    public static void w(String tag, String log) {
        instance().writeLog("warn", tag, log);
    }

    /**
     * Checked on every write; since the constructor sets it to false, logging is on once an
     * instance exists.
     */
    private boolean mIgnore = true;

    private synchronized void writeLog(String level, String tag, String log) {
        //mCount记录已写入的log条数，用作序号
        if (mIgnore) {
            return;
        }
        try {
            Date date = new Date(System.currentTimeMillis());
            //log规则: id format.Time.Level.Tag.content
            String tempString = mCount + "  " + mDateFormat.format(date) + "  " + level + "  " + tag + "  " + log + "\r\n";
            // The count rises before the write, so a line that fails to write still uses up a
            // sequence number.
            mCount++;
            mFileOutputStream.write(tempString.getBytes("UTF-8"));

            //重新输出时间和新文件
            if (mCount >= 10000) {
                // The new folder and file name come from the current time, so a rollover within
                // the same second reopens the same file in append mode.
                creatOutput();
                mCount = 0;
            }
            mFileOutputStream.flush();
        } catch (Exception e) {
            // After a failure, such as having no stream because storage was not mounted, reopening
            // is tried only when the count is a multiple of 10, so retries happen at most every
            // tenth failed line.
            if (mCount % 10 == 0) {
                creatOutput();
            }
        }
    }

    private void creatOutput() {
        //释放之前的log输出流
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (Exception e2) {
            }
            mFileOutputStream = null;
        }

        // SDPATH is read once when the class loads, so storage mounted later is not picked up and
        // the stream stays null.
        if (SDPATH != null) {
            Date curDate = new Date();
            SimpleDateFormat tDateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat hDateFormat = new SimpleDateFormat("HHmmss");
            String dir = SDPATH + LOGDIR + tDateFormat.format(curDate);
            File dirFile = new File(dir);
            dirFile.mkdirs();
            String fileNameString = hDateFormat.format(curDate);
            try {
                // Append mode makes reopening an existing file continue it rather than truncate
                // it.
                mFileOutputStream = new FileOutputStream(dir + "/" + fileNameString + ".txt", true);
            }catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public static String getSDPath() {

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

        if (sdCardExist) {

            return Environment.getExternalStorageDirectory().toString();// 获取跟目录
        }

        return null;

    }

    public static void closeLogdog() {
        if (sLogdog != null) {
            try {
                sLogdog.close();
                // Skipped if close throws, leaving the old instance in place.
                sLogdog = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void close() throws IOException {
        if (mFileOutputStream != null) {
            mFileOutputStream.close();
        }
        mFileOutputStream = null;
    }
}
