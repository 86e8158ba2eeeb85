/*
 * Holds the shared string keys and action names that the push service, the apps and the watcher
 * use to address each other. It also has helpers that build a per-app action by appending a
 * numeric ID to a fixed prefix, and parsers that read that ID back. Builders and parsers work in
 * pairs with the same prefix: getPushServiceAction(3) parses back to 3 through getAppIDFromAction
 * with getPushServiceActionPrefix(). The version parts and the test flag are process-wide static
 * state.
 */
package com.yy.pushsvc;

public class CommonHelper {
	
	private static int mMainVer = 214; // 大版本
	
	private static int mSubVer = 0; // 小版本
	
	private static int mSubVer2 = 1; // 补丁号
	
	private static boolean mTestFlag = false;// 测试标志
	
	/**
	 * With 214, 0 and 1 the result is 214000001. Comparing these ints orders versions correctly
	 * only while the sub and patch parts stay below 1000, and the main part must stay below 2147
	 * to keep the product inside int range.
	 */
	public static int getVersion() {
		// 版本号xx.yy.zz 组合为 xx*1000*1000 + yy*1000 + zz
		return mSubVer2 + mSubVer * 1000 + mMainVer * 1000 * 1000;
	}
	
	/**
	 * Every prefix below ends with a dot and begins with "com.yy.pushsrv.", which is also the
	 * whole of pushAppKeyPrefix; this matters for getAppIDFromAppKeyString.
	 */
	private static final String pushServiceActionPrefix = "com.yy.pushsrv.HJPushService.";
	//认证app的动态receiver action固定前缀。后面拼接appkey
	private static final String appDynamicActionPrefix = "com.yy.pushsrv.appdynamic.";
	// 认证app对应的appkey字符串的固定前缀。后面拼接appid；
	private static final String pushAppKeyPrefix = "com.yy.pushsrv.";
	// 守护进程的动态Receiver的固定前缀。后面拼接appkey。
	private static final String watcherDynamicActionPrefix = "com.yy.pushsrv.WatcherDynamicReceiver.";
	// 守护进程的静态receiver的固定前缀，后面拼接watcherkey。
	private static final String watcherStaticActionPrefix = "com.yy.pushsrv.WatcherStaticReceiver.";
	// JNI守护进程名字
	private static final String JNIWatcherProcName = "JNIWatcher";

	/**
	 * sendBroadcastToAppSavely stores the message type under this extra key.
	 */
	public static final String PUSH_MSG_TYPE = "PushMessageType";
	public static final String PUSH_CUSTOM_MSG = "PushCustomMessage";

	/**
	 * These values are the same strings as IntentType.START_WATCHER and IntentType.STOP_WATCHER,
	 * so an equals check between either pair succeeds.
	 */
	public static final String PUSH_2_WATCHER_START_WATCHER = "StartWatcher";
	public static final String PUSH_2_WATCHER_STOP_WATCHER = "StopWatcher";

	public static String getJNIWatcherName()
	{
		return JNIWatcherProcName;
	}
	
	/**
	 * Builds the key as the prefix plus the decimal ID, so 42 gives "com.yy.pushsrv.42";
	 * getAppIDFromAppKeyString reverses this.
	 */
	public static String getAppKeyStringByAppID(int appID) {
		String appKeyString = pushAppKeyPrefix + String.valueOf(appID);
		return appKeyString;
	}
	
	/**
	 * Appends the given ID to the watcher static prefix; getAppIDFromWatcherStaticAction reverses
	 * this.
	 */
	public static String getWatcherStaticAction(int appID) {
		String actionString =  watcherStaticActionPrefix + String.valueOf(appID);
		return actionString;
	}
	
	public static String getWatcherDynamicAction(int appID) {
		String actionString = watcherDynamicActionPrefix + String.valueOf(appID);
		return actionString;
	}
	
	public static String getAppKeyStringPrefix()
	{
		return pushAppKeyPrefix;
	}
	
	public static String getWatcherStaticActionPrefix()
	{
		return watcherStaticActionPrefix;
	}
	
	public static String getWatcherDynamicActionPrefix()
	{
		return watcherDynamicActionPrefix;
	}
	
