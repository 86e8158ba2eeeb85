/*
 * Cuts a time window out of a text log and uploads it as a zip. Callers set the source file,
 * destination file, zip target and begin and end times. The overridden FileHelper callbacks then
 * open the destination writer at traversal start, copy each line whose leading timestamp falls in
 * the window, and at the finish close the writer, compress the copy and upload it. The start
 * callback must run first, since the line handler returns RETURN while no writer exists.
 * uploadLogDirectly skips the window and zips the whole log directory.
 */
package com.yy.pushsvc;

import com.push.duowan.mobile.im.im.UploadImCommon;
import com.push.duowan.mobile.im.utils.UploadMediaUtils;
import com.yy.base.DateInfo;
import com.yy.base.FileHelper;
import com.yy.base.FileUtils;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.ZipUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UploadLog extends FileHelper {

    private static final String TAG = "UploadLog";
    public static ArrayList<String> mFileToRemove = new ArrayList<String>();
    private String mOriLogPath = null;
    private String mOriLogName = null;
    private File mOriLog = null;
    private String mDstLogPath = null;
    private String mDstLogName = null;
    private File mDstLog = null;
    private FileWriter mFileWriter = null;
    private String mZipPath = null;
    private String mZipName = null;
    /**
     * Inclusive bounds: a line whose time equals either one is still copied.
     */
    private DateInfo mBeginTime = null;
    private DateInfo mEndTime = null;

    public UploadLog() {
    }

    /**
     * Expects exactly five space-separated tokens, as in "Y-M-D h:m:s - Y-M-D h:m:s": tokens 0 and
     * 1 give the start, 3 and 4 the end, and token 2 is ignored. Any other count returns null for
     * the whole array, while a malformed half leaves just that element null.
     */
    public static DateInfo[] handleUploadLogDate(String data) {
        DateInfo[] dateInfos = new DateInfo[2];
        String[] strs = data.split(" ");
        if (strs.length != 5) {
            dateInfos = null;
        } else {
            dateInfos[0] = timeStringToDateInfo(strs[0], strs[1]);
            dateInfos[1] = timeStringToDateInfo(strs[3], strs[4]);
        }

        return dateInfos;
    }

    /**
     * Needs at least three '-' parts and three ':' parts, and extra parts are ignored; fewer gives
     * null. A non-numeric part makes Integer.valueOf throw NumberFormatException, which is not
     * caught here.
     */
    private static DateInfo timeStringToDateInfo(String date, String time) {
        DateInfo logDate = new DateInfo();
        String[] datas = date.split("-");
        if (datas.length < 3) {
            logDate = null;
        } else {
            logDate.mYear = Integer.valueOf(datas[0]);
            logDate.mMonth = Integer.valueOf(datas[1]);
            logDate.mDay = Integer.valueOf(datas[2]);
            String[] times = time.split(":");
            if (times.length < 3) {
                logDate = null;
            } else {
                logDate.mHour = Integer.valueOf(times[0]);
                logDate.mMinute = Integer.valueOf(times[1]);
                logDate.mSecond = Integer.valueOf(times[2]);
                String time1 = logDate.mYear + "-" + logDate.mMonth + "-" + logDate.mDay + "-" + logDate.mHour + "-" + logDate.mMinute + "-" + logDate.mSecond;
                PushLog.inst().log(PushLog.ELogLevel.INFO, "time=" + time1);
            }
        }
        return logDate;
    }

    /**
     * Inserts the window before the last extension: "push.log" becomes
     * "push_from_<begin>_to_<end>.log", each bound written as year-month-day-hour-minute-second
     * without zero padding. With no dot the suffix goes at the end.
     */
    public static String uploadFileName(String oriFileName, DateInfo begin, DateInfo end) {
        int index = oriFileName.lastIndexOf(".");
        if (index == -1) {
            return oriFileName + "_from_" + begin.mYear + "-" + begin.mMonth + "-" + begin.mDay + "-" + begin.mHour + "-" + begin.mMinute
                    + "-" + begin.mSecond + "_to_" + end.mYear + "-" + end.mMonth + "-" + end.mDay + "-" + end.mHour + "-" + end.mMinute
                    + "-" + end.mSecond;
        }
        return oriFileName.substring(0, index) + "_from_"
                + begin.mYear + "-" + begin.mMonth + "-" + begin.mDay + "-" + begin.mHour + "-" + begin.mMinute + "-" + begin.mSecond
                + "_to_"
                + end.mYear + "-" + end.mMonth + "-" + end.mDay + "-" + end.mHour + "-" + end.mMinute + "-" + end.mSecond
                + oriFileName.substring(index, oriFileName.length());
    }

    @Override
    public HandleAction onHandleLine(String line) {
        // RETURN when the writer was never opened, for example because the start callback failed.
        if (mDstLog == null || mOriLog == null || line == null || mFileWriter == null) {
            PushLog.inst().log(PushLog.ELogLevel.ERROR, "onHandleLine invalid");
            return HandleAction.RETURN;
        }
        DateInfo logTime = getTimeFromLine(line);
        // A line without a parsable leading timestamp yields null here and falls through to
        // CONTINUE, so it is not copied.
        if (logTime != null) {
            if ((logTime.compareTo(mBeginTime) < 0) || (logTime.compareTo(mEndTime) > 0)) {
                // A line past the end stops the walk with BREAK, which relies on the log being in
                // time order; a line before the begin is skipped with CONTINUE.
                if (logTime.compareTo(mEndTime) > 0) {
                    return HandleAction.BREAK;
                } else {
                    return HandleAction.CONTINUE;
                }
            } else {
                try {
                    mFileWriter.write(line + "\n");
                    // Flushing each line keeps the copy on disk current; a failed write ends the
                    // walk with BREAK.
                    mFileWriter.flush();
                } catch (IOException e) {
                    PushLog.inst().log(PushLog.ELogLevel.ERROR, "error while FileWriter.write");
                    e.printStackTrace();
                    return HandleAction.BREAK;
                }
            }
        }

        return HandleAction.CONTINUE;
    }

    /**
     * Checks only that the source path and name are set. It zips the whole log base directory from
     * PushFileHelper into mZipPath/mZipName, so setDstZip should be called first, then uploads
     * that zip. Returns true once both calls are made, without checking their outcome.
     */
    public boolean uploadLogDirectly() {
        boolean result = false;
        if (mOriLogPath == null || mOriLogName == null) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "UploadLog.uploadLogDirectly invalid args");
        } else {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "UploadLog.uploadLogDirectly");
            ZipUtil.startZip(PushFileHelper.instance().getAllLogBaseDirName(), mZipPath + File.separator + mZipName);
            UploadMediaUtils.uploadByHttp(mZipPath + File.separator + mZipName,
                    UploadImCommon.MediaType.SCREEN_SHOT, false);
            result = true;
        }
        return result;
    }

    /**
     * Also registers the file with the FileHelper base through setFile, or passes null when the
     * file is not found.
     */
    public boolean setOriLog(String path, String name) {
        mOriLogPath = path;
        mOriLogName = name;
        mOriLog = FileUtils.getFile(path, name);
        if (mOriLog == null) {
            PushLog.inst().log(PushLog.ELogLevel.ERROR, "mOriLog getFile " + path + File.separator + name + " fali");
            setFile(null);
            return false;
        } else {
            setFile(mOriLog);
            return true;
        }
    }

    public boolean setDstLog(String path, String name) {
        mDstLogPath = path;
        mDstLogName = name;
        mDstLog = FileUtils.alwaysCreateFile(path, name);
        if (mDstLog == null) {
            PushLog.inst().log(PushLog.ELogLevel.ERROR, "mDstLog alwaysCreateFile " + path + File.separator + name + " fali");
            return false;
        }

        return (mDstLog != null);
    }

    public void setLogBeginTime(DateInfo time) {
        mBeginTime = time;
    }

    public void setLogEndTime(DateInfo time) {
        mEndTime = time;
    }

    public void setDstZip(String path, String name) {
        mZipPath = path;
        mZipName = name;
    }

    private boolean mkdir(String dir) {
        File pushLogDir = new File(dir);
        if (!pushLogDir.exists()) {
            pushLogDir.mkdirs();
            if (!pushLogDir.exists()) {
                PushLog.inst().log(PushLog.ELogLevel.WARN, "PushFileHelper.mkdir create dir fail " + dir);
                return false;
            }
        }

        return true;
    }

    /**
     * 获取时间
     */
    private DateInfo getTimeFromLine(String line) {
        // Applies the same parsing as timeStringToDateInfo to the first two space-separated
        // tokens, so a line must begin with "date time". A non-numeric field throws
        // NumberFormatException out of onHandleLine.
        String[] strs = line.split(" ");
        DateInfo logDate = null;
        if (strs.length < 2) {
            logDate = null;
        } else {
            String date = strs[0];
            String time = strs[1];
            logDate = new DateInfo();
            String[] datas = date.split("-");
            if (datas.length < 3) {
                logDate = null;
            } else {
                logDate.mYear = Integer.valueOf(datas[0]);
                logDate.mMonth = Integer.valueOf(datas[1]);
                logDate.mDay = Integer.valueOf(datas[2]);
                String[] times = time.split(":");
                if (times.length < 3) {
                    logDate = null;
                } else {
                    logDate.mHour = Integer.valueOf(times[0]);
                    logDate.mMinute = Integer.valueOf(times[1]);
                    logDate.mSecond = Integer.valueOf(times[2]);
                }
            }
        }

        return logDate;
    }

    @Override
    public void onTraverseFileByLineFinish() {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "UploadLogonTraverseFileByLineFinish");
        try {
            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }
        } catch (IOException e) {
            PushLog.inst().log(PushLog.ELogLevel.INFO, "UploadLogFileWriter.close error");
            e.printStackTrace();
        }

        // Packs the copied window file into the zip target; the upload runs only if the zip file
        // exists afterwards.
        FileUtils.compression(mDstLogPath, mDstLogName, mZipPath, mZipName);
        if (!FileUtils.isFileExist(mZipPath + File.separator + mZipName)) {
            PushLog.inst().log(PushLog.ELogLevel.ERROR, mZipPath + File.separator + mZipName + " not exist");
        } else {
            UploadMediaUtils.uploadByHttp(mZipPath + File.separator + mZipName,
                    UploadImCommon.MediaType.SCREEN_SHOT, false);
        }
    }

    @Override
    public HandleAction onError() {
        PushLog.inst().log(PushLog.ELogLevel.ERROR, "onError!!!");
        return null;
    }

    @Override
    public HandleAction OnTraverseFileByLineStart() {
        PushLog.inst().log(PushLog.ELogLevel.INFO, "UploadLogOnTraverseFileByLineStart");
        if (mDstLog == null || mOriLog == null) {
            PushLog.inst().log(PushLog.ELogLevel.ERROR, "onHandleLine invalid");
            return HandleAction.RETURN;
        } else {
            try {
                // Append mode, so lines are added after whatever the destination file already
                // holds.
                mFileWriter = new FileWriter(mDstLog, true);
            } catch (IOException e) {
                PushLog.inst().log(PushLog.ELogLevel.ERROR, "UploadLog new FileWriter error");
                e.printStackTrace();
                return HandleAction.RETURN;
            }
        }

        return HandleAction.NOTHING;
    }

}
