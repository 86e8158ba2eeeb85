/*
 * Runs a two-stage password login. Credentials go first to OpenUdbSdk, and LoginResultListener
 * moves each asynchronous reply onto the UI thread. A successful SDK login is passed on a worker
 * thread to LoginApi, whose ResponseResult returns through handler as S_LOGIN_FINISH. Other result
 * codes lead to a picture-code dialog, a phone, hardware or SMS code prompt, or a toast, and every
 * retry feeds a new LoginResultListener, so the flow loops until it succeeds or stops.
 * mProgressDialog is shared by all stages: S_START_LOGIN shows it and the ending branches dismiss
 * it.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.widget.ZAlertDialog;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.api.LoadUserInfoTask;
import com.yy.huanjubao.user.api.LoginApi;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.NetworkUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.UiThreadExecutor;
import com.yy.huanjubao.ybrecharge.ui.ActivateActivity;

public class LoginActivity extends BaseFragmentActivity {
	private EditText etUserNum;// 用户名
	private EditText etUserPwd;// 密码

	private View btnLogin;
	private View ivClear;
	private View tvForgetPwd;
	private View tvRegister;
	private View vUserNumLine;
	private View vUserPwdLine;

	private Activity mActivity;

	/**
	 * Shared by the password, picture-code and token steps; loginWithSMSCode swaps in a new
	 * instance with different text, so any later S_START_LOGIN shows that replacement instead.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * SUCCESS, NEED_PICCODE_VERIFY and USER_BANNED are compared with LoginAck2.resCode, while the
	 * S_ values are handler message kinds, a separate numbering read only in handleMessage.
	 */
	private static final int SUCCESS = 0;

	/** 需要图形验证码 **/
	private static final int NEED_PICCODE_VERIFY = 1;
	/** 开始登录，显示进度框 **/
	private static final int S_START_LOGIN = 1;
	private static final int S_LOGIN_FINISH = 2;
	private static final int S_HIDE_SOFT_INPUT = 200;

	/** 用户已被封禁 **/
	private static final int USER_BANNED = 18;

	private final static String LOG_TAG = "LoginActivity";

	private Activity loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		mActivity = this;
		init();
	}

	/**
	 * Builds the shared progress dialog and wires the views; a saved passport is prefilled and
	 * focus jumps to the password field. Both underline colors are set by hand because the focus
	 * listeners are attached only afterwards, so these requestFocus calls never reach them.
	 */
	private void init() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在登录中..");
		mProgressDialog.setCancelable(true);

		etUserNum = (EditText) findViewById(R.id.etUserNum);
		etUserPwd = (EditText) findViewById(R.id.etUserPwd);

		this.btnLogin = findViewById(R.id.btnLogin);
		this.ivClear = findViewById(R.id.ivClear);
		this.tvForgetPwd = findViewById(R.id.tvForgetPwd);
		this.tvRegister = findViewById(R.id.tvRegister);
		this.vUserNumLine = findViewById(R.id.vUserNumLine);
		this.vUserPwdLine = findViewById(R.id.vUserPwdLine);

		btnLogin.setOnClickListener(new ViewOnClickListener());
		ivClear.setOnClickListener(new ViewOnClickListener());
		tvForgetPwd.setOnClickListener(new ViewOnClickListener());
		tvRegister.setOnClickListener(new ViewOnClickListener());

		this.loginActivity = this;
		if (!HJBStringUtils.isBlank(SharedPreferencesUtil.getYyPassport(loginActivity))) {
			etUserNum.setText(SharedPreferencesUtil.getYyPassport(loginActivity));
			etUserPwd.requestFocus();
			changeColor(vUserPwdLine, true);
			changeColor(vUserNumLine, false);
		} else {
			etUserNum.requestFocus();
		}
		etUserPwd.setFocusable(true);
		etUserPwd.setFocusableInTouchMode(true);
		etUserNum.setOnFocusChangeListener(new EditOnFocusChangeListener());
		etUserPwd.setOnFocusChangeListener(new EditOnFocusChangeListener());
	}

	/** 控制当前的editText 不同状态下的颜色 */
	private void changeColor(View v, boolean hasFocus) {
		// A focused field's underline gets the highlight color and an unfocused one the neutral
		// color; after init, EditOnFocusChangeListener keeps them in step.
		if (hasFocus) {
			v.setBackgroundColor(Color.parseColor("#f85645"));
		} else {
			v.setBackgroundColor(Color.parseColor("#cdcdc7"));
		}
	}

	/**
	 * Runs on the worker thread started by LoginResultListener, because LoginApi.login returns its
	 * result directly here. The server login gets the SDK's yyuid, passport and yyid plus the
	 * app's push token. The result goes to handler so all UI changes happen on the main thread.
	 */
	private void loginOnHJB(LoginAck2 loginInfo) {
		Message msg = new Message();
		ResponseResult responseResult = new LoginApi(loginInfo.yyuid, loginInfo.loginData.passport,
				mHuanJuBaoApp.getPushToken(), String.valueOf(loginInfo.loginData.yyid)).login(this);

		msg.what = S_LOGIN_FINISH;
		msg.obj = responseResult;
		handler.sendMessage(msg);
	}

	/**
	 * Called when the user confirms a picture code: it retries the password login with the current
	 * field contents plus picId and token. It shows the progress dialog again because the
	 * NEED_PICCODE_VERIFY branch had closed it.
	 */
	class LoginWithPicCodeListener implements PicTokenDialog.PicTokenComfirmListener {

		@Override
		public boolean onComfirmInput(String picId, String token) {
			String account = etUserNum.getText().toString();
			String password = etUserPwd.getText().toString();
			handler.sendEmptyMessage(S_START_LOGIN);
			OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, picId, token, null, new LoginResultListener());
			return true;
		}

	}

	class LoginResultListener implements OnResultListener {

		@Override
		public void onResult(final IUdbResult result) {
			// All handling is posted through UiThreadExecutor so dialogs and toasts are built on
			// the UI thread, and the isActivityDestroyed check skips them once the screen is gone.
			UiThreadExecutor.runTask(new Runnable() {
				@Override
				public void run() {
					if (!isActivityDestroyed()) {
						// A null or non-LoginAck2 result returns without touching the progress
						// dialog, so it stays open.
						if (null == result || !(result instanceof LoginAck2)) {
							return;
						}
						final LoginAck2 loginInfo = (LoginAck2) result;
						Log.i(LOG_TAG,
								"loginInfo.resCode  " + loginInfo.resCode + " loginInfo.getResCodeInfo() "
										+ loginInfo.getResCodeInfo());
						// On success the progress dialog stays up; it closes only in the finally
						// block of handler's S_LOGIN_FINISH case, once the server login has
						// returned.
						if (loginInfo.resCode == SUCCESS) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									loginOnHJB(loginInfo);
								}
							}).start();
						} else if (loginInfo.resCode == NEED_PICCODE_VERIFY) {// 需要图形验证
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							PicTokenDialog.show(LoginActivity.this, loginInfo, new LoginWithPicCodeListener());
						} else if (loginInfo.resCode == USER_BANNED) {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "您的YY账号已被封禁，请解除后再登录", Toast.LENGTH_SHORT).show();
						} else if (loginInfo.resCode == 2) {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							if (null == loginInfo.dynamicTokenReqs || loginInfo.dynamicTokenReqs.isEmpty()) {
								return;
							}
							if (loginInfo.dynamicTokenReqs.get(0).tokenType == 2) {// 手机密保
								final EditText pwd = new EditText(LoginActivity.this);
								pwd.setTextSize(14);
								pwd.setTextColor(0xff333333);
								pwd.setEnabled(true);
								pwd.setFocusable(true);
								pwd.setLines(1);
								pwd.setInputType(InputType.TYPE_CLASS_TEXT);
								int padding = AndroidUtils.convertDpToPixel(LoginActivity.this, 8);
								pwd.setPadding(padding, padding, padding, padding);
								// Confirming sends the typed code, even an empty one, to
								// LoginWithMobileToken with a fresh LoginResultListener, so its
								// reply passes through this same branching again; the other button
								// only dismisses.
								new ZAlertDialog.Builder(LoginActivity.this).setTitle("请输入手机令牌")
										.setCustomerView(pwd).setButtons("取消", "确定")
										.setListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												// 1 为“确定”按钮
												if (i == 1) {
													String code = pwd.getText().toString();
													OpenUdbSdk.INSTANCE.LoginWithMobileToken(code, null,
															new LoginResultListener());
												} else {
													dialogInterface.dismiss();
												}
											}
										}).build().show().setEditMode(true);

							} else if (loginInfo.dynamicTokenReqs.get(0).tokenType == 4) {// 硬件令牌
								final EditText pwd = new EditText(LoginActivity.this);
								pwd.setTextSize(14);
								pwd.setTextColor(0xff333333);
								pwd.setEnabled(true);
								pwd.setFocusable(true);
								pwd.setLines(1);
								pwd.setInputType(InputType.TYPE_CLASS_TEXT);
								int padding = AndroidUtils.convertDpToPixel(LoginActivity.this, 8);
								pwd.setPadding(padding, padding, padding, padding);
								// Same prompt as the phone case, but the code goes to
								// LoginWithHWToken.
								new ZAlertDialog.Builder(LoginActivity.this).setTitle("请输入硬件令牌")
										.setCustomerView(pwd).setButtons("取消", "确定")
										.setListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												if (i == 1) {
													String code = pwd.getText().toString();
													OpenUdbSdk.INSTANCE.LoginWithHWToken(code, null,
															new LoginResultListener());
												} else {
													dialogInterface.dismiss();
												}
											}
										}).build().show().setEditMode(true);

							} else if (loginInfo.dynamicTokenReqs.get(0).tokenType == 8) {
								// An SMS code must be requested before it can be typed, so this
								// starts a separate GetSMSCodeByPwd round trip instead of
								// prompting right away.
								loginWithSMSCode();

							} else {
								Log.i(LOG_TAG, "udb error resp:" + loginInfo.getResCodeInfo());
								Toast.makeText(LoginActivity.this, loginInfo.getResCodeInfo(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							Log.i(LOG_TAG, "udb error resp:" + loginInfo.getResCodeInfo());
							// For -131 a fixed network message replaces the SDK text; every other
							// code shows getResCodeInfo as given.
							if (loginInfo.resCode == -131) {
								Toast.makeText(LoginActivity.this, "网络出错，请切换其它网络再试试", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this, loginInfo.getResCodeInfo(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
			});
		}

		@Override
		public void onFail(final String failMsg) {
			// A transport failure closes the progress dialog and shows failMsg; the "" prefix
			// turns a null message into the text "null" instead of passing null to makeText.
			UiThreadExecutor.runTask(new Runnable() {
				public void run() {
					if (!isActivityDestroyed()) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, "" + failMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	/**
	 * Requests an SMS code with the current account and password. The reply is posted to the UI
	 * thread and the dialog closed; on resCode 0 an input dialog collects the code for
	 * LoginWithSMSCode, whose reply again goes to LoginResultListener.
	 */
	private void loginWithSMSCode() {
		final String account = etUserNum.getText().toString();
		final String password = etUserPwd.getText().toString();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在获取短信验证码..");
		mProgressDialog.setCancelable(true);
		OpenUdbSdk.INSTANCE.GetSMSCodeByPwd(account, password, null, new OnResultListener() {
			@Override
			public void onResult(final IUdbResult iUdbResult) {
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// The cast expects a SendSmsCodeAck2 for this request; any nonzero resCode
						// just ends here, with the dialog closed and no message.
						SendSmsCodeAck2 sms = (SendSmsCodeAck2) iUdbResult;
						if (sms.resCode == 0) {// 获取验证码成功,弹窗输入验证码

							final EditText pwd = new EditText(LoginActivity.this);
							pwd.setTextSize(14);
							pwd.setTextColor(0xff333333);
							pwd.setEnabled(true);
							pwd.setFocusable(true);
							pwd.setLines(1);
							pwd.setInputType(InputType.TYPE_CLASS_TEXT);
							int padding = AndroidUtils.convertDpToPixel(LoginActivity.this, 8);
							pwd.setPadding(padding, padding, padding, padding);
							new ZAlertDialog.Builder(LoginActivity.this).setTitle("请输入您收到的短信验证码")
									.setCustomerView(pwd).setButtons("取消", "确定")
									.setListener(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											if (i == 1) {
												String code = pwd.getText().toString();
												OpenUdbSdk.INSTANCE.LoginWithSMSCode(code, null,
														new LoginResultListener());
											} else {
												dialogInterface.dismiss();
											}
										}
									}).build().show().setEditMode(true);
						}
					}
				});
			}

			@Override
			public void onFail(final String failMsg) {
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Log.i(LOG_TAG, "udb error resp:" + failMsg);
						Toast.makeText(LoginActivity.this, failMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void loginWith2YY_MS1(long yyuid) {
		OpenUdbSdk.INSTANCE.ExchangeTicket(yyuid, "5060", new OnResultListener() {
			@Override
			public void onResult(final IUdbResult iUdbResult) {
				if (iUdbResult instanceof JumpCode) {
					JumpCode jc = (JumpCode) iUdbResult;
					System.out.println("ms1成功" + jc.getOtps());
					Base64Tools.encode(jc.getOtps());
				}
			}

			@Override
			public void onFail(final String failMsg) {
				System.out.println("ms1失败");
			}
		});
	}

	/**
	 * 点击登录按钮
	 */
	private void login() {
		// Blank fields and no network are each rejected with a toast before any SDK call, and no
		// progress dialog is shown.
		String account = etUserNum.getText().toString();
		String password = etUserPwd.getText().toString();

		if (HJBStringUtils.isBlank(account) || HJBStringUtils.isBlank(password)) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(loginActivity)) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		// The SDK call is made first and S_START_LOGIN only queued, so the dialog appears once
		// this click handler returns and the main looper runs the message.
		OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, null, new LoginResultListener());
		handler.sendEmptyMessage(S_START_LOGIN);
	}

	/** 监听事件类 **/
	class ViewOnClickListener implements View.OnClickListener {
		/**
		 * S_HIDE_SOFT_INPUT is queued ahead of login, so the keyboard hides on a later handler
		 * turn. ivClear empties only the account field and leaves the password.
		 */
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnLogin:
				handler.sendEmptyMessage(S_HIDE_SOFT_INPUT);
				login();
				break;
			case R.id.ivClear:
				etUserNum.setText("");
				break;
			case R.id.tvForgetPwd:
				AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
				alert.setTitle("提示");
				alert.setMessage("忘记YY登录密码，请通过YY客户端找回。");
				alert.setPositiveButton("好的", null);
				alert.show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Both edit fields use this listener type; the view id decides which underline is recolored.
	 */
	class EditOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			switch (id) {
			case R.id.etUserNum:
				changeColor(vUserNumLine, hasFocus);
				break;
			case R.id.etUserPwd:
				changeColor(vUserPwdLine, hasFocus);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * activity. That is why loginOnHJB can post S_LOGIN_FINISH from its worker thread and still
	 * have it handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case S_START_LOGIN:
				// The isShowing check makes repeated S_START_LOGIN messages harmless.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				break;
			case S_LOGIN_FINISH:
				try {
					if (null == msg.obj || !(msg.obj instanceof ResponseResult)) {
						Toast.makeText(LoginActivity.this, "消息格式出错", Toast.LENGTH_SHORT).show();
						return;
					}
					ResponseResult responseResult = (ResponseResult) msg.obj;
					// The account id is parsed as an int. An id of 10000 goes to ActivateActivity.
					// Any other id starts LoadUserInfoTask, reports a Hiido event and opens
					// MainActivity with the id in the accountId extra. A non-numeric id throws and
					// ends in the toast below.
					if (responseResult.getResultCode() == 0) {
						String loginAccountId = mHuanJuBaoApp.getLoginUser().getAccountId();
						// user_id ＝ 10000为用户未激活

						if(Integer.parseInt(loginAccountId) != 10000){
							LoadUserInfoTask lut = new LoadUserInfoTask(LoginActivity.this);
							lut.execute();

							HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginAccountId), "10002", "功能统计");
							Intent i = new Intent(LoginActivity.this, MainActivity.class);
							Bundle bundle = new Bundle();
							// 透传用户的acctId
							i.putExtra("accountId", loginAccountId);
							i.putExtras(bundle);
							startActivity(i);
							finish();
						}else{
							Intent i = new Intent(LoginActivity.this, ActivateActivity.class);
							startActivity(i);
							finish();
						}

					} else {// 登陆错误
						Toast.makeText(LoginActivity.this, responseResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Throwable e) {
					// Any throwable here is shown as its localized message, and the finally block
					// closes the progress dialog whether the login succeeded, failed, threw or
					// returned early.
					Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				} finally {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case S_HIDE_SOFT_INPUT:
				hideSoftInput();
				break;
			}
		}

	};

	/** 返回键退出应用 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and, through HJBUtils.exitApp, the app; the event is still
		// passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			HJBUtils.exitApp(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * If nothing has focus, getCurrentFocus returns null, the call throws, and the empty catch
	 * swallows it, so the keyboard stays as it is.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

}