	/**
	 * Unlike the watcher actions above, this action carries no ID and is not built from any
	 * prefix, so the ID parsers cannot read it.
	 */
	public static String getWatcherDynamicNormalAction()
	{
		return "com.yy.hj.svcwatcher.action";
	}
	
	public static String getPushServiceActionPrefix()
	{
		return pushServiceActionPrefix;
	}
	
	/**
	 * String concatenation appends the ID, so 3 gives "com.yy.pushsrv.HJPushService.3".
	 */
	public static String getPushServiceAction(int appID)
	{
		return pushServiceActionPrefix + appID;
	}
	
	public static String getAppDynamicActionPrefix()
	{
		return appDynamicActionPrefix;
	}
	
	public static String getAppDynamicAction(int appID)
	{
		return appDynamicActionPrefix + appID;
	}
	
	/**
	 * Returns -1 when the string lacks the app key prefix; otherwise it parses the rest as an int,
	 * so "com.yy.pushsrv.42" gives 42. Every other action prefix in this class also begins with
	 * "com.yy.pushsrv.", so passing one of those actions gets past the prefix check, and
	 * Integer.valueOf then throws NumberFormatException on the remaining text. Any non-numeric or
	 * out-of-range suffix throws the same exception, and a null argument throws
	 * NullPointerException.
	 */
	public static int getAppIDFromAppKeyString(String appKeyString) {
		
		int appID = -1;
		
		if(appKeyString.startsWith(pushAppKeyPrefix))
		{
			String appIDString = appKeyString.substring(pushAppKeyPrefix.length());
			appID = Integer.valueOf(appIDString);
		}
		
		return appID;
	}
	
	/**
	 * This is the general form of the parsers below. It returns -1 when action does not start with
	 * actionPrefix, and otherwise the suffix as an int: "com.yy.pushsrv.appdynamic.5" with
	 * getAppDynamicActionPrefix() gives 5. Both arguments must be non-null and the suffix must be
	 * a plain integer, or an exception is thrown.
	 */
	public static int getAppIDFromAction(String action, String actionPrefix)
	{
		int appID = -1;
		if(action.startsWith(actionPrefix))
		{
			String appIDString = action.substring(actionPrefix.length());
			appID = Integer.valueOf(appIDString);
		}
		
		return appID;
	}
	
	/**
	 * Reverses getWatcherStaticAction with the same -1 and exception rules as getAppIDFromAction;
	 * watcherID holds the number the builder received as appID.
	 */
	public static int getAppIDFromWatcherStaticAction(String action) {
		
		int watcherID = -1;
		
		if(action.startsWith(watcherStaticActionPrefix))
		{
			String watcherIDString = action.substring(watcherStaticActionPrefix.length());
			watcherID = Integer.valueOf(watcherIDString);
		}
		
		return watcherID;
	}
	
	/**
	 * Reverses getWatcherDynamicAction with the same rules.
	 */
	public static int getAppIDFromWatcherDynamicAction(String action) {
		
		int watcherID = -1;
		
		if(action.startsWith(watcherDynamicActionPrefix))
		{
			String watcherIDString = action.substring(watcherDynamicActionPrefix.length());
			watcherID = Integer.valueOf(watcherIDString);
		}
		
		return watcherID;
	}
	
	public static String getBroadcastFilterStr() {
		return "com.yy.pushsrv.PUSH_MSG.BROADCAST_MSG";
	}
	
	public static String getAppIdentication()
	{
		return "Application";
	}
	
	public static String getAlarmFilterStr()
	{
		return "com.yy.pushsrv.PUSH_ALARM";
	}
	
	public static String getAlarmManagerIdentication()
	{
		return "AlarmManager";
	}
	
	public static String getWatcherIdentication()
	{
		return "Watcher";
	}
	
	public static String getServiceIdentication()
	{
		return "Service";
	}
	
	public static String getPushIdentification()
	{
		return "HJPushService";
	}
	
	public static String getJNILogName()
	{
		return "push_jni_log";
	}
	
	/**
	 * This switch only turns on: the shown code never clears mTestFlag, so once set it stays true
	 * for the rest of the process.
	 */
	public static void setTestFlag()
	{
		mTestFlag = true;
	}
	
