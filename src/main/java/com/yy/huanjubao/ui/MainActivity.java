/*
 * Hosts the three main tab fragments in a FragmentTabHost whose own tab widget is hidden, so a
 * RadioGroup of buttons drives the tab switches. onCreate reads accountId and loginUser from the
 * launching intent, builds the tabs, then binds PingService with the account id. A static
 * reference to the live instance lets killSelf finish it from a static context. The getters and
 * setters hold account and display state on the activity.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioGroup;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.service.PingService;
import com.yy.huanjubao.ui.fragment.HomeFragment;
import com.yy.huanjubao.ui.fragment.MyAccountFragment;
import com.yy.huanjubao.ui.fragment.TransactionHistoryFragment;
import com.yy.huanjubao.util.HJBStringUtils;

public class MainActivity extends BaseFragmentActivity {

	private static final String PAGE_ID = "mainPage";
	
	private FragmentTabHost mTabHost;
	private RadioGroup rgTabs;
	

	protected String accountId;
	private LoginUser loginUser;
	/**
	 * Set at the start of each onCreate, so it points at the most recently created instance.
	 */
	private static Activity mainActivity;
	private String mobile;
	
	private final static String TAG = MainActivity.class.getSimpleName();
	
	/** 交易记录显示的类型：默认为全部 */
	private String showTradeType = "ALL";


	ServiceConnection serviceConnection = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before the blank check below, because killSelf and the startActivity call both
		// go through this static field.
		mainActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		
		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");
		// With no account id this instance is finished and LoginActivity is started from it.
		// onCreate still runs to the end, including the service bind.
		if (HJBStringUtils.isBlank(accountId)) {
			killSelf();
			mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class));
		}
		loginUser = (LoginUser) intent.getSerializableExtra("loginUser");
		
		rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home"),
				HomeFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("MyAccount").setIndicator("MyAccount"),
				MyAccountFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("TransactionHistory").setIndicator(
				"TransactionHistory"), TransactionHistoryFragment.class, null);

		mTabHost.setCurrentTabByTag("Home");
		// The built-in tab strip is hidden; the tag strings used in addTab must match the ones in
		// the RadioGroup listener below.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		// rgTabs 选择的处理
		rgTabs.check(R.id.rbHome);
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				switch (checkId) {
				case R.id.rbHome:
					mTabHost.setCurrentTabByTag("Home");
					break;
				case R.id.rbMyAccount:
					mTabHost.setCurrentTabByTag("MyAccount");
					break;
				case R.id.rbTransactionHistory:
					mTabHost.setCurrentTabByTag("TransactionHistory");
					break;
				default:
					break;
				}
			}
		});
		
		// 绑定 PingService
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(
					ComponentName componentName , IBinder iBinder) {
				System.out.println( "onServiceConnected" );
			}

			@Override
			public void onServiceDisconnected(
					ComponentName componentName ) {
				System.out.println( "onServiceDisconnected" );
			}

		};
		
		// Must run after serviceConnection is assigned, because bindService is handed that field.
		startPing();
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}
	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	/**
	 * The null and isFinishing checks make repeat calls, or calls before any onCreate, do nothing.
	 */
	public static void killSelf() {
		if(mainActivity!=null && !mainActivity.isFinishing()){
			mainActivity.finish();
		}
	}

	public String getShowTradeType() {
		return showTradeType;
	}

	public void setShowTradeType(String showTradeType) {
		this.showTradeType = showTradeType;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Reports resume of PAGE_ID to HiidoSDK, paired with the onPause report below.
		HiidoSDK.instance().onResume( 10000L, PAGE_ID);

	}


	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause( PAGE_ID, HiidoSDK.PageActionReportOption.DO_NOT_REPORT_ON_FUTURE_RESUME );
	}

	private void startPing(){
		Intent serviceIntent = new Intent( this , PingService.class );
		serviceIntent.putExtra( "accountId",accountId );
		// BIND_AUTO_CREATE creates PingService if it is not running, and the service receives
		// accountId through this intent.
		bindService( serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE );
	}
	
	private void stopPing(){
		unbindService( serviceConnection );
	}
}
