/*
 * Keeps one process-wide manager that links an Android app to the push service class
 * HJPushService, hosted either by this app's package or by another package. init or start reads
 * manifest metadata such as the app key and registration ticket, works out whether the current
 * process is the push service process or the app's main process, and then starts and/or binds the
 * service. When the binding delivers an IPushSvc proxy, the connection callback sends the app
 * manager, authenticates the app and passes on the collected receivers. Later calls such as
 * appBind, onMsgReceived or getToken forward to that proxy and do nothing useful while it is
 * absent. The proxy is guarded by a lock, while bInit, mbConnected and mRelationWithService hold
 * lifecycle state that reset clears.
 */
package com.yy.pushsvc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yy.pushsvc.receiver.AppDynamicReceiver;
import com.yy.pushsvc.util.AppInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushLog.ELogLevel;
import com.yy.pushsvc.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class PushMgr {
	
	private static final String TAG = "PushMgr";
	
	/**
	 * Created on the first getInstace call; every later call returns this same object.
	 */
	private static PushMgr mIntance = null;
	
	private int mAppKey = 0;
	public long mMaxBroadId = 0;
	private String mToken = null;
	
	private AppDynamicReceiver mAppDynamicReceiver = new AppDynamicReceiver();

	/**
	 * Comes from init's argument or the manifest, or from setRegisterTicket, and is sent to the
	 * service by doAppAuthentication on every connection.
	 */
	private byte[] mRegisterTicket = null;
	
	/**
	 * These three notification values are read only when authentication runs in
	 * onServiceConnected, so they must be set before the service connects to be included.
	 */
	private String mNotificationLogoPath = null;
	private String mNotificationStartActivityPkgName = null;
	private String mNotificationStartActivityClassName = null;
	
	private String mAppName = null;
	
	/**
	 * Relation of this process to the push service: I_AM_SERVICE inside the service process,
	 * I_START_SERVICE when the service runs from this app's own package, I_BIND_SERVICE when
	 * another package hosts it, UNKNOWN after reset.
	 */
	public enum ERelationWithService{
		I_AM_SERVICE,
		I_BIND_SERVICE, 
		I_START_SERVICE,
		I_AM_APP,
		UNKNOWN,
	}
	
	/**
	 * Filled by addAppReceiver and sent to the service by setAppReceivers on each connection;
	 * nothing here clears it.
	 */
	private ArrayList<ComponentName> mAppReceiverList = new ArrayList<ComponentName>();
	
	private PushAppManager mAppManager = null;
	
	private ERelationWithService mRelationWithService = ERelationWithService.UNKNOWN;
	
	/**
	 * Makes init and start run their body once; reset clears it so a later init runs again.
	 */
	private boolean bInit = false;
	
	/**
	 * Monitor object for reads and writes of mRemoteService through its get, set and reset
	 * helpers.
	 */
	private String mRemoteServiceLock = "RemoteServiceLock";
	
	public static PushMgr getInstace(){
		if(mIntance == null){
			mIntance = new PushMgr();
		}
		return mIntance;
	}
	
	public ERelationWithService getRelationWithService(){
		return mRelationWithService;
	}
	
	
	/**
	 * 设置context
	 * @param context
	 */
	public void setContext(Context context)
	{
		// Only stores the context; init state and connection are left as they are.
		mContext = context;
	}
	
	//判断当前进程是否为应用主进程
	private boolean shouldInit(Context context) {
	    ActivityManager am = ( ActivityManager ) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = context.getPackageName();
	    int myPid = android.os.Process.myPid();
	    // The main process is the one whose name equals the package name, so a match needs both
	    // this pid and that name; any other process of the app returns false.
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    
	    PushLog.inst().log(ELogLevel.INFO, "PushMgr.shouldInit not has same myPid="+myPid+", processName="+mainProcessName);
	    return false;
	}
	
	/**
	 * 统一处理应用接口以及kiwi初始化
	 * @param context
	 */
	public void start(Context context)
	{	
		// start only launches the service, without binding or log setup, yet it sets bInit, so an
		// init called afterwards does nothing until reset.
		if(!bInit)
		{
			mContext = context;
			mAppKey = getAppKey();
			doStartRemoteService(mAppKey);
			bInit = true;
		}
	}

	private String mPushLogDir = null;
	/**
	 * 开启push log，把log目录写到固定目录下的logdir.txt
	 * @param dir log文件夹的绝对路径
	 */
	public void setPushLogDir(String dir)
	{
		try{
			if(dir != null)
			{
				// The directory path is written to logdir.txt inside a fixed folder on external
				// storage, so another process can read the same setting.
				final String pushLogTmpDir = Environment.getExternalStorageDirectory()
	            + File.separator
	            + "com.yy.pushsvc";
			    //1 create path
			    File pathDir = new File(pushLogTmpDir);			   
			    if (!pathDir.exists())
			    {
			    	pathDir.mkdirs();
			    }
				
				//2 write name
				final String pushLogTmpFile = pushLogTmpDir + File.separator + "logdir.txt";
				File logTmpFile = new File(pushLogTmpFile);
				if (logTmpFile.exists())
				{
					// Deleting first and creating anew leaves the file holding only the latest
					// directory.
					logTmpFile.delete();
				}
				logTmpFile.createNewFile();
				FileWriter fw = new FileWriter(logTmpFile);
				fw.write(dir);
				fw.close();
			    
				//3 update appinfo logpath
				AppInfo.instance().setLogPath(dir);
			}
		}catch(Exception e)
		{
			// Any I/O or permission failure is only logged; AppInfo then keeps its previous log
			// path.
			Log.e("PushLog", e.getMessage());
		}
	}

	/**
	 * Clears flags, proxy and relation only; it does not unbind or unregister receivers, and it
	 * runs on service disconnect and at the end of stopPush.
	 */
	public void reset() {		
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.reset");		

		bInit = false;
		mbConnected = false;
		resetRemoteService();
		mRelationWithService = ERelationWithService.UNKNOWN;
	}
	
	/**
	 * 初始化接口
	 * @param context
	 */
	public void init(Context context) {
		init(context, null);
	}
	
	/**
	 * 初始化接口，可传入注册票据
	 * @param context
	 * @param regTicket
	 */
	public void init(Context context, byte[] regTicket){
		

		// Runs once per init cycle; file helper and logging are set up first because everything
		// after logs through PushLog.
		if(!bInit){
			mContext = context;

			mAppKey = getAppKey();	
			PushFileHelper.instance().init(context);
			PushLog.inst().init(context);
			PushLog.inst().setTag("App");
		
			
			//读取外部配置信息
			ConfigLoader.loadConfig();
			//设置注册票据
			byte[] tmpTicket = null;
			// An explicit ticket wins; otherwise the manifest ticket is used, and both may be
			// null.
			if (regTicket == null){
				tmpTicket = this.getRegisterTicket();
			}
			else {
				tmpTicket = regTicket;
			}
			
			// Tickets longer than 40 bytes go through hexStringConvert, while 40 or fewer are kept
			// as given; for example a 64-byte ticket is converted and a 16-byte one is stored raw.
			if (tmpTicket != null && tmpTicket.length > 40)
			{
				mRegisterTicket = StringUtil.hexStringConvert(tmpTicket);
			}
			else
			{
				mRegisterTicket = tmpTicket;
			}
	
			//static receiver
			try{
				// Only logs the static receivers answering the app-key action; the component names
				// found are not stored, and failures are logged without stopping init.
				String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(mContext.getApplicationContext()));
				Intent intent = new Intent(action);
				PackageManager pkgManager = mContext.getPackageManager();
				List<ResolveInfo> resolveinfos = pkgManager.queryBroadcastReceivers(intent, 0);
				if(resolveinfos!=null && resolveinfos.size()>0){
					for(ResolveInfo resolveinfo : resolveinfos){
						ComponentName mComponentName = new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name); 
						PushLog.inst().log(ELogLevel.INFO, "PushService.onCreate get static receiver: "+(mComponentName!=null?mComponentName.toString():"null"));
					}
				}
				else{
					PushLog.inst().log(ELogLevel.INFO, "PushService.onCreate get no static receiver");
				}
			}catch(Exception e){
				PushLog.inst().log(ELogLevel.INFO, "PushService.onCreate get static receiver has error: "+StringUtil.exception2String(e));
			}
			
			//判断进程再执行服务逻辑
			if (!inPushServiceProcess() && shouldInit(mContext))
			{
				// The service is already running, so only a bind is needed; passing null makes
				// doBindRemoteService look up the package hosting it.
				if(AppPackageUtil.isServiceRunning(mContext, HJPushService.class.getName()))
				{
					PushLog.inst().log(ELogLevel.INFO, "PushMgr.init to bind service");
					if (AppPackageUtil.getServicePackageName(mContext, HJPushService.class.getName()).equals(mContext.getPackageName()))
					{
						mRelationWithService = ERelationWithService.I_START_SERVICE;
					}
					else
					{
						mRelationWithService = ERelationWithService.I_BIND_SERVICE;
					}
					this.doBindRemoteService(null);
				}
				else
				{
					// No running service: start it from this package, then bind to this package,
					// since the bind below uses no auto-create flag.
					PushLog.inst().log(ELogLevel.INFO, "PushMgr.init to start and bind service");
					mRelationWithService = ERelationWithService.I_START_SERVICE;
					this.doStartRemoteService(mAppKey);
					this.doBindRemoteService(mContext.getPackageName());
				}

				
				// The dynamic receiver listens for the app-specific action and the local
				// broadcast, and is registered only in this main-process branch.
				IntentFilter intentfilter = new IntentFilter(CommonHelper.getAppDynamicAction(AppPackageUtil.getAppKey(mContext)));
				IntentFilter intentfilter2 = new IntentFilter("PushLocalBroadcast");
				mContext.registerReceiver(mAppDynamicReceiver, intentfilter);
				mContext.registerReceiver(mAppDynamicReceiver, intentfilter2);
			}
			else
			{
				PushLog.inst().log(ELogLevel.INFO, "PushMgr.init in service process");
				mRelationWithService = ERelationWithService.I_AM_SERVICE;
			}
		
			bInit = true;
		}
		
	}
	
	/**
	 * 多进程服务检查
	 * 
	 * 该接口逻辑:
	 * 1 如果在push服务进程调用, 仅标记为服务本身
	 * 2 如果在其它进程调用, push服务已运行则直接绑定, 否则先启动push服务, 再绑定
	 * 
	 */
	public void handleService()
	{
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.handleService start");
		
		// Acts only when no live proxy exists; it repeats init's start/bind choice but skips
		// shouldInit, receiver registration and the bInit check.
		if ((false == mbConnected) || (null == getRemoteService()))
		{
			if (!inPushServiceProcess())
			{
				if(AppPackageUtil.isServiceRunning(mContext, HJPushService.class.getName()))
				{
					PushLog.inst().log(ELogLevel.INFO, "PushMgr.handleService to bind service");
					if (AppPackageUtil.getServicePackageName(mContext, HJPushService.class.getName()).equals(mContext.getPackageName()))
					{
						mRelationWithService = ERelationWithService.I_START_SERVICE;
					}
					else
					{
						mRelationWithService = ERelationWithService.I_BIND_SERVICE;
					}
					doBindRemoteService(null);
				}
				else
				{
					PushLog.inst().log(ELogLevel.INFO, "PushMgr.handleService to start and bind service");
					mRelationWithService = ERelationWithService.I_START_SERVICE;
					this.doStartRemoteService(mAppKey);
					this.doBindRemoteService(mContext.getPackageName());
				}
			}
			else
			{
				PushLog.inst().log(ELogLevel.INFO, "PushMgr.handleService in service process");
				mRelationWithService = ERelationWithService.I_AM_SERVICE;
			}
		}
	}
	
	/**
	 * 添加广播处理action
	 * 
	 * @param action
	 */
	public void addBroadcastAction(BroadcastAction action) {
		PushAppMsgHandler.getInstance().addBroadcastAction(action);
	}
	
	public void removeBroadcastAction(BroadcastAction action){
		PushAppMsgHandler.getInstance().removeBroadcastAction(action);
	}
	
	
	//远程push服务连接
	private ServiceConnection mRemoteConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service == null) return; // no binder, no connection (Android reports this as onNullBinding)
			// The proxy is stored before the flag and before the calls below, which all read it
			// through getRemoteService.
			setRemoteService(IPushSvc.Stub.asInterface(service));
			mbConnected = true;
			PushLog.inst().log(ELogLevel.INFO, "PushMgr ServiceConnection.onServiceConnected remote service connected");		
			
			if(PushMgr.this.inPushServiceProcess())
			{
				mRelationWithService = ERelationWithService.I_AM_SERVICE;
				PushLog.inst().log(ELogLevel.INFO, "PushMgr ServiceConnection.onServiceConnected i am service");
			}
			else
			{
                // The app manager must be given by setAppManager before the connection for the
                // service to receive it here.
                if(mAppManager != null)
                {
                	PushLog.inst().log(ELogLevel.INFO, "PushMgr.onServiceConnected");
                	mAppManager.printAppInfoToLog();
				    byte[] bufAppMgr = mAppManager.marshall();
				    PushMgr.this.setAppMgr(bufAppMgr);
                }
				else
				{
					PushLog.inst().log(ELogLevel.INFO, "PushMgr.onServiceConnected no appMgr fuck!!!!");
				}

                String myPackageName = mContext.getPackageName();
                String servicePackageName = AppPackageUtil.getServicePackageName(mContext, HJPushService.class.getName());
                AppPackageUtil.getServicePID(mContext, HJPushService.class.getName());
                // A compareTo result of 0 means equal names, so this app hosts the service; the
                // relation is recomputed on each connection.
                if(myPackageName.compareTo(servicePackageName) == 0)
                {
                	mRelationWithService = ERelationWithService.I_START_SERVICE;
    				PushLog.inst().log(ELogLevel.INFO, "PushMgr ServiceConnection.onServiceConnected i start service");
                }
                else
                {
                	mRelationWithService = ERelationWithService.I_BIND_SERVICE;
    				PushLog.inst().log(ELogLevel.INFO, "PushMgr ServiceConnection.onServiceConnected i bind service");
                }
			}

			
			// In test config the SDK version from the app replaces the common version sent for
			// authentication.
			int version = CommonHelper.getVersion();
	        if(ConfigLoader.getTest())
	        {
	        	version = AppPackageUtil.getSDKVersion(mContext.getApplicationContext());
	        }		        
			// Authentication uses the manifest app key re-read now and the ticket set during init;
			// receivers are sent only after it.
			PushMgr.getInstace().doAppAuthentication(getAppKey(), mRegisterTicket,
        			mContext.getApplicationContext().getPackageName(), version, true);

			PushMgr.this.setAppReceivers();
		    try{
				PushLog.inst().log(ELogLevel.INFO, "PushMgr ServiceConnection.onServiceConnected service packageName="+mRemoteService.getPackageName()+", className="+getRemoteService().getClassName());
            }catch(RemoteException e)
            {
            	PushLog.inst().log(ELogLevel.WARN, "PushMgr ServiceConnection.onServiceConnected failed: " + StringUtil.exception2String(e));
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			PushLog.inst().log(ELogLevel.INFO, "ServiceConnection.onServiceDisconnected remote service disconnected");

			// Disconnect only resets state; no rebind happens here, so a later handleService or
			// init must reconnect.
			PushMgr.this.reset();
		}
		
		
	};
	
	/**
	 * 绑定push服务，packageName为空时使用push服务所在的包名
	 * 
	 * @param packageName
	 * @return
	 */
	public int doBindRemoteService(String packageName) {
        // Returns 0 in every case; a bind failure is visible only in the log.
        PushLog.inst().log(ELogLevel.INFO, "PushMgr.doBindRemoteService");
		getPushAction();
		// With null, the package hosting a running HJPushService is looked up; if none is found,
		// no bind is attempted.
		if(packageName == null)
			packageName = AppPackageUtil.getServicePackageName(this.mContext, HJPushService.class.getName());
		
		if(packageName != null)
		{
			Intent bindIntent = new Intent();
			bindIntent.setComponent(new ComponentName(packageName, HJPushService.class.getName()));
			if(mPushLogDir != null)
			{
				bindIntent.putExtra("PushLogDir", mPushLogDir);
			}
			// Flags 0 omit BIND_AUTO_CREATE, so Android delivers the connection only once the
			// service has been started, which is why start precedes bind.
			if (false == mContext.bindService(bindIntent, mRemoteConnection, 0))
			{
		        PushLog.inst().log(ELogLevel.ERROR, "PushMgr.doBindRemoteService bindService failed !!!!!!!!!!");						
			}
		}
		
		return 0;
	}
	
	/**
	 * Always targets the service in this app's own package, passing the app key only when nonzero
	 * and the token only when non-empty.
	 */
	private int doStartRemoteService(int appKey) {
        PushLog.inst().log(ELogLevel.INFO, "PushMgr.doStartRemoteService");
		Intent startIntent = new Intent();
        startIntent.setComponent(new ComponentName(mContext.getPackageName(), HJPushService.class.getName()));
        if (0 != appKey) 
        {
        	startIntent.putExtra("AppID", appKey);
        }
        if(mPushLogDir != null)
		{
        	startIntent.putExtra("PushLogDir", mPushLogDir);
		}
        if(mAppManager != null)
        {
        	// The marshalled app manager travels with the start intent, so the service has it even
        	// before any connection.
        	startIntent.putExtra("com.yy.pushsvc.PushAppManager", mAppManager.marshall());
        }
		startIntent.putExtra("StarterIdenfication", CommonHelper.getAppIdentication());
		startIntent.putExtra("AppPackageName", mContext.getApplicationContext().getPackageName());
		if(mToken != null && !mToken.isEmpty())
		  startIntent.putExtra("token", mToken);
		startIntent.putExtra("TestFlag", CommonHelper.getTestFlag());	
        mContext.startService(startIntent);		
		return 0;
	}
	
	/**
	 * Stops this package's HJPushService; the app key extra is added only when nonzero and always
	 * returns 0.
	 */
	public int doStopRemoteService(int appKey) {
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.doStopRemoteService");
	    Intent startIntent = new Intent(mContext, HJPushService.class);
	    if (0 != appKey) 
	    {
	    	startIntent.putExtra("AppID", appKey);
	    }  
	    mContext.stopService(startIntent);
		return 0;
	}
	
	public int doUnbindRemoteService() {
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.doUnbindRemoteService");
		// unbindService throws IllegalArgumentException if the connection is not bound, so call
		// this only while bound.
		mContext.unbindService(mRemoteConnection);
		this.resetRemoteService();
        mbConnected = false;
        
        return 0;
	}

	/**
	 * 停止push服务并注销，然后解绑并重置状态
	 */
	public void stopPush() {
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.stopPush");
		if (null != getRemoteService())
		{		
			try{
				getRemoteService().stopServiceAndDeregister(getAppKey());
				mContext.unbindService(this.mRemoteConnection);
			}
			catch(RemoteException e)
			{
		        PushLog.inst().log(ELogLevel.WARN, "PushMgr.stopPush failed: " + StringUtil.exception2String(e));						
			}			
		}
		reset();
	}

	/**
	 * Returns -1 when there is no proxy or the remote call fails.
	 */
	public int getVersion() {
		if (null != getRemoteService())
		{
			try {
				return getRemoteService().getRemoteServiceVersion();
			} catch (RemoteException e) {
		        PushLog.inst().log(ELogLevel.WARN, "PushMgr.getVersion failed: " + StringUtil.exception2String(e));									
			}
		}
		
		return -1;
	}
	
	public void appBind(String account, byte[] ticket){
		if(account== null){
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.appBind account==null");
		}else{
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.appBind");
			if (getRemoteService() != null)
			{
				try{
				    // With a null ticket an empty array is sent; otherwise the same 40-byte rule
				    // as init chooses conversion or raw bytes.
				    byte[] finalTicket = "".getBytes();
				    if(ticket != null)
				    {
				        if(ticket.length > 40)
				        {
				        	finalTicket = StringUtil.hexStringConvert(ticket);
				        }else
				        {
				        	finalTicket = ticket;
				        }
				    }
					// A null account returns early, and without a proxy the request is dropped
					// after a warning.
					mRemoteService.appBind(getAppKey(), account, finalTicket);
				}catch(RemoteException e)
				{
					PushLog.inst().log(ELogLevel.WARN, "PushMgr.appBind failed: " + StringUtil.exception2String(e));								
				}
			}
			else
			{
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.appBind mRemoteService == null");												
			}
		}		
	}
	
	public void appUnbind(String account, byte[] ticket){
		if(account== null){
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.unbind account==null");
		}else{
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.unbind");
			if (getRemoteService() != null)
			{
				try{
				    // Same ticket rule as appBind: null becomes empty, over 40 bytes is converted.
				    byte[] finalTicket = "".getBytes();
				    if(ticket != null)
				    {
				        if(ticket.length > 40)
				        {
				        	finalTicket = StringUtil.hexStringConvert(ticket);
				        }else
				        {
				        	finalTicket = ticket;
				        }
				    }
					mRemoteService.appUnbind(getAppKey(), account, finalTicket);
				}catch(RemoteException e)
				{
					PushLog.inst().log(ELogLevel.WARN, "PushMgr.appUnbind failed: " + StringUtil.exception2String(e));
				}			
			}
			else
			{
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.appUnbind mRemoteService == null");
			}
		}
	}

	/**
	 * Without a proxy the request is dropped silently; notification values come from the setters
	 * above, and the sixth argument is always null.
	 */
	public void doAppAuthentication(int appID, byte[] registerTicket, String packageName, int appVersion, boolean bUseNewPushService) {
		PushLog.inst().log(ELogLevel.INFO, this.getClass().getName()+".doAppAuthentication appID="+appID+", packageName="+packageName);
		if (null != getRemoteService()) 
		{
			try{
				getRemoteService().doAppAuthentication(appID, registerTicket, packageName, appVersion, bUseNewPushService, null, mNotificationLogoPath, mNotificationStartActivityPkgName, mNotificationStartActivityClassName);
			} catch (RemoteException e) {
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.doAppAuthentication failed: " + StringUtil.exception2String(e));												
			}
		}

	}
	
	public void setToken(String token)
	{
		this.mToken = token;
	}
	
	/**
	 * appMgr must be non-null, since it is logged before being stored; it is used at the next
	 * start or connection.
	 */
	public void setAppManager(PushAppManager appMgr)
	{
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.setAppManager");
		
		appMgr.printAppInfoToLog();
		this.mAppManager = appMgr;
	}
	
	/**
	 * Sends the marshalled manager to the service now; without a proxy it is only logged and not
	 * retried.
	 */
	public void setAppMgr(byte[] appMgrBuf)
	{
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.setAppMgr");
		
		if (null != getRemoteService()) 
		{
			try {
				getRemoteService().setAppMgr(appMgrBuf);
			} catch (RemoteException e) {
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.setAppMgr failed: " + StringUtil.exception2String(e));												
			}
		}
		else
		{
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.setAppMgr mRemoteService == null");												
		}
	}
	
	/**
	 * Report delivery and opening to the service; both are skipped when no proxy exists.
	 */
	public void onMsgReceived(long msgID)
	{
		if (null != getRemoteService()) 
		{
			try{
			    getRemoteService().msgReceived(msgID);
			}catch(RemoteException e){
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.onMsgReceived failed: " + StringUtil.exception2String(e));												
			}
		}
	}

	public void onMsgOpened(long msgID) 
	{
		if (null != getRemoteService())
		{	
			try{
			    getRemoteService().msgOpened(msgID);
			}catch(RemoteException e){
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.onMsgOpened failed: " + StringUtil.exception2String(e));												
			}	
		}
	}
	
	/**
	 * Reads the integer meta-data "appKey"; the result is 0 when the package lookup fails or the
	 * key is absent.
	 */
	public int getAppKey()
	{
		int appKey = 0;
		try {
			ApplicationInfo appInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = appInfo.metaData.getInt("appKey");
		} catch (NameNotFoundException e) {
			PushLog.inst().log(ELogLevel.WARN, "PushMgr.getAppKey failed: " + StringUtil.exception2String(e));								
		}
		
		return appKey;
	}
	
	/**
	 * Returns the manifest string "HJRegisterTicket" as bytes in the platform charset, or null
	 * when it is absent.
	 */
	public byte[] getRegisterTicket()
	{
		byte[] ticket = null;
		try {
			ApplicationInfo appInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			String tmpTicket = appInfo.metaData.getString("HJRegisterTicket");
			if(tmpTicket != null)
			{
				ticket = tmpTicket.getBytes();
			}
		} catch (NameNotFoundException e) {
			PushLog.inst().log(ELogLevel.WARN, "PushMgr.getRegisterTicket failed: " + StringUtil.exception2String(e));												
		}
		
		return ticket;
	}
	
	private void setAppReceivers()
	{
		// Sends the whole list each time; an empty list only logs, and any exception, remote or
		// not, is caught and logged.
		if(mAppReceiverList != null && mAppReceiverList.size() > 0)
		{
	        PushLog.inst().log(ELogLevel.INFO, "PushMgr.setAppReceivers enter");
			
	        try{
				int appKey = AppPackageUtil.getAppKey(mContext.getApplicationContext());
				mRemoteService.setReceivers(appKey, mAppReceiverList);
	        }catch(Exception e)
	        {
		        PushLog.inst().log(ELogLevel.WARN, "PushMgr.setAppReceivers error: " + StringUtil.exception2String(e));									
	        }
		}
		else
		{
			PushLog.inst().log(ELogLevel.INFO, "PushMgr.setAppReceivers no receivers");		
		}
	}
	
	/**
	 * Reads the "PushServiceAction" meta-data, or null when the lookup fails.
	 */
	private String getPushAction()
	{
		String pushAction = null;
		try {
			ApplicationInfo appInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			pushAction = appInfo.metaData.getString("PushServiceAction");
		} catch (NameNotFoundException e) {
			PushLog.inst().log(ELogLevel.WARN, "PushMgr.getPushAction failed: " + StringUtil.exception2String(e));								
		}
		
		return pushAction;
	}
	
	/**
	 * True only when this pid equals the pid reported for a running HJPushService.
	 */
	public boolean inPushServiceProcess()
	{
		int myPid = android.os.Process.myPid();
		int servicePid = AppPackageUtil.getServicePID(mContext, HJPushService.class.getName());
		if(myPid == servicePid)
		{
			return true;
		}
		return false;
	}
	
	public void test()
	{
		PushLog.inst().log(ELogLevel.INFO, "PushMgr.test");
		
		if (null != getRemoteService()) 
		{			
			try{
			    getRemoteService().test();
			}catch(RemoteException e){
				PushLog.inst().log(ELogLevel.WARN, "PushMgr.test failed: " + StringUtil.exception2String(e));												
			}
		}
	}
	
	private IPushSvc mRemoteService = null;
	private void setRemoteService(IPushSvc remoteSvc) {
		synchronized(mRemoteServiceLock)
		{
		    mRemoteService = remoteSvc;
		}
	}
	
	private IPushSvc getRemoteService()
	{
		IPushSvc remoteService = null;
		synchronized(mRemoteServiceLock)
		{
			remoteService = mRemoteService;
		}
		
		return remoteService;
	}
	
	private void resetRemoteService()
	{
		synchronized(mRemoteServiceLock)
		{
		    mRemoteService = null;
		}
	}
	
	private Context mContext = null;
	
	/**
	 * Set by onServiceConnected and cleared by reset and doUnbindRemoteService; handleService
	 * checks it together with the proxy.
	 */
	private boolean mbConnected = false;

	/**
	 * Stored as given, without the 40-byte conversion init applies.
	 */
	public void setRegisterTicket(byte[] ticket) {
		mRegisterTicket = ticket;
	}

	public void setNotificationLogoPath(String logoPath) {
		mNotificationLogoPath = logoPath;
	}
	
	/**
	 * Package and class name of the activity sent with authentication for notifications.
	 */
	public void setActivity(String packageName, String className) {
		mNotificationStartActivityPkgName = packageName;
		mNotificationStartActivityClassName = className;
	}
	
	
	/**
	 * 判断是否在hjpush服务或ServiceWatcher的进程内
	 * @param context
	 */
	public static boolean inServiceProcess(Context context)
	{
		boolean ret = false;
		if (AppPackageUtil.inServiceProcess(context, HJPushService.class.getName()))
		{
			ret = true;
		}
		else if (AppPackageUtil.inServiceProcess(context, ServiceWatcher.class.getName()))
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 设置测试状态
	 */
	public void setTestFlag()
	{
		CommonHelper.setTestFlag();
	}
	
	/**
	 * 获取token
	 * @return
	 */
	public String getToken()
	{
		// Returns null when there is no proxy or the remote call fails.
		PushLog.inst().log(ELogLevel.INFO, "PushService.getToken");
		String token = null;
		
		if(mRemoteService != null)
		{
	        try{
	            token = mRemoteService.getToken();
			}catch(RemoteException e)
			{
		        PushLog.inst().log(ELogLevel.WARN, "PushService.getToken "+e.toString());									
			}
		}
		else
		{
			PushLog.inst().log(ELogLevel.WARN, "PushService.getToken return null");												
		}
		return token;
	}

	public void addAppReceiver(ComponentName receiverComponentName)
	{
        PushLog.inst().log(ELogLevel.INFO, "PushService.addAppReceiver enter");
		
		// Null names are ignored; duplicates are not filtered, so adding the same receiver twice
		// sends it twice.
		if(mAppReceiverList != null && receiverComponentName != null)
		{
            PushLog.inst().log(ELogLevel.INFO, "PushService.addAppReceiver add " + receiverComponentName.toString());
			mAppReceiverList.add(receiverComponentName);
		}
	}
}
