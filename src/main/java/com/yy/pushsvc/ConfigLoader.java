/*
 * Reads optional debug settings from a text file on external storage: an AP IP address, a log
 * switch and a test switch. The values go into static fields that the getters expose. Until
 * loadConfig runs, or when the file is missing, empty or unreadable, the getters return null,
 * false and false.
 */
package com.yy.pushsvc;

import android.os.Environment;
import android.util.Log;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;
import com.yy.pushsvc.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ConfigLoader {
	
	/**
	 * With an external storage root of /sdcard, the file looked for is
	 * /sdcard/HJPushService/config/config.txt.
	 */
	private static final String CONFIG_FILE_DIR = File.separator + CommonHelper.getPushIdentification() + "/config/";									// 存放配置信息的文件目录
	private static final String CONFIG_FILE_NAME = "config.txt";									// 存放配置信息的文件名
	
	private static final String CONFIG_AP_IP = "ip:";							// 推送AP的ip地址
	private static final String CONFIG_PRINT_LOG = "log:";						// 是否打印日志
	private static final String CONFIG_TEST = "test:";							// 是否是测试环境使用的包
	
	private static String mAPIP = null;											// AP的ip地址
	private static boolean mPrintLog = false;									// 是否打印日志
	private static boolean mTest = false;										// 是否是测试环境所使用的包
	
	
	/**
	 * A path that is null, empty, missing or names a zero-length file counts as absent, and any
	 * exception during the check also yields false.
	 */
	public static Boolean isFileExist(String filePath) {
		
		boolean exist = false;
		try {                         
			if((filePath != null) && !filePath.equals("")) {
				File file = new File(filePath);
				if(file.exists()&&(file.length()>0)) {
					exist = true;
				}   
			}
		} catch(Exception e) { 
			exist = false;
		}
		
		return exist;
	}
	
	public static void loadConfig()
	{
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		String configFilePath = rootPath + CONFIG_FILE_DIR + CONFIG_FILE_NAME;
		Boolean fileExist = isFileExist(configFilePath);
		if(fileExist) {
			try{
				File SDFile = new File(configFilePath);
				FileReader reader = new FileReader(SDFile);
			       
				BufferedReader br = new BufferedReader(reader);
			    String line = null;
			    // Each key must start the line exactly, with no trimming. " log:true" is ignored
			    // and "log: true" reads as false, and a key that appears twice takes its last
			    // value.
			    while((line = br.readLine()) != null) {
			    	if(line.startsWith(CONFIG_AP_IP)) {
			    		String ap_ip_str = line.substring(CONFIG_AP_IP.length());
			    		// An IP that fails StringUtil.isIp clears any earlier valid value instead
			    		// of keeping it.
			    		if(StringUtil.isIp(ap_ip_str)) {
			    			mAPIP = ap_ip_str;
			    		}
			    		else {
			    			mAPIP = null;
			    		}
			    		PushLog.inst().log(ELogLevel.INFO, "ConfigLoader.loadConfig ap ip=" + mAPIP);
			    	}
			    	else if(line.startsWith(CONFIG_PRINT_LOG)) {
			    		String print_log_str = line.substring(CONFIG_PRINT_LOG.length());
			    		mPrintLog = (print_log_str.equals("true")?true:false);
			    		PushLog.inst().log(ELogLevel.INFO, "ConfigLoader.loadConfig print log=" + mPrintLog);
			    	}
			    	else if(line.startsWith(CONFIG_TEST)) {
			    		String test_str = line.substring(CONFIG_TEST.length());
			    		mTest = (test_str.equals("true")?true:false);
			    		PushLog.inst().log(ELogLevel.INFO, "ConfigLoader.loadConfig test=" + mTest);
			    	}
			        
			     }
			}
			catch(Throwable t) {
				// Read errors are only logged, and fields already set by earlier lines keep their
				// values.
				Log.e("PushSDK", "loadConfig.readSDFile exception, " + t);
			}
		}
		else {
			Log.i("PushSDK", "loadConfig.readSDFile file not exist");
		}
	}
	
	public static String getApIp() {
		return mAPIP;
	}
	
	public static boolean getPrintLog() {
		return mPrintLog;
	}
	
	public static boolean getTest() {
		return mTest;
	}
}
