/*
 * Settings screen that reads the account id and mobile from the launching intent, takes the
 * logged-in user from the application object, and routes every row's click through one listener.
 * On creation a background task asks the server whether the account has a payment password and
 * reveals either the set-password row or the change-password row, never both. Row clicks forward
 * accountId, mobile and the serialized user to the matching screen and report a usage event.
 * Logout clears preferences, the in-memory user, the stored current login and the UDB account,
 * then opens the start screen.
 */
package com.yy.huanjubao.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.db.CurrentLoginDao;
import com.yy.huanjubao.entrance.ui.AppStartActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.user.ui.AddressActivity;
import com.yy.huanjubao.user.ui.ChangePhoneActivity;
import com.yy.huanjubao.user.ui.ChangePwdActivity;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

import java.util.Map;

/**
 * 设置首页
 */
public class SettingActivity extends Activity {

	/**
	 * Taken from the application in init, not from the intent; click handlers and the logout
	 * report parse its account id as a long.
	 */
	private LoginUser loginUser;
	/** 安全设置 */
	private View llSetPwd;
	/** 设置手机 */
	private View llSetPhone;
	/** 退出登录 */
	private View btnLogout;
	/** 返回按钮 */
	private ImageButton btnBack;
	private View llAddress;
	/** 更改支付密码 */
	private View llChangePwd;
	/** 账号锁定 */
	private View llAccountLock;

	/**
	 * Read from the "accountId" intent extra; used for the payment-password query and forwarded to
	 * every child screen.
	 */
	protected String accountId;
	private String mobile;
	/**
	 * Static, so another screen can register itself through setmActivity and be finished on
	 * logout; it is also the context passed to the password query and the login DAO.
	 */
	private static Activity mActivity;

	/**
	 * Stores the activity that logout will finish; until this is called mActivity stays null.
	 */
	public static void setmActivity(Activity mActivityP) {
		mActivity = mActivityP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting);
		init(getIntent());

		// Started after init, so llSetPwd and llChangePwd are already bound when onPostExecute
		// changes their visibility.
		new HasPwdTask().execute();
	}

	private void init(Intent intent) {
		accountId = intent.getStringExtra("accountId");
		// Read once; a later change to the application's user is not seen here until the screen is
		// recreated.
		loginUser = ((HuanJuBaoApp) getApplicationContext()).getLoginUser();
		mobile=intent.getStringExtra("mobile");
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		llSetPwd = findViewById(R.id.llSetPwd);
		llSetPhone = findViewById(R.id.llSetPhone);
		btnLogout = findViewById(R.id.btnLogout);
		llAccountLock = findViewById(R.id.llAccountLock);
		llAddress = findViewById(R.id.llAddress);
		llChangePwd = findViewById(R.id.llChangePwd);
		
		// One shared listener; ViewOnClickListener dispatches on the clicked view's id.
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();

		btnBack.setOnClickListener(viewOnClickListener);
		llSetPwd.setOnClickListener(viewOnClickListener);
		llSetPhone.setOnClickListener(viewOnClickListener);
		btnLogout.setOnClickListener(viewOnClickListener);
		llAccountLock.setOnClickListener(viewOnClickListener);
		llAddress.setOnClickListener(viewOnClickListener);
		llChangePwd.setOnClickListener(viewOnClickListener);
	}

	private void clearData() {
		Toast.makeText(this, "退出帐户", Toast.LENGTH_SHORT).show();
		Intent loginI = new Intent(this, AppStartActivity.class);
		// Preferences are wiped and the application user is replaced with a fresh LoginUser before
		// the start screen is launched.
		SharedPreferencesUtil.clean(this);
		((HuanJuBaoApp) getApplicationContext()).setLoginUser(new LoginUser());
		startActivity(loginI);
		// Finishes the screen registered via setmActivity, if any, so it does not stay on the back
		// stack.
		if (mActivity != null) {
			mActivity.finish();
		}
		CurrentLoginDao currentLoginDao = new CurrentLoginDao(mActivity);
		currentLoginDao.clearCurrentLoginUser();
		OpenUdbSdk.INSTANCE.clearDbAccount();
		// Uses the loginUser captured in init, so the event carries the account that just logged
		// out even though the application user was already reset.
		HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10010", "功能统计");
		finish();
	}

	/**
	 * 每个界面的OnResume方法调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// With no user the analytics session is tagged with the fixed id 10000 instead.
		if(loginUser!=null){
			HiidoSDK.instance().onResume(Long.parseLong(loginUser.getAccountId()), this);
		}else{
			HiidoSDK.instance().onResume(10000L, this);
		}
	}
	
	/**
	 * 页面的OnPause方法中调用
	 */
	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause(this,HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}
	

	/**
	 * doInBackground returns false only when the query succeeds with result code 0 and hasPayPwd
	 * is not "true" ignoring case; any non-zero result code yields true. Example: code 0 with
	 * hasPayPwd "TRUE" gives true; code 0 with the key absent gives false, because "true" never
	 * equals null.
	 */
	class HasPwdTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			ResponseResult res = UserApi.haspwd(mActivity, accountId);
			if (res.getResultCode() == 0) {
				Map<String, String> result = InterfaceUtils.getResponseResult(res.getJsonData());
				 if (!"true".equalsIgnoreCase(result.get("hasPayPwd"))){
					 return false;
				 }
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			 // false reveals the set-password row, true reveals the change-password row.
			 if(!res){
				 llSetPwd.setVisibility(View.VISIBLE);
			 }else{
				 llChangePwd.setVisibility(View.VISIBLE);
			 }
		}

	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.llSetPhone:
				// Each navigation case puts loginUser in a Bundle and adds it with putExtras next
				// to the string extras, so the target screen receives both.
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				Intent i = new Intent(SettingActivity.this, ChangePhoneActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtra("mobile", mobile);
				i.putExtras(bundle);
				startActivity(i);
				HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10007", "功能统计");
				break;
			case R.id.llSetPwd:
				i = new Intent();
				bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i = new Intent(SettingActivity.this, AddInfoActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtra("mobile", mobile);
				i.putExtras(bundle);
				startActivity(i);
				HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10008", "功能统计");
				break;
			// Reports the same event code as the set-password case.
			case R.id.llChangePwd:
				i = new Intent();
				bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i = new Intent(SettingActivity.this, ChangePwdActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtra("mobile", mobile);
				i.putExtras(bundle);
				startActivity(i);
				HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10008", "功能统计");
				break;
			case R.id.llAccountLock:
				bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i = new Intent(SettingActivity.this, AccountLockActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtras(bundle);
				startActivity(i);
				HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10009", "功能统计");
				break;
			// The address screen gets no mobile extra and no event is reported.
			case R.id.llAddress:
				bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i = new Intent(SettingActivity.this, AddressActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtras(bundle);
				startActivity(i);
				break;
			case R.id.btnLogout:
				clearData();
				break;

			default:
				break;
			}
		}

	}

}
