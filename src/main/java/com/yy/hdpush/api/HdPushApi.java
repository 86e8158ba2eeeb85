/*
 * Acts as the process-wide entry point of the push SDK. One eagerly created instance holds the
 * application context, app key, from and version values, plus the callbacks the app registers.
 * init must run first: it stores its inputs, starts the push manager and the statistics tool, and
 * sets the static flags, after which stopPush and resumePush toggle the push service. The
 * package-private report methods, called from the receiver, add act, appkey, from and ver to a
 * content map and hand it to the statistics tool.
 */
package com.yy.hdpush.api;

import android.content.Context;

import com.yy.hdpush.inner.AbstractConfig;
import com.yy.hdpush.inner.BaseStatisContent;
import com.yy.hdpush.inner.GeneralProxy;
import com.yy.hdpush.inner.GeneralStatisTool;
import com.yy.hdpush.inner.util.Util;
import com.yy.hdpush.inner.util.log.L;
import com.yy.hdpush.inner.util.log.PrstLog;
import com.yy.hdpush.pref.HdPushConfig;
import com.yy.pushsvc.PushMgr;

public class HdPushApi {

	private static HdPushApi mApi = new HdPushApi();
	/**
	 * Set only by an init that reaches its end; once true, later init calls just log a warning and
	 * return.
	 */
	private static boolean mIsInit = false;
	/**
	 * Tracks whether the push service is running; stopPush clears it and resumePush sets it again.
	 */
	private static boolean mIsStarted = false;
	//-----------------member field-----------
	private Context mContext;
	private String mFrom;
	private String mVer;
	private String mAppkey;
	private ICustomMessageHandler mCustomMessageHandler = null;
	private NotificationClickHandler mNotificationClickHandler = null;
	private INotificationBuilder mNotificationBuilder = null;
	private ITokenListener mTokenListener = null;
	
	//-----------------plugin--beg--------------
	private GeneralStatisTool mGeneralStatisTool;
	//-----------------plugin--end--------------
	
	private HdPushApi() {

	}

	public static HdPushApi instance() {
		return mApi;
	}
	
	public void setLogOn(boolean on) {
		L.setLogOn(on);
	}

	/**
	 * 初始化，只生效一次。
	 */
	public void init(Context context, String appkey, String from, String ver) {
		try {
			AbstractConfig config = HdPushConfig.getConfig(appkey);
			if (mIsInit) {
				L.warnOn(HdPushApi.class, "init once only!");
				return;
			}
			// A null context keeps any existing mContext; otherwise only the application context
			// is stored.
			this.mContext = context == null ? mContext : context.getApplicationContext();
			mAppkey = appkey;
			mFrom = from;
			mVer = ver;
			// Runs after mContext and mVer are assigned, because it fills an empty version from
			// the installed version name.
			initData();
			//初始化日志
			PrstLog.init(getContext());
			//初始化插件
			if (mContext == null || Util.empty(mAppkey)) {
				L.errorOn(this, "hdpush init incorrect! Input context is null || Appkey is null");
	            PrstLog.log(this, "hdpush init incorrect! Input context is null || Appkey is null");
				return;
			}
			mGeneralStatisTool = GeneralProxy.getGeneralStatisInstance(getContext(), config);
			PushMgr.getInstace().init(mContext);
			L.infoOn(this, "hdpush init finish! Context:%s; appkey:%s; from:%s; ver:%s; sdkver:%s",
					mContext, mAppkey, mFrom+"", mVer, config.getSdkVer());
			PrstLog.log(this, "hdpush init finish! Context:%s; appkey:%s; from:%s; ver:%s; sdkver:%s",
				mContext, mAppkey, mFrom+"", mVer, config.getSdkVer());
			// Both flags are set only after every step above has succeeded; an exception skips
			// them and is logged.
			mIsInit = true;
			mIsStarted = true;
		} catch (Exception e) {
			L.errorOn(HdPushApi.class, "hdpush init exception:%s", e);
		}
	}

	private void initData() {
		if (mContext != null) {
			mContext = mContext.getApplicationContext();
			
			if (Util.empty(mVer)) {
				mVer = Util.getVersionName(mContext);
			}
		}
	}

	public void stopPush() {
		try {
			// Calling stop before a successful init, or twice in a row, only logs a warning.
			if (!mIsStarted) {
				L.warnOn(HdPushApi.class, "hdpush is not init or start ?");
				return;
			}
			
			PushMgr.getInstace().stopPush();
			mIsStarted = false;
			L.infoOn(HdPushApi.class, "stop Push!");
		} catch (Exception e) {
			L.errorOn(HdPushApi.class, "stop Push exception:%s", e);
		}
	}

