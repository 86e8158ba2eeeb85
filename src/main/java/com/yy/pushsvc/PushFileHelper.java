/*
 * Builds a fixed set of paths under external storage, creates the directories and a crash-info
 * file, then appends timestamped start, end and error records to that file. The singleton from
 * instance() must be given a Context through init(Context) first. Until init succeeds, mInit stays
 * false and each writer returns without touching disk. The path getters return null before init
 * has run with a non-null Context.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.os.Environment;

import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PushFileHelper {
    private Context mContext = null;
    private String mPkgName = null;
    private String PUSH_BASE_DIR = null;
    private String PUSH_DIR = null; 
    private String PUSH_DIR_CRASH_INFO = null;
    private String PUSH_DIR_LOG = null;
    private String PUSH_FILE_CRASH_INFO = null;
    /**
     * Set to true only when the storage check and every mkdir and createFile call succeed; nothing
     * in this class sets it back to false.
     */
    private boolean mAllFilesAndDirsOkey = false;
    private boolean mInit = false;
    
    public void init(Context ctx) {
    	if (ctx == null) {
    		return;
    	}
    	mContext = ctx;
    	mPkgName = mContext.getPackageName();
    	// The resulting layout is base/AppData/<package>/data/RunningStatus/info.txt for crash
    	// records and base/log/<package> for logs.
    	PUSH_BASE_DIR = Environment.getExternalStorageDirectory() + File.separator + CommonHelper.getPushIdentification();
    	PUSH_DIR = PUSH_BASE_DIR + "/AppData" + File.separator + mPkgName;
    	PUSH_DIR_CRASH_INFO = PUSH_DIR + "/data/RunningStatus"; 
    	PUSH_DIR_LOG = PUSH_BASE_DIR + "/log" + File.separator + mPkgName;
    	PUSH_FILE_CRASH_INFO = PUSH_DIR_CRASH_INFO + "/info.txt";
    	
    	// The && chain short-circuits, so each step runs only if the one before it succeeded, and
    	// no directory is attempted while storage is unmounted.
    	if (externalStorageExist() && mkdir(PUSH_DIR) && mkdir(PUSH_DIR_CRASH_INFO) && mkdir(PUSH_DIR_LOG) && createFile(PUSH_FILE_CRASH_INFO)) {
    		mAllFilesAndDirsOkey = true;
    	}
    	
    	// Writes are enabled only when every path was created and the package name is non-null.
    	if (mAllFilesAndDirsOkey == false || mPkgName == null) {
    		mInit = false;
    	} else {
    		mInit = true;
    	}
    }
    
    //singleton
	private static PushFileHelper mInstance = null;

	/**
	 * Created lazily on first call; the writers stay inert until init(Context) is called on this
	 * instance.
	 */
	public static PushFileHelper instance() {
		if (mInstance == null) {
			mInstance = new PushFileHelper();
		} 
		return mInstance;
	}
    
    private PushFileHelper() {
     
    }

    private boolean externalStorageExist() {
        boolean exist = false;
        try {
            // Any exception while reading the state counts as not mounted.
            exist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {}
        return exist;
    }
    
    private boolean mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is ignored; success is judged by re-checking exists(), which
            // also accepts a directory some other caller created meanwhile.
            dir.mkdirs();
            if (!dir.exists()) {
            	PushLog.inst().log(PushLog.ELogLevel.WARN, "PushFileHelper.mkdir create dir fail " + path);
                return false;
            }
        }
        return true;
    }
    
    private boolean createFile(String pathname) {
        File f = new File(pathname);
        if (!f.exists()) {
            try {
                // As in mkdir, success is judged by exists() afterwards; an IOException also
                // yields false.
                f.createNewFile();
                if (!f.exists()) {
                	PushLog.inst().log(PushLog.ELogLevel.WARN, "PushFileHelper.createFile create file fail " + pathname);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    public void setPushStartTimeToCrashInfo() {
    	if(mInit == false) {
    		return;
    	}
        try {
            // Append mode, so every call adds a line and the file keeps a running history of
            // start, end and error records.
            FileWriter fw = new FileWriter(PUSH_FILE_CRASH_INFO, true);
            // Milliseconds are cut to whole seconds by integer division, e.g. 12345678 ms gives
            // "start-12345".
            String s = "start-" + (System.currentTimeMillis()/1000) + "\n";
            fw.write(s);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void setNormalExitTimeToCrashInfo() {
    	if(mInit == false) {
    		return;
    	}
        try {
            FileWriter fw = new FileWriter(PUSH_FILE_CRASH_INFO, true);
            String s = "end-" + (System.currentTimeMillis()/1000) + "\n";
            fw.write(s);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void setCrashTimeToCrashInfo(String ExceptionStr) {
    	if(mInit == false) {
    		return;
    	}
        try {
            FileWriter fw = new FileWriter(PUSH_FILE_CRASH_INFO, true);
            // ExceptionStr is written verbatim, so a multi-line string spreads one record over
            // several lines, and null becomes the text "null".
            String s = "err-" + (System.currentTimeMillis()/1000) + "-" + ExceptionStr + "\n";
            fw.write(s);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public String getPushLogDir() {
    	return PUSH_DIR_LOG;
    }
    
    public String getCrashInfoFilePath() {
    	return PUSH_FILE_CRASH_INFO;
    }   
    
    public String getAllLogBaseDir() {
    	return PUSH_BASE_DIR;
    }
    
    /**
     * Unlike getPushLogDir, this has no package segment, so it covers the log folders of every
     * package under the base.
     */
    public String getAllLogBaseDirName() {
    	return PUSH_BASE_DIR + "/log";
    }
}
