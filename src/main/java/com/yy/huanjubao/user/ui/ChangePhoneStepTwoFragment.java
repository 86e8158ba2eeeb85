/*
 * Runs the second step of changing the account's security phone. The user enters a new number,
 * requests an SMS code, enters it, and also enters a payment password when the account has one.
 * Each network call runs on its own worker thread and posts its result as a Message to the
 * main-thread handler. The handler updates the UI, dismisses the current progress dialog and, on
 * success, replaces this fragment with step three. HasPwdTask starts when the view is built and
 * sets hasPwd, which the submit thread reads later; verify strings for the old and new numbers are
 * kept on the hosting activity.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.util.Map;

public class ChangePhoneStepTwoFragment extends BaseFragment {

	/**
	 * Countdown length in seconds before the send-code link shows again.
	 */
	private static final int REMAIN_SECOND = 60;
    /**
     * Message codes for the handler; the SMS failure path posts the literal 2, which matches
     * S_SMS_SEND_FAILED.
     */
    public static final int S_SMS_SEND_SUCESSFULLY=1;
    public static final int S_SMS_SEND_FAILED=2;
    public static final int S_SMS_COUNTDOWN=3;
	private static final String RES_DESC="desc";
	private static final String MOBILE_VERIFY = "verify";
	private static final String COUNTDOWN_SECOND = "second";
	private static final int S_CHANGEPHONE_SUCESSFULLY=20;
	private static final int S_CHANGEPHONE_FAILED=21;
	private static final String ERR_MSG = "errMsg"; 
	private ChangePhoneActivity mActivity;
	private EditText etCp2UserPhone;
	private ImageButton btnCp2Back;
	private EditText edCp2SmsCode;
	private TextView tvCp2SmsCode;
	private Button btnCp2Next;
	private ProgressDialog mProgressDialog;
	private TextView tvCp2Countdown;
	private View mView;
	private EditText etCp2pwd;
	private LinearLayout rlCp2pwd;
	/**
	 * Starts true, so a submit made before HasPwdTask finishes still fetches a password prefix and
	 * hashes the password field.
	 */
	private boolean hasPwd=true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a ChangePhoneActivity; any other
		// host throws ClassCastException here.
		this.mActivity=(ChangePhoneActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_2, null);
        etCp2UserPhone=(EditText)mView.findViewById(R.id.etCp2UserPhone);
        btnCp2Back=(ImageButton)mView.findViewById(R.id.btnCp2Back);
        edCp2SmsCode=(EditText)mView.findViewById(R.id.edCp2SmsCode);
        tvCp2SmsCode=(TextView)mView.findViewById(R.id.tvCp2SmsCode);
        btnCp2Next=(Button)mView.findViewById(R.id.btnCp2Next);
        tvCp2Countdown=(TextView)mView.findViewById(R.id.tvCp2Countdown);
        etCp2pwd=(EditText) mView.findViewById(R.id.etCp2pwd);
        rlCp2pwd=(LinearLayout) mView.findViewById(R.id.rlCp2pwd);
        // Runs in the background and decides whether the password row is shown and whether submit
        // hashes a password.
        new HasPwdTask().execute();
	    btnCp2Back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Removes whatever fragment is in the a_changephone container, then adds a new
            	// step-one fragment in a separate transaction.
            	mActivity.getSupportFragmentManager()
				.beginTransaction()
				.remove(mActivity.getSupportFragmentManager()
						.findFragmentById(R.id.a_changephone)).commit();
		        ChangePhoneStepOneFragment fragment= new ChangePhoneStepOneFragment();
		        mActivity.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.a_changephone, fragment)
		        .commit();

            }
        });
	    
	    tvCp2SmsCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// An invalid number shows a toast inside checkPhoneNum, and no dialog or thread is
            	// started.
            	if(checkPhoneNum(etCp2UserPhone.getText().toString())){
	            	mProgressDialog = new  ProgressDialog(getActivity());
	            	mProgressDialog.setMessage("正在发送短信验证码");
	            	mProgressDialog.setCancelable(true);
	            	mProgressDialog.show();
	            	
	            	Thread thread = new Thread(){
	            		@Override
	            		public void run() {
	            			ResponseResult res = ToolApi.sendSms(mActivity, 11, etCp2UserPhone.getText().toString());
	            			// A null result or a negative code counts as failure; the error text
	            			// comes from ExceptionEnums only when a result exists.
	            			if(res==null || res.getResultCode()<0){
	            				 Message msg = new Message();
			                     Bundle bundle = new Bundle();
			                     String t_desc ="短信验证码发送失败";
			                     if(res!=null){
			                    	 t_desc=ExceptionEnums.getDescByResult(res);
			                     }
			               
			                     bundle.putString(RES_DESC, t_desc);
			                     msg.setData(bundle);
			                     msg.what = 2;
			                     handler.sendMessage(msg);
	            			}else{
	            								 // 预先安排倒计时消息
	            				int remainSecond = REMAIN_SECOND+1;
	            				while(remainSecond-->0){
	            					Log.i("remainSecond", remainSecond+"");
	            					Message msg =new Message();
	            					Bundle bundle = new Bundle();
	            					bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND-remainSecond);
	            					msg.setData(bundle);
	            					msg.what = S_SMS_COUNTDOWN;
	            					handler.sendMessageDelayed(msg, 1000*remainSecond);
	            					
	            								 }
	            								 //通知获取短信验证码成功
	            				Message msg =new Message();
	            				// The new number's verify string is read from the JSON reply and
	            				// later stored on the activity by the handler.
	            				Map res_map = InterfaceUtils.getResponseResult(res.getJsonData());
	            				Bundle bundle = new Bundle();
	            				bundle.putString(MOBILE_VERIFY, (String)res_map.get("mobileVfyStr"));
	            				msg.setData(bundle);
	            				msg.what = S_SMS_SEND_SUCESSFULLY;
	            				// Sent after the countdown messages, so the tick with no delay is
	            				// already queued ahead of this success notice.
	            				handler.sendMessage(msg);
	        	            					
	            				} 
	            			}
	            		};
	            		thread.start();
            	
            	
            	}
            }
        
        });
	    
	    btnCp2Next.setOnClickListener(new View.OnClickListener() {

	        @Override
		    public void onClick(View arg0) {
			final String phone = etCp2UserPhone.getText().toString();
			final String smsCode = edCp2SmsCode.getText().toString();
			final String pwd=etCp2pwd.getText().toString();
			Log.i("changephone", "onInvoke btnCp2Next " + " phone:" + phone);
			// Only the phone and SMS code are checked; the password field is not checked before
			// submitting.
			if (!checkPhoneNum(phone) || !checkSmsCode(smsCode)) {

				Log.i("changephone", "check error");
				return;
			}
			mProgressDialog = new  ProgressDialog(mActivity);
			mProgressDialog.setMessage("正在修改密保手机");
			mProgressDialog.setCancelable(true);
			
			mProgressDialog.show();
			
			Log.i("changephone", "mProgressDialog show ");
			Thread thread = new Thread(){
				@Override
				public void run() {
					ResponseResult responseResult;
					Log.i("changephone", "asyn thread run");
					String pwdVfyStr="";
					String pwdMD5="";
			    	// Without a payment password, both pwdVfyStr and pwdMD5 stay empty strings and
			    	// are sent that way to changePhone.
			    	if (hasPwd) {
			    		responseResult=ToolApi.getPwdPreStr(mActivity, 9, null);
			    		Log.i("changephone", "getPwdPreStr");
			    		// Any non-zero code ends the thread and shows the server's message;
			    		// changePhone is then not called.
			    		if ((responseResult.getResultCode() != 0)) {
			    			Log.i("changephone", "onInvokeFail");
			    			Message msg = new Message();
			    			Bundle bundle = new Bundle();
			    			bundle.putString(ERR_MSG,
			    					responseResult.getMsg());
			    			msg.setData(bundle);
			    			msg.what = S_CHANGEPHONE_FAILED;
			    			handler.sendMessage(msg);
			    			return;
			    		}
			    		pwdVfyStr = InterfaceUtils
			    				.getResponseResult(
			    						responseResult.getJsonData()).get(
			    						"pwdVfyStr");
			    		// Hashes the typed password together with the login user's passport and
			    		// the verify string the server just returned.
			    		pwdMD5 = MD5Util.toMD5PayPwd(pwd,
				    			mHuanJuBaoApp.getLoginUser().getYyPassport(), pwdVfyStr);
			    	
			    	}
			    //接口修改密保手机
			    responseResult = UserApi.changePhone(mActivity,
			    		mActivity.getOldMobileVfyStr(),
			    		mActivity.getOldSmsCode(),
			    		mActivity.getNewMobileVfyStr(),
			    		smsCode, pwdVfyStr, pwdMD5, phone);
			Log.i("changephone", "changePhone");
			// changePhone gets both old values kept on the activity, the new verify string, the
			// typed code, the password values and the new phone.
			if (responseResult.getResultCode()!=0) {
				Log.i("changephone", "onInvokeFail");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(ERR_MSG,
						responseResult.getMsg());
				msg.setData(bundle);
				msg.what = S_CHANGEPHONE_FAILED;
				handler.sendMessage(msg);
				return;
			}
	        else {
			Log.i("changephone", "onInvokeSuccess");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Sends the unmasked phone; the handler masks it before storing it.
			bundle.putString("mobile", phone);
			msg.setData(bundle);
			msg.what = S_CHANGEPHONE_SUCESSFULLY;
			handler.sendMessage(msg);
	        }
		    }
		};
		    
		thread.start();
		    }
		});
		return mView;
    }
		
	
	/**
	 * Runs every result on the main thread. Each case except the countdown dismisses
	 * mProgressDialog, which is the dialog most recently created by either button.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case S_SMS_SEND_SUCESSFULLY:{
				mProgressDialog.dismiss();
				Toast.makeText(mActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
				mActivity.setNewMobileVfyStr(msg.getData().getString(MOBILE_VERIFY));
				break;
			}
			case S_CHANGEPHONE_SUCESSFULLY:{
				mProgressDialog.dismiss();
				 String mobile = msg.getData().getString("mobile");
				   // Replaces each digit that has three digits before it and four digits after it.
				   // For example, 13812345678 becomes 138****5678. The masked form is what gets
				   // stored and broadcast.
				   mobile = mobile.replaceAll("(?<=\\d{3})\\d(?=\\d{4})", "*");
			    mHuanJuBaoApp.getLoginUser().setMobile(mobile);
			    
			    SharedPreferencesUtil.put(mActivity, "mobile", mobile);
		    	// commitAllowingStateLoss is used because this can run after the activity has
		    	// saved its state, when commit would throw.
		    	mActivity.getSupportFragmentManager()
				.beginTransaction()
				.remove(mActivity.getSupportFragmentManager()
						.findFragmentById(R.id.a_changephone)).commitAllowingStateLoss();
		        ChangePhoneStepThreeFragment fragment= new ChangePhoneStepThreeFragment();
		        mActivity.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.a_changephone, fragment)
		        .commitAllowingStateLoss();		
		        // Lets other receivers in the app update the masked mobile they show.
		        Intent intent = new Intent("com.yy.huanjubao.BroadcastReceiver.ACTION_MOBILE_CHANGED");
				intent.putExtra("mobile", mobile);
				mActivity.sendBroadcast(intent);
				break;
			}
			case S_SMS_SEND_FAILED:{
				mProgressDialog.dismiss();
				Toast.makeText(mActivity, msg.getData().getString(RES_DESC), Toast.LENGTH_SHORT).show();
			  	break;
			}
			case S_CHANGEPHONE_FAILED:{
				mProgressDialog.dismiss();

				Toast.makeText(mActivity, msg.getData().getString(ERR_MSG), Toast.LENGTH_SHORT).show();
			  	break;
			}
			case S_SMS_COUNTDOWN:
			    // A value of 0 or less puts the send-code link back; any other value hides it and
			    // shows the seconds left.
			    int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
		    	if(remainSecond<=0){
		    		tvCp2SmsCode.setVisibility(View.VISIBLE);
		    		tvCp2Countdown.setVisibility(View.GONE);
		    	}else{
		    		tvCp2SmsCode.setVisibility(View.GONE);
		    		tvCp2Countdown.setVisibility(View.VISIBLE);
					tvCp2Countdown.setText("剩余"+String.valueOf(remainSecond)+"秒");
		    	}
		    	break;
			}
			
		}
		

    };

    /**
     * Blank or whitespace-only input and numbers rejected by AndroidUtils.isMobiPhoneNum each show
     * their own toast and return false.
     */
    private boolean checkPhoneNum(String phoneNum) {
	    if(phoneNum==null || phoneNum.trim().equals("")){
			Toast.makeText(ChangePhoneStepTwoFragment.this.getActivity(), "请输入手机号码", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if(!AndroidUtils.isMobiPhoneNum(phoneNum)){
			Toast.makeText(ChangePhoneStepTwoFragment.this.getActivity(), "手机号不存在，请重新输入", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
    }
    
    /**
     * Only rejects null or blank codes; the length and format are not checked.
     */
    private boolean checkSmsCode(String SmsCode) {
		if(SmsCode==null || SmsCode.trim().equals("")){
			Toast.makeText(ChangePhoneStepTwoFragment.this.getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
    }
    
    /**
     * Returns whether the account should be treated as having a payment password.
     */
    class HasPwdTask extends AsyncTask<Void, Void, Boolean> {
 	   // 可变长的输入参数，与AsyncTask.exucute()对应

 	   @Override
 	   protected Boolean doInBackground(Void... params) {
 	      ResponseResult res = UserApi.haspwd(mActivity,mActivity.getAccountId());
 	      // When the query fails, this returns true, so the password field stays shown and is
 	      // used.
 	      if (0 != res.getResultCode()) {
 		   			return true;
 		   
 	   		}
 	      else{
 	    	  Map<String, String> responseResult=InterfaceUtils.getResponseResult(res.getJsonData());
 	    	  // Any value other than "true" (case ignored), including a missing key, means no
 	    	  // password.
 	    	  if(!"true".equalsIgnoreCase(responseResult.get("hasPayPwd"))){
 	    		 return false;
 	    	  }
 	    	  
 	      }
 	      return true;
 	     
 	   }

 	   @Override
 	   protected void onPostExecute(Boolean res) {
 	      // True shows the password field and its row; false makes the row INVISIBLE, so it still
 	      // takes up layout space.
 	      if (res) {
 	    	  etCp2pwd.setVisibility(View.VISIBLE);
 	    	  rlCp2pwd.setVisibility(View.VISIBLE);
 	    	  hasPwd=true;
 	   } else {
 	    	  
 	    	  rlCp2pwd.setVisibility(View.INVISIBLE);
 	    	  hasPwd=false;
 	      }
 	}

    
}
}
