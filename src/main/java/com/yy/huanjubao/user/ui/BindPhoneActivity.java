/*
 * Binds a new phone number to the logged-in account or, when a pay password arrives in the intent,
 * sets that pay password after SMS verification. onCreate reads the extras, prefills the phone
 * field and registers an SMS observer that fills the code field. Requesting a code starts a
 * CountDown thread that updates the button views each second, while a worker thread calls
 * ToolApi.sendSms. ProcessHandler stores the returned mobileVfyStr on the main thread. The submit
 * step sends that string to UserApi.bindPhone or UserApi.addInfo, and bindSuccess then returns
 * RESULT_OK and opens SuccessActivity, whose return finishes this screen.
 */
package com.yy.huanjubao.user.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.SmsContent;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 绑定新的手机号码
 * */
public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener{

	private EditText etUserPhone; //手机号码
	private EditText edSmsCode; //短信验证码
	private SmsContent content; //短信验证码监听
	private Button btnActiveNext;
	private TextView tvYyPassport;
	private TextView tvSmsCode;
	private TextView tvCountdown;
	
	private ProgressDialog mProgressDialog;
	private Handler handler;
	/**
	 * Written by ProcessHandler after a successful SMS send and passed to both submit calls; it
	 * stays null if no code was sent.
	 */
	private String mobileVfyStr;
	private String idCard;
	private String realName;
	/**
	 * Chooses the mode: when empty the screen binds a phone, otherwise it sets the pay password
	 * (see onClick and the SMS scene in requestSmsCode).
	 */
	private String payPwd;
	
	private CountDown countDown;
	/**
	 * The countdown shows 60 down to 0; any value at or below 0 brings the send button back.
	 */
	private static final int REMAIN_SECOND=60;
	
	/**
	 * Message codes handled by ProcessHandler.
	 */
	public static final int S_SMS_SEND_SUCESSFULLY=1;
	public static final int S_SMS_SEND_FAILED=2;
	public static final int S_SMS_COUNTDOWN=3;
	
	private static final String COUNTDOWN_SECOND="second";
	private static final String MOBILE_VERIFY="verify";
	private static final String RES_DESC="desc";
	
	/**
	 * Matched in onActivityResult so that returning from SuccessActivity closes this screen.
	 */
	private static final int REQUEST_CODE_SUCCESS=1;
	
	public static final String EXTRA_ID_CARD="id_card";
	public static final String EXTRA_PAY_PWD="pay_pwd";
	public static final String EXTRA_REAL_NAME="real_name";
	/**
	 * Read in onCreate and written by back(), so a caller can reopen the screen with the number
	 * the user had typed.
	 */
	public static final String EXTRA_PHONE_CACHE="phone_cache";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_bind_phone_1);
		idCard=getIntent().getStringExtra(EXTRA_ID_CARD);
		payPwd=getIntent().getStringExtra(EXTRA_PAY_PWD);
		realName=getIntent().getStringExtra(EXTRA_REAL_NAME);
		handler=new ProcessHandler(this);
		findViewById(R.id.btnA1Back).setOnClickListener(this);
		tvYyPassport=(TextView)findViewById(R.id.tvYyPassport);
		etUserPhone=(EditText)findViewById(R.id.etUserPhone);
		edSmsCode=(EditText)findViewById(R.id.edSmsCode);
		tvSmsCode=(TextView)findViewById(R.id.tvSmsCode);
		tvCountdown=(TextView)findViewById(R.id.tvCountdown);
		btnActiveNext=(Button)findViewById(R.id.btnActiveNext);
		tvYyPassport.setText(mHuanJuBaoApp.getLoginUser().getYyPassport());
		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		String phoneCache = getIntent().getStringExtra(EXTRA_PHONE_CACHE);
		// An account that already has a mobile overrides the cached phone and locks the field;
		// this is the set-pay-password case.
		if(!HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
			phoneCache = mHuanJuBaoApp.getLoginUser().getMobile();
			etUserPhone.setEnabled(false);
			navTitle.setText("设置支付密码");
		}else {
			navTitle.setText("设置密保手机");
		}
		if(phoneCache != null) {
			etUserPhone.setText(phoneCache);
		}
		content = new SmsContent(this, new Handler(), edSmsCode);  
        //注册短信变化监听     
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		tvSmsCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestSmsCode();
			}
		});
		btnActiveNext.setOnClickListener(this);
	}
	
	private void requestSmsCode(){
		String str=etUserPhone.getText().toString();
		final String phoneFinal;
		// Same rule as submitSetPayPwd: an account that already has a mobile sends null instead of
		// the typed number.
		if(!HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
			//绑定完手机后设置支付密码时不传手机号码
			phoneFinal=null;
		}else {
			if(!checkPhoneNum(str)){
				return;
			}
			phoneFinal=new String(str);
		}
		
		// The countdown starts before the request finishes, so the button hides at once; on
		// failure the worker stops it and S_SMS_SEND_FAILED shows the button again.
		beginCountDown();
		
		Thread thread=new Thread() {
			public void run() {
				int scene;
				// Scene 60 is used when binding (payPwd empty) and 31 when setting the pay
				// password.
				if(HJBStringUtils.isEmpty(BindPhoneActivity.this.payPwd)){
					scene=60;
				}else{
					scene=31;
				}
				ResponseResult res = ToolApi.sendSms(BindPhoneActivity.this,scene,phoneFinal);
				// Any result code of 0 or above counts as sent here; the verify string is passed
				// through the handler so the field is written on the main thread.
				if(res != null && res.getResultCode()>=0){
					Message msg=new Message();
					Map<String, String> mapRes=InterfaceUtils.getResponseResult(res.getJsonData());
					Bundle bundle=new Bundle();
					bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
					msg.setData(bundle);
					msg.what=S_SMS_SEND_SUCESSFULLY;
					handler.sendMessage(msg);
				}else{
					//request fail
					stopCountDown();
					handler.sendEmptyMessage(S_SMS_SEND_FAILED);
					ShowMessageUtil.showMessage(BindPhoneActivity.this, res);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Stopping first leaves only one CountDown thread updating the views.
	 */
	private void beginCountDown(){
		//首先停止已经存在的timer
		stopCountDown();
		countDown=new CountDown(this);
		countDown.beginCountDown();
	}
	
	private void stopCountDown(){
		if(countDown!=null){
			countDown.stopCountDown();
			countDown=null;
		}
	}
	
	/**
	 * Counts down on its own thread, once per second, and posts each display update to the UI
	 * thread; the weak reference keeps it from holding a destroyed activity.
	 */
	private static class CountDown extends Thread{

		/**
		 * Volatile because the counting thread writes remainSecond and the UI-thread runnable
		 * reads it, while stop is set from other threads.
		 */
		volatile int remainSecond=0;
		volatile boolean stop=false;
		WeakReference<BindPhoneActivity> activityRef;
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				BindPhoneActivity activity=activityRef.get();
				// Checks stop again because a runnable queued before stopCountDown can still run
				// afterwards.
				if(activity!=null && !stop && !activity.isActivityDestroyed()){
					int second=remainSecond;
					if(second<=0){
						activity.tvSmsCode.setVisibility(View.VISIBLE);
						activity.tvCountdown.setVisibility(View.GONE);
					}else{
						activity.tvSmsCode.setVisibility(View.GONE);
						activity.tvCountdown.setVisibility(View.VISIBLE);
						activity.tvCountdown.setText("剩余"+String.valueOf(second)+"秒");
					}
				}
				
			}
		};
		
		public CountDown(BindPhoneActivity activity){
			this.activityRef=new WeakReference<BindPhoneActivity>(activity);
		}
		public void beginCountDown(){
			this.start();
		}
		/**
		 * The interrupt wakes wait(1000) early; the loop then sees stop and returns. Repeated
		 * calls do nothing.
		 */
		public void stopCountDown(){
			if(!stop){
				stop=true;
				this.interrupt();
			}
		}
		public boolean isStop(){
			return stop;
		}
		public void run(){
			// Trace: second starts at 61, the first check post-decrements it to 60, and the last
			// pass publishes -1; the loop runs 62 times.
			int second=REMAIN_SECOND+1;
			while((second--)>=0){
				if(stop){
					return;
				}
				BindPhoneActivity activity=activityRef.get();
				if(activity==null){
					return;
				}
				this.remainSecond=second;
				UiThreadExecutor.runTask(runnable);
				// wait on this thread's own monitor acts as an interruptible one-second sleep; the
				// caught interrupt lets the loop reach the stop check.
				synchronized (this) {
					try {
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * Built in onCreate, so handleMessage runs on the main thread; the weak reference lets a
	 * destroyed activity be collected.
	 */
	private static class ProcessHandler extends Handler{
		WeakReference<BindPhoneActivity> activityRef;
		
		public ProcessHandler(BindPhoneActivity activity){
			this.activityRef=new WeakReference<BindPhoneActivity>(activity);
		}
		
		@Override
		public void handleMessage(final Message msg)
		{
			final BindPhoneActivity act=activityRef.get();
			if(act==null){
				return;
			}
			switch (msg.what) {
			case S_SMS_SEND_SUCESSFULLY:
				Toast.makeText(act, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
				act.mobileVfyStr=msg.getData().getString(MOBILE_VERIFY);
				break;
			case S_SMS_SEND_FAILED:
				act.tvSmsCode.setVisibility(View.VISIBLE);
				act.tvCountdown.setVisibility(View.GONE);
				break;
			// Applies the same display rule as CountDown's runnable, with the seconds taken from
			// the message bundle.
			case S_SMS_COUNTDOWN:
				int remainSecond=msg.getData().getInt(COUNTDOWN_SECOND);
				Log.i("remainSecond", "get remain msg "+remainSecond);
				if(remainSecond<=0){
					act.tvSmsCode.setVisibility(View.VISIBLE);
					act.tvCountdown.setVisibility(View.GONE);
				}else{
					act.tvSmsCode.setVisibility(View.GONE);
					act.tvCountdown.setVisibility(View.VISIBLE);
					act.tvCountdown.setText("剩余"+String.valueOf(remainSecond)+"秒");
				}
				break;
			} 
		}
	}
	
	/**
	 * Returns false and shows a toast for a null, blank or invalid number (checked by
	 * AndroidUtils.isMobiPhoneNum).
	 */
	private boolean checkPhoneNum(String mobile){
		boolean rs=false;
		if(mobile==null || mobile.trim().equals("")){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(!AndroidUtils.isMobiPhoneNum(mobile)){
			Toast.makeText(this, "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
		}else{
			rs=true;
		}
		return rs;
	}
	
	/**
	 * 校验验证码是否为空
	 * */
	private boolean checkSmsCode(String smsCode){
		boolean rs=false;
		if(smsCode==null || smsCode.trim().equals("")){
			Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
		}else{
			rs=true;
		}
		return rs;
	}
	
	/**
	 * 设置支付密码的提交逻辑
	 * */
	private void submitSetPayPwd(){
		// A null phone is sent when the account already has a mobile, matching requestSmsCode.
		final String phone;
		if(!HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
			//绑定完手机后设置支付密码时不传手机号码
			phone = null;
		}else {
			phone = etUserPhone.getText().toString();
			if(!checkPhoneNum(phone)){
				return;
			}
		}
		final String smsCode=edSmsCode.getText().toString();
		if(checkSmsCode(smsCode)){
			// The dialog is cancelable and is dismissed on the UI thread once the call returns.
			mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setMessage("正在设置支付密码");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			final String capturedPhone = phone;
			Thread thread=new Thread(){
				@Override
				public void run() {
					// The pay password is passed through MD5Util.toMD5Pwd together with the user's
					// YY passport, along with the code and the verify string from the last send.
					ResponseResult res=UserApi.addInfo(BindPhoneActivity.this, smsCode, mobileVfyStr, 
							MD5Util.toMD5Pwd(payPwd, mHuanJuBaoApp.getLoginUser().getYyPassport()), 
							realName, idCard, capturedPhone);
					UiThreadExecutor.runTask(new Runnable(){
						@Override
						public void run() {
							if(mProgressDialog!=null){
								mProgressDialog.dismiss();
								mProgressDialog=null;
							}
						}
					});
					// Here only a result code of 0 is success; bindSuccess is posted to the UI
					// thread and skipped if the activity is already destroyed.
					if(res.getResultCode()!=0){
						ShowMessageUtil.showMessage(BindPhoneActivity.this, res);
					}else{
						UiThreadExecutor.runTask(new Runnable() {
							
							@Override
							public void run() {
								if(!isActivityDestroyed()){
									bindSuccess(capturedPhone);
								}
							}
						});
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 绑定手机号码的提交逻辑
	 * */
	protected void submitBindPhone() {
		// Binding is refused when the account already has a mobile.
		if(!HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
			ShowMessageUtil.showMessage(this, "您已经绑定过手机号");
		}else {
			final String phone=etUserPhone.getText().toString();
			if(!checkPhoneNum(phone)){
				return;
			}
			final String smsCode=edSmsCode.getText().toString();
			if(checkSmsCode(smsCode)){
				mProgressDialog=new ProgressDialog(this);
				mProgressDialog.setMessage("正在绑定手机号");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				Thread thread=new Thread(){
					@Override
					public void run() {
						ResponseResult res=UserApi.bindPhone(BindPhoneActivity.this, phone, smsCode, mobileVfyStr);
						UiThreadExecutor.runTask(new Runnable(){
							@Override
							public void run() {
								if(mProgressDialog!=null){
									mProgressDialog.dismiss();
									mProgressDialog=null;
								}
							}
						});
						if(res.getResultCode()!=0){
							ShowMessageUtil.showMessage(BindPhoneActivity.this, res);
						}else{
							UiThreadExecutor.runTask(new Runnable() {
								
								@Override
								public void run() {
									if(!isActivityDestroyed()){
										bindSuccess(phone);
									}
								}
							});
						}
					}
				};
				thread.start();
			}
		}
	}
	
	/**
	 * Masks every digit that has three digits before it and four after it: 13812345678 becomes
	 * 138****5678. The masked value is saved to the login user and to SharedPreferences under
	 * "mobile". With no phone (the pay-password case), the existing mobile is returned instead.
	 */
	private void bindSuccess(String phone){
		Intent data = new Intent();
		if(!HJBStringUtils.isEmpty(phone)) {
			// 中间数字用 * 遮盖，保留前三位和后四位
			phone = phone.replaceAll("(?<=\\d{3})\\d(?=\\d{4})", "*");
			data.putExtra("phone", phone);
			mHuanJuBaoApp.getLoginUser().setMobile(phone);
			SharedPreferencesUtil.put(this, "mobile", phone);
			
		}else if(mHuanJuBaoApp.getLoginUser().getMobile() != null) {
			data.putExtra("phone", mHuanJuBaoApp.getLoginUser().getMobile());
		}
		setResult(RESULT_OK, data);
		Intent intent = new Intent(this, SuccessActivity.class);
		intent.putExtra("NavTitle", "设置成功");
		intent.putExtra("Notice", "设置成功");
		intent.putExtra("ButtonTitle", "返回");
		startActivityForResult(intent, REQUEST_CODE_SUCCESS);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown thread and removes the SMS observer registered in onCreate.
		stopCountDown();
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnA1Back:
			this.back();
			break;
		case R.id.btnActiveNext:
			if(HJBStringUtils.isEmpty(payPwd)){
				submitBindPhone();
			}else{
				this.submitSetPayPwd();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from SuccessActivity finishes this screen, leaving the RESULT_OK set by
		// bindSuccess.
		if(requestCode == REQUEST_CODE_SUCCESS){
			finish();
		}
	}

	@Override
	protected void back() {
		// Cancelling returns the typed number under EXTRA_PHONE_CACHE so that onCreate can restore
		// it next time.
		String phone = etUserPhone.getText().toString();
		if(!HJBStringUtils.isBlank(phone)) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PHONE_CACHE, phone);
			setResult(RESULT_CANCELED, data);
		}else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
