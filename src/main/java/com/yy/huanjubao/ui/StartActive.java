/*
 * Splash screen that initialises push, then either goes straight to a main screen when a static
 * login user already exists or runs the version check and tries to restore a session. After the
 * version-check callback and a delay of SPLASH_DISPLAY_LENGHT milliseconds it reads the stored YY
 * uid and auto-login setting; with no uid or auto-login off it opens the login screen, otherwise
 * it does a UDB shortcut login and then logs into the service on a worker thread. goToEYJB, set by
 * tapping the auto-login area, picks EyjbMainActivity over MainActivity and is passed to the login
 * screen.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.hdpush.api.HdPushApi;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.api.LoginApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.component.CheckVersionCallBack;
import com.yy.huanjubao.component.CheckVersionComponent;
import com.yy.huanjubao.component.HJBNotificationBuilder;
import com.yy.huanjubao.db.CurrentLoginDao;
import com.yy.huanjubao.db.UserConfigDao;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 * 技术中心电商频道 - 欢聚宝；应用包名：com.yy.huanjubao
 */
public class StartActive extends Activity {

	/**
	 * Delay in milliseconds between the version-check callback and the stored-login lookup.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * Set to this activity in onCreate; used as the context for the version check, the DAO and the
	 * worker thread, and finished in jumpToMain.
	 */
	private Activity startActivety;
	private TextView tvAutoLogin;
	/**
	 * 委托，版本检查
	 */
	CheckVersionComponent checkVersionComponent;
	private UserConfigDao userConfigDao;
	private View rlAutologin;

	/**
	 * Only a tap on rlAutologin sets it; it is read at navigation time, so a tap during the splash
	 * delay still changes the destination.
	 */
	private boolean goToEYJB = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push setup runs before setContentView on every launch, including the already-logged-in
		// path.
		init();
		setContentView(R.layout.a_start_active);
		tvAutoLogin = (TextView) findViewById(R.id.tvAutoLogin);
		rlAutologin = findViewById(R.id.rlAutologin);
		StartActive.this.startActivety = StartActive.this;
		userConfigDao = new UserConfigDao(this);
		rlAutologin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToEYJB = true;
			}
		});
		// A non-null static LoginActivity.loginUser skips the version check and auto-login
		// entirely.
		if (LoginActivity.loginUser != null) {
			jumpToMain();
		} else {
			firstOpen();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 设置欢聚宝AppKey
		String appKey = "YOUR_HDPUSH_APP_KEY";
		// 设置欢聚宝通知来源
		String from = "http://pay.example";
		// 设置欢聚宝版本
		String ver = "1.1.10";
		// 欢聚宝Push初始化
		HdPushApi.instance().init(this, appKey, from, ver);
		// 欢聚宝自定义Notification
		HdPushApi.instance().setNotificationBuilder(new HJBNotificationBuilder());
	}

	/**
	 * 跳转欢聚宝首页
	 */
	private void jumpToMain() {
		Intent i = null;
		if (!goToEYJB) {
			i = new Intent(StartActive.this, MainActivity.class);
		}else{
			i = new Intent(StartActive.this, EyjbMainActivity.class);
		}
		// Needs LoginActivity.loginUser to be non-null, since its account id is read for the
		// extra.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable("loginUser", LoginActivity.loginUser);
		i.putExtra("accountId", LoginActivity.loginUser.getAccountId());
		i.putExtras(bundle);
		startActivity(i);
		startActivety.finish();
	}

	/**
	 * 跳转欢聚宝登陆页
	 * 
	 * @param visionLevl
	 *            版本检查需要传递到欢聚宝首页的检查结果
	 */
	private void jumpToLogin(String visionLevl) {
		// visionLevl and goToEYJB travel as extras so the login screen receives the version result
		// and the destination choice.
		Intent mainIntent = new Intent(StartActive.this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("visionLevl", visionLevl);
		bundle.putBoolean("goToEYJB", goToEYJB);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
		StartActive.this.finish();
	}

	/**
	 * 欢聚宝应用首次启动
	 */
	private void firstOpen() {
		checkVersionComponent = new CheckVersionComponent(startActivety);
		checkVersionComponent.doNewVersionUpdate(false, new CheckVersionCallBack() {

			@Override
			public void callBack(final String visionLevl) {
				// The delay is counted from the version-check callback, not from onCreate.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tvAutoLogin.setText("版本检查成功...");
						// 通过CurrentLoginDao获取本地登陆yyuid
						CurrentLoginDao currentLoginDao = new CurrentLoginDao(startActivety);
						String yyUid = currentLoginDao.getCurrentLoginYYUid();
						String autoLoginConfig = userConfigDao.getAutoLoginConfig(yyUid);
						// Three outcomes: a blank uid goes to login; a uid with auto-login exactly
						// "true" tries a shortcut login; a uid with any other setting, including
						// none, goes to login.
						if (HJBStringUtils.isBlank(yyUid)) {
							// 本地没有登陆信息，发起用户登陆
							jumpToLogin(visionLevl);
						} else if ("true".equals(autoLoginConfig)) {
							// 本地有登陆信息，且用户配置为自动登陆，本地有登陆信息且自动登陆的前提下跳转首页
							tvAutoLogin.setText("登录中...");
							OpenUdbSdk.INSTANCE.ShortcutLogin(Long.parseLong(yyUid), new OnResultListener() {
								@Override
								public void onResult(IUdbResult iUdbResult) {
									// The result is cast to LoginAck2, whose yyuid and passport
									// feed the service login.
									LoginAck2 loginInfo = (LoginAck2) iUdbResult;
									loginOnHJB(loginInfo, visionLevl);
								}
								@Override
								public void onFail(String failMsg) {
									// YY账号登陆失败，跳转到欢聚宝登陆页面
									jumpToLogin(visionLevl);
								}
							});
						} else {
							// 本地有登陆信息，但自动登录关闭
							jumpToLogin(visionLevl);
						}
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		});

	}

	/**
	 * Runs the service login on a worker thread with the UDB uid and passport. A returned account
	 * id of 10000 sends the user to the login screen; any other id builds a new static LoginUser,
	 * reports an event, fills in YY number, uid and passport, then opens the main screen.
	 */
	private void loginOnHJB(final LoginAck2 loginInfo, final String visionLevl) {
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				LoginApi api = new LoginApi(loginInfo.yyuid, loginInfo.loginData.passport);
				ResponseResult responseResult = api.login();
				// 10000 为系统用户，表示登陆失败
				if (Integer.parseInt(responseResult.getLoginAccountId()) != 10000) {
					LoginActivity.loginUser = new LoginUser();
					LoginActivity.loginUser.setAccountId(responseResult.getLoginAccountId());
					HiidoSDK.instance().reportTimesEvent(Long.parseLong(LoginActivity.loginUser.getAccountId()), "10002", "功能统计");
					LoginActivity.loginUser.setYyNo(String.valueOf(loginInfo.loginData.yyid));
					LoginActivity.loginUser.setYyUid(String.valueOf(loginInfo.yyuid));
					LoginActivity.loginUser.setYyPassport(loginInfo.loginData.passport);
					jumpToMain();
				} else {
					// 跳转到欢聚宝登陆界面
					jumpToLogin(visionLevl);
				}
			}
		}, startActivety);
	}

	/**
	 * Accessors for the main-screen choice made by tapping the auto-login area.
	 */
	public boolean isGoToEYJB() {
		return goToEYJB;
	}

	public void setGoToEYJB(boolean goToEYJB) {
		this.goToEYJB = goToEYJB;
	}

}