	public static boolean getTestFlag()
	{
		return mTestFlag;
	}

    //////////////////////////////////////////////////////////////////////////
    // remote service 中传递带KEY
    public static final String YY_PUSH_KEY_APPID = "AppID";
    public static final String YY_PUSH_KEY_DEVICE_ID = "DeviceID";
    public static final String YY_PUSH_KEY_TICKET = "AppTicket";
    public static final String YY_PUSH_IDENTITY = "PushIdentity";
    public static final String YY_PUSH_STARTER_IDENTIFICATION = "StarterIdenfication";
    public static final String YY_PUSH_REGISTER_TOKEN = "RegisterToken";
    public static final String YY_PUSH_KEY_REG_PUSH_APP_RES = "RegPushAppRes";
    public static final String YY_PUSH_KEY_UNREG_PUSH_APP_RES = "UnregPushAppRes";
    public static final String YY_PUSH_LOCAL_BROADCAST = "PushLocalBroadcast";
    public static final String YY_WATCHER_LOCAL_BROADCAST = "WatcherLocalBroadcast";
    public static final String YY_PUSH_NETWORK_ACCESS = "NetworkAccess";
    public static final String YY_PUSH_APP_RECEIVER_LIST = "AppReceiverList";
    public static final String YY_PUSH_KEY_LOG_DIR = "PushLogDir";
    public static final String YY_PUSH_APP_PACKAGE_NAME = "AppPackageName";
    public static final String YY_PUSH_APP_MGR = "com.yy.pushsvc.PushAppManager";
    public static final String YY_PUSH_APP_VERSION = "AppVersion";
    public static final String YY_PUSH_WHY_TO_START_WATCHER = "WhyToStartWatcher";
    public static final String YY_PUSH_OLD_SERVICE_PACKAGE_NAME = "OldServicePackageName";
    public static final String YY_PUSH_NEW_SERVICE_PACKAGE_NAME = "NewServicePackageName";
    public static final String YY_PUSH_JNI_WATCHER_PID = "JNIWatcherPid";
    public static final String YY_PUSH_JNI_WATCHER_NAME = "JNIWatcherName";
    public static final String YY_PUSH_JNI_WATCHER_RESTART_TIMELAG = "JNIWatcherRestartTimelag";
    public static final String YY_PUSH_JNI_WATCHER_RESTART_DELAY = "JNIWatcherRestartDelay";
    public static final String YY_PUSH_WATCHER_PACKAGE_NAME = "WatcherPackageName";
    public static final String YY_PUSH_START_WATCHER_TO_GET_NET_ACCESS = "StartWatcherToGetNetAccess";
    public static final String YY_PUSH_START_WATCHER_NORMALLY = "StartWatcherNormally";
    public static final String YY_PUSH_KEY_SVC_PKG_NAME = "PushServicePkgName";
    
    // 全局静态变量
    public static final String YY_PUSH_MY_LOCAL_SERVICE = "MyLocalService";
    public static final String YY_PUSH_MY_REMOTE_SERVICE = "RemoteService";
    public static final String YY_PUSH_INTENT_TYPE = "IntentType";
    
    // 一些常见的变量名，主要用于发送广播的Bundle中
    public static final String YY_PUSH_KEY_TOKEN = "token";
    /**
     * Keys in this group mix lower-case and capitalised text, and Bundle lookups are
     * case-sensitive, so code should always go through these constants rather than retype the
     * values.
     */
    public static final String YY_PUSH_KEY_PAYLOAD = "payload";
    public static final String YY_PUSH_KEY_ACCOUNT = "account";
    public static final String YY_PUSH_KEY_UID = "uid";
    public static final String YY_PUSH_KEY_MAC = "Mac";
    public static final String YY_PUSH_KEY_MSGID = "MsgID";
    public static final String YY_PUSH_TEST_FLAG = "TestFlag";				// 通过intent传递，表示是否是测试消息
    public static final String YY_PUSH_TEST_NOTIFICATION_PAYLOAD = "NotificationPayload";
    /**
     * sendBroadcastToAppSavely stores the target app's receiver list under this extra key, and
     * only when that list is non-empty.
     */
    public static final String YY_PUSH_KEY_APP_RECEIVERS = "AppReceivers";
	
