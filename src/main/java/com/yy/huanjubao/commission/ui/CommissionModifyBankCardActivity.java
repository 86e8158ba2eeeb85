/*
 * Collects a new bank card number, bank and branch selection and an SMS verification code, and
 * submits them as a bank card change for the logged-in user. Tapping the send button runs
 * SendMsgCodeTask, which disables the button and starts a 60-second countdown thread that posts
 * ticks to mHanlder; the handler relabels the button and re-enables it at zero. An SmsContent
 * observer is registered on the SMS provider in init, given etMsgCode, and unregistered in
 * onDestroy. Tapping modify runs checkInput and, only if it passes, ModifyBankCardTask, which
 * calls CommissionApi.modifyBankCard off the main thread and finishes with RESULT_OK on success.
 * etCardNo, etUserName, curPairBank, curPairProvince, curPairBranch and mLoginUser are inherited
 * from the base class.
 */
package com.yy.huanjubao.commission.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.SmsContent;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 * 修改银行卡号界面
 */
public class CommissionModifyBankCardActivity extends CommissionBaseBankCardActivity {
	
	private View btnModifyBankCard;//修改银行卡按钮
	private EditText etMsgCode;//短信验证码
	private Button btnSendMsgCode;//发送短信验证码按钮
	private TextView tvBindPhone;//绑定手机号码
	private SmsContent mSmsContentObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks up views and writes to the inherited etUserName, so it runs only after
		// super.onCreate has done the base class setup.
		init();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.a_commission_modify_bank_card;
	}
	
	@Override
	public boolean isTWUser(){
		// Read from the launching intent on every call; false when the extra is absent.
		return this.getIntent().getBooleanExtra("isTWUser", false);
	}
	
	private void init(){
		btnModifyBankCard = this.findViewById(R.id.btnModifyBankCard);
		etMsgCode = (EditText) this.findViewById(R.id.etMsgCode);
		btnSendMsgCode = (Button) this.findViewById(R.id.btnSendMsgCode);
		tvBindPhone = (TextView) this.findViewById(R.id.tvBindPhone);

		Intent intent = getIntent();
		String userName = intent.getStringExtra("userName");
		String mobile = intent.getStringExtra("mobile");
		
		etUserName.setText(userName);
		tvBindPhone.setText(mobile);
		
		btnModifyBankCard.setOnClickListener(new ViewOnClickListener());
		btnSendMsgCode.setOnClickListener(new ViewOnClickListener());
		
		mSmsContentObserver = new SmsContent(this,new Handler(),etMsgCode);
		// notifyForDescendants is true, so changes under any SMS sub-URI reach the observer; the
		// matching unregister in onDestroy keeps the resolver from holding this activity after it
		// is gone.
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getContentResolver().unregisterContentObserver(mSmsContentObserver);
		
	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing one toast and, for
	 * text fields, moving focus there; returns true only when every check passes. Example: a
	 * trimmed 15-digit card number fails the 16 to 24 length rule, while a 19-digit one moves on
	 * to the bank check.
	 */
	private boolean checkInput(){
		boolean result = false;
		String cardNo = etCardNo.getText().toString().trim();
		if(HJBStringUtils.isBlank(cardNo)){
			if (isTWUser() == true) {
				Toast.makeText(this, "请输入银行卡号码", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请输入银行卡号码", Toast.LENGTH_SHORT).show();
			}
			etCardNo.requestFocus();
		}else if(cardNo.length() < 16 || cardNo.length() > 24){
			if (isTWUser() == true) {
				Toast.makeText(this, "银行卡号码长度不正确", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "银行卡号码长度不正确", Toast.LENGTH_SHORT).show();
			}
			etCardNo.requestFocus();
		}else if(this.curPairBank == null){
			if (isTWUser() == true) {
				Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
			}
		}else if(!isTWUser() && this.curPairProvince == null){
			Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
		}else if(!isTWUser() && this.curPairBank == null){
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
		}else if(this.curPairBranch == null){
			if (isTWUser() == true) {
				Toast.makeText(this, "请选择银行的开户分行", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请选择银行的开户分行", Toast.LENGTH_SHORT).show();
			}
		}else if("".equals(etMsgCode.getText().toString().trim())){
			if (isTWUser() == true) {
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			}
			this.etMsgCode.requestFocus();
		}else if(etMsgCode.getText().toString().trim().length() != 6){
			if (isTWUser() == true) {
				Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
			}
			this.etMsgCode.requestFocus();
		}
		else{
			result = true;
		}
		return result;
	}
	
	/**
	 * 修改银行卡任务
	 */
	class ModifyBankCardTask extends AsyncTask<Void, Void, ResponseResult>{
		
		@Override
		protected void onPreExecute() {
			if (isTWUser() == true) {
				showProgress("正在修改银行卡..");
			}else{
				showProgress("正在修改银行卡..");
			}
			
		}
		
		@Override
		protected ResponseResult doInBackground(Void... params) {
			// curPairBranch.key is sent as the bank code; checkInput has already ensured
			// curPairBranch is non-null before this task is started.
			String yyuid = mLoginUser.getYyUid();
			String bankCode = curPairBranch.key;
			String bankAccount = etCardNo.getText().toString().trim();
			String smsCode = etMsgCode.getText().toString().trim();
			ResponseResult result = CommissionApi.modifyBankCard(CommissionModifyBankCardActivity.this,yyuid, bankCode, bankAccount, smsCode);
			return result;
		}
		
		@Override
		protected void onPostExecute(ResponseResult result) {
			try{
				// A null result is handled as a failure with an empty message.
				if(result!=null && result.isSuccess()){
					if (isTWUser() == true) {
						Toast.makeText(CommissionModifyBankCardActivity.this, "修改银行号成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CommissionModifyBankCardActivity.this, "修改银行号成功", Toast.LENGTH_SHORT).show();
					}
					
					// RESULT_OK tells the starting activity that the card was changed before this
					// screen closes.
					setResult(RESULT_OK);
					finish();
				}else{
					String msg = result == null ? "" : result.getMsg();
					if (isTWUser() == true) {
						Toast.makeText(CommissionModifyBankCardActivity.this, "修改银行号失败  "+msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CommissionModifyBankCardActivity.this, "修改银行号失败  "+msg, Toast.LENGTH_SHORT).show();
					}
				}
			}finally{
				// The finally block dismisses the progress shown in onPreExecute even if showing a
				// toast throws.
				dismissProgress();
			}
		}
		
	}

	
	class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnModifyBankCard:
				if(checkInput()){
					new ModifyBankCardTask().execute();
				}
				break;
			case R.id.btnSendMsgCode:
				new SendMsgCodeTask().execute();
				break;
			}
		}
	}
	
	class SendMsgCodeTask extends AsyncTask<Void, Void, ResponseResult>{
		@Override
		protected void onPreExecute() {
			// The button is disabled and the countdown started before the request is sent, so the
			// 60-second wait applies whether or not sending succeeds.
			swapSmsCodeState(false);
			new Thread(new CountDownRunnable()).start();
		}
		
		@Override
		protected ResponseResult doInBackground(Void... params) {
			return CommissionApi.sendMsgCode(CommissionModifyBankCardActivity.this, mLoginUser.getYyUid(), String.valueOf(4));
		}
		
		@Override
		protected void onPostExecute(ResponseResult result) {
			if(result.isSuccess()){
				if (isTWUser() == true) {
					Toast.makeText(CommissionModifyBankCardActivity.this, "发送短信验证码成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CommissionModifyBankCardActivity.this, "发送短信验证码成功", Toast.LENGTH_SHORT).show();
				}
			}else{
				if (isTWUser() == true) {
					Toast.makeText(CommissionModifyBankCardActivity.this, "发送短信验证码失败:"+result.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CommissionModifyBankCardActivity.this, "发送短信验证码失败:"+result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}

	class CountDownRunnable implements Runnable{
		@Override
		public void run() {
			// Sends 60 ticks one second apart: the first message carries 59 and the last carries
			// 0, which makes the handler re-enable the button. Views are only touched through the
			// handler, never from this thread.
			int max = 60;
			while(max>0){
				--max;
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = max;
					mHanlder.sendMessage(msg);
					
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	private Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isTWUser() == true) {
					btnSendMsgCode.setText("剩余(" + msg.arg1 + "秒)");
				}else{
					btnSendMsgCode.setText("剩余(" + msg.arg1 + "秒)");
				}
				if(msg.arg1<=0){
					swapSmsCodeState(true);
				}
				break;
			}
		}
	};
	
	/**
	 * true restores the clickable background and the default label; false only disables and swaps
	 * the background, leaving the label to the countdown ticks.
	 */
	private void swapSmsCodeState(boolean enable){
		if(enable){
			btnSendMsgCode.setEnabled(true);
			btnSendMsgCode.setBackgroundResource(R.drawable.btn_ok_selector);
			if (isTWUser() == true) {
				btnSendMsgCode.setText("发送验证码");
			}else{
				btnSendMsgCode.setText("发送验证码");
			}
			
		}else{
			btnSendMsgCode.setEnabled(false);
			btnSendMsgCode.setBackgroundResource(R.drawable.v4);
		}
	}
}