	public void resumePush() {
		try {
			if (mIsStarted) {
				L.warnOn(HdPushApi.class, "hdpush is started .");
				return;
			}
			// Resuming re-runs the push manager's init with the stored context.
			PushMgr.getInstace().init(getContext());
			mIsStarted = true;
			L.infoOn(HdPushApi.class, "resume Push!");
		} catch (Exception e) {
			L.errorOn(HdPushApi.class, "resume Push exception:%s", e);
		}
	}

	/**
	 * 获取本地缓存的push token。
	 */
	public String getPushToken() {
		// Returns null until the receiver has saved a token.
		return DefaultPrefManager.getToken(getContext());
	}

    /**
     * 获取当前的上下文
     */
	public Context getContext() {
		return this.mContext;
	}

	public String getAppkey() {
		return this.mAppkey;
	}

	/**
	 * 设置通知栏点击处理。未设置时使用默认的NotificationClickHandler。
	 * 
	 * @param notifyClickHandler
	 */
	public void setNotificationClickHandler(NotificationClickHandler notifyClickHandler) {
		this.mNotificationClickHandler = notifyClickHandler;
	}

	public NotificationClickHandler getNotificationClickHandler() {
		// Creates the default handler on first read, so this getter never returns null, even after
		// the setter was given null.
		if (mNotificationClickHandler == null) {
			mNotificationClickHandler = new NotificationClickHandler();
		}

		return mNotificationClickHandler;
	}

	/**
	 * 设置自定义消息处理接口。
	 * 
	 * @param customMessageHandler
	 */
	public void setCustomMessageHandler(ICustomMessageHandler customMessageHandler) {
		this.mCustomMessageHandler = customMessageHandler;
	}

	public ICustomMessageHandler getCustomMessageHandler() {
		// May return null; the receiver checks before calling it.
		return mCustomMessageHandler;
	}

	/**
	 * 设置自定义通知公共样式。
	 * 
	 * @param notificationBuilder
	 */
	public void setNotificationBuilder(INotificationBuilder notificationBuilder) {
		this.mNotificationBuilder = notificationBuilder;
	}

	public INotificationBuilder getNotificationBuilder() {
		return this.mNotificationBuilder;
	}
	
	public ITokenListener getTokenListener() {
		return mTokenListener;
	}

	public void setTokenListener(ITokenListener tokenListener) {
		this.mTokenListener = tokenListener;
	}
	
	/**
	 * Returns false without reporting when the context is unset, act is empty or content is judged
	 * empty. Otherwise it adds the four common keys and returns true, whatever reportCustom does.
	 */
	private boolean reportStatisticContent(String act, BaseStatisContent content, boolean needAppInfo, boolean saveToLocal) {
		boolean result = true;
        if (mContext == null || Util.empty(act) || Util.empty(new BaseStatisContent[]{content})) {
            result = false;
            L.error(HdPushApi.class, "Input error! context is null || act is null || content is null ");
            return result;
        }
        
        content.put("act", act);
        content.put("appkey", mAppkey);
        content.put("from", mFrom);
        content.put("ver", mVer);

		mGeneralStatisTool.reportCustom(mContext, act, content, needAppInfo, saveToLocal, false);
		return result;
	}
	
	void reportPushToken(String token) {
		BaseStatisContent content = new BaseStatisContent();
		content.put("pushtoken", token);
		// Token reports are the only ones here sent with saveToLocal set to true.
		reportStatisticContent("mbsdkpush", content, true, true);
	}
	
	void reportPushReceive(String msgid) {
		BaseStatisContent content = new BaseStatisContent();
		// type tells the three mptrack events apart (1 receive, 2 click, 3 ignore), and each one
		// carries the cached token.
		content.put("type", 1);
		content.put("msgid", msgid);
		content.put("token", DefaultPrefManager.getToken(getContext()));
		reportStatisticContent("mptrack", content, true, false);
	}
	
	void reportPushClick(String msgid) {
		BaseStatisContent content = new BaseStatisContent();
		content.put("type", 2);
		content.put("msgid", msgid);
		content.put("token", DefaultPrefManager.getToken(getContext()));
		reportStatisticContent("mptrack", content, true, false);
	}
	
	void reportPushIgnore(String msgid) {
		BaseStatisContent content = new BaseStatisContent();
		content.put("type", 3);
		content.put("msgid", msgid);
		content.put("token", DefaultPrefManager.getToken(getContext()));
		reportStatisticContent("mptrack", content, true, false);
	}
	
}