    // 其他推送使用到的define
    public static final String PUSH_BROADCAST_TYPE = "PushBroadcastType";
    public static final String PUSH_BROADCAST_ON_APP_MSG_RECEIVED = "AppMsgReceived";
    public static final String PUSH_BROADCAST_CLICKED_NOTIFICATION_MSG_ID = "ClickedNotificationMsgID";
    public static final String YY_PUSH_AUTHENTICATION_RES = "AuthenticationRes";
    
    //////////////////////////////////////////////////////////////////////////
    // 通知栏点击相关参数
    public static final String PUSH_NOTIFICAION_ARG_PUSH_SVC_PKG_NAME = "PushNotificationArgPushSvcPkgName";
    
    public static final String PUSH_NOTIFICAION_ARG_ACTIVITY = "PushNotificationArgActivity";	// 点击通知要启动的Activity
    public static final String PUSH_NOTIFICAION_ARG_TEXT = "PushNotificationArgText";			// 通知内容
    public static final String PUSH_NOTIFICAION_ARG_URL = "PushNotificationArgURL";				// 通知上附带的URL
    public static final String PUSH_NOTIFICAION_ARG_MSG_ID = "PushNotificationArgMsgID";		// 推送消息ID
    public static final String PUSH_NOTIFICAION_ARG_PAYLOAD = "PushNotificationArgPayload";		// 推送透传消息内容
    public static final String PUSH_NOTIFICAION_ARG_APP_KEY = "PushNotificationArgAppKey";		// 调用SDK推送消息的Appkey（ID）
    public static final String PUSH_NOTIFICAION_ARG_PKGNAME = "PushNotificationArgPkgName";		// 接收推送消息的包名
    public static final String PUSH_NOTIFICAION_ARG_TITLE = "PushNotificationArgTitle";
    public static final String PUSH_NOTIFICAION_ARG_TICKER = "PushNotificationArgTicker";
    public static final String PUSH_NOTIFICAION_ARG_EXTRA_INTENT = "PushNotificationEArgxtraIntent";// 推送消息的附加Intent
    
    //默认什么也不做
    public static final String PUSH_NOTIFICAION_CMD_ONLY = "PushNotificationCmdOnly";
    //打开某个指定的url，或者启动某个指定的页面
    public static final String PUSH_NOTIFICAION_CMD_OPEN_URL = "PushNotificationCmdOpenURL";
    public static final String PUSH_NOTIFICAION_CMD_START_ACTIVITY = "PushNotificationCmdStartActivity";
    
    // 打开指定的app
    public static final String PUSH_NOTIFICAION_CMD_START_APP = "PushNotificationCmdStartApp";
    
    //////////////////////////////////////////////////////////////////////////////
    
    //消息点击后真正要启动的Intent
    public static final String PUSH_NOTIFICAION_REAL_INTENT = "PushNotificationRealIntent";
    //被点击的消息的类型
    public static final String PUSH_NOTIFICAION_CMD_TYPE = "PushNotificationCmdType";
    
    /**
     * START_WATCHER, STOP_WATCHER and CLICKED_NOTIFICATION_MSG_ID share their text with constants
     * in the outer class, so checks written with either set of constants agree.
     */
    public static class IntentType {
    	//启动守护进程
    	public static final String START_WATCHER = "StartWatcher";
    	//停止守护进程
    	public static final String STOP_WATCHER = "StopWatcher";
    	//开始使用新服务
    	public static final String START_NEW_PUSH_SERVICE = "StartNewPushService";
    	//新服务已经启动
    	public static final String NEW_PUSH_SERVICE_STARTED = "NewPushServiceStarted";
    	// 重连远程服务
    	public static final String REBIND_REMOTE_SERVICE = "RebindRemoteService";
    	// 获取网络
    	public static final String GET_NETWORK_ACCESS = "GetNetworkAccess";
    	// 获取网络结果的回复键
    	public static final String GET_NETWORK_ACCESS_RES = "GetNetworkAccessRes";
    	
    	// 被点击的消息ID
    	public static final String CLICKED_NOTIFICATION_MSG_ID = "ClickedNotificationMsgID";
    }
}
