/*
 * Runs the second step of changing the bound phone number. The user enters the new number,
 * requests an SMS code for it, then types that code and, when the account has one, the payment
 * password. The fragment submits these together with the old-number verification data held by the
 * hosting activity. Network calls run on plain threads that post Message objects to the handler,
 * which updates views, stores the new verification string on the activity and swaps step one or
 * step three into the a_changephone container. HasPwdTask runs on each view creation and decides
 * whether the password is collected.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.ToolApi;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.ui.ChangePhoneActivity;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.MD5Util;

import java.util.Map;

//修改手机号 第二步
public class ChangePhoneStepTwoFragment extends Fragment{
	
	private View mView;
	/**
	 * Set in onAttach; the hosting activity holds the old and new verification strings shared
	 * between the steps.
	 */
	private ChangePhoneActivity mActivity;
	private ImageButton btnCp2Back; //返回第一步
	private Button btnCp2Next; //下一步
	private TextView tvCp2SmsCode;//短信验证码
	private TextView tvCp2Countdown;//短信倒计时
	private EditText etCp2UserPhone; //手机号码
	private EditText edCp2SmsCode; //短信验证码
	private EditText etCp2pwd; //支付密码
	/**
	 * Hidden unless HasPwdTask reports that the account has a payment password.
	 */
	private LinearLayout rlCp2pwd; //支付密码栏
	
	private ProgressDialog mProgressDialog;
	/**
	 * Countdown length in seconds; a successful send posts REMAIN_SECOND + 1 delayed countdown
	 * messages.
	 */
	private static final int REMAIN_SECOND = 60;

	/**
	 * Starts true, so a Next click before HasPwdTask finishes still fetches pwdVfyStr and hashes
	 * the password; it is cleared only when the server confirms there is no payment password.
	 */
	private boolean hasPwd = true;
	/**
	 * Bundle keys used to pass results from worker threads to the handler.
	 */
	private static final String MOBILE_VERIFY="verify";  //短信验证码验证
	private static final String ERR_MSG = "errMsg";//错误信息
	private static final String RES_DESC = "desc";
	private static final String COUNTDOWN_SECOND = "second";

	/**
	 * Message.what codes routed by the handler switch; all five values differ.
	 */
	private static final int S_CHANGEPHONE_SUCESSFULLY = 20;
	private static final int S_CHANGEPHONE_FAILED = 21;
	
	public static final int S_SMS_SEND_SUCESSFULLY = 1;
	public static final int S_SMS_SEND_FAILED = 2;
	public static final int S_SMS_COUNTDOWN = 3;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be ChangePhoneActivity; any other activity throws
		// ClassCastException here.
		mActivity = (ChangePhoneActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_2, null);
		
		etCp2UserPhone = (EditText)mView.findViewById(R.id.etCp2UserPhone);
		btnCp2Back = (ImageButton)mView.findViewById(R.id.btnCp2Back);
		edCp2SmsCode = (EditText)mView.findViewById(R.id.edCp2SmsCode);
		tvCp2SmsCode = (TextView)mView.findViewById(R.id.tvCp2SmsCode);
		btnCp2Next = (Button)mView.findViewById(R.id.btnCp2Next);
		tvCp2Countdown=(TextView)mView.findViewById(R.id.tvCp2Countdown);
		etCp2pwd = (EditText)mView.findViewById(R.id.etCp2pwd);
		rlCp2pwd = (LinearLayout)mView.findViewById(R.id.rlCp2pwd);
		
		// Started on every onCreateView; its result arrives later in onPostExecute on the UI
		// thread.
		new HasPwdTask().execute();
		
		btnCp2Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回第一步
				
				mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_changephone)).commit();
				// The current fragment in a_changephone is removed in its own transaction, then a
				// new step-one instance is added rather than an earlier one reused.
				ChangePhoneStepOneFragment changePhoneStepOneFragment = new ChangePhoneStepOneFragment();
				mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_changephone, changePhoneStepOneFragment).commit();
			}
		});
		
		tvCp2SmsCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkPhoneNum shows its own toast, so a failed check simply ignores the click.
				if(checkPhoneNum(etCp2UserPhone.getText().toString())){
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setMessage("正在发送短信验证码");
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
				
					
					Thread thread = new Thread(){
							
							@Override
							public void run() {
							
								// Runs on the worker thread, so the phone text is read again here
								// rather than passed in.
								ResponseResult res = ToolApi.sendSms(mActivity, 11, etCp2UserPhone.getText().toString());

								if(res != null && res.getResultCode() >= 0){ //短信发送成功
									// Starts at 61 so the first decrement yields 60; the loop then
									// posts one message for each value 60 down to 0, 61 messages
									// in all.
									int remainSecond = REMAIN_SECOND + 1; 
									do{
										//倒计时从1分钟到0
										remainSecond-- ;
										Log.i("remainSecond",remainSecond+"");
										final Message msg = new Message();
										Bundle bundle = new Bundle();
										// The payload is the time left when the message fires. For
										// example, remainSecond 60 posts 0 at 60 s, which restores
										// the send link; remainSecond 1 posts 59 at 1 s;
										// remainSecond 0 posts 60 immediately.
										bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND-remainSecond);
										msg.setData(bundle);
										msg.what = S_SMS_COUNTDOWN;
										handler.sendMessageDelayed(msg, remainSecond*1000);
									}while(remainSecond > 0);
									
									final Message msg = new Message();
									// Sent after the countdown loop, so the zero-delay message
									// showing 60 seconds is already queued ahead of the success
									// message.
									Map<String,String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
									Bundle data = new Bundle();
									data.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
									msg.setData(data);
									msg.what = S_SMS_SEND_SUCESSFULLY;
									
									handler.sendMessage(msg);
								}else{
									final Message msg = new Message();
									Bundle data = new Bundle();
									String resDesc = "短信验证码发送失败";
									// Falls back to the generic text when there is no response or
									// ExceptionEnums has no description for the code.
									if(res != null && ExceptionEnums.getDescByCode(res.getResultCode()) != null){
										resDesc = ExceptionEnums.getDescByCode(res.getResultCode());
									}
									
									data.putString(RES_DESC, resDesc);
									msg.setData(data);
									msg.what = S_SMS_SEND_FAILED;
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
				
			    // Runs on every click, before validation, even if the input is then rejected.
			    HomeFragment.notifyUserInfoRefresh();
				String phone = etCp2UserPhone.getText().toString();
				
				String smsCode = edCp2SmsCode.getText().toString();
				String pwd = etCp2pwd.getText().toString();
				Log.i("changephone","onInvoke btnCp2Next  phone:"+phone);
				
				//检查 
				if(!checkPhoneNum(phone) ||
						!checkSmsCode(smsCode)){
					Log.i("changephone","check error");
					return;
				}
				
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage("");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				Log.i("changephone","mProgressDialog show ");
				Thread thread=new Thread(){
					
					@Override
					public void run() {
						Log.i("changephone","asyn thread run");
						
						String pwdVfyStr = null;
						String pwdMD5 = null;
						// Without a payment password this block is skipped, and both pwdVfyStr and
						// pwdMD5 stay null for changePhone.
						if(hasPwd){
							ResponseResult preRes = ToolApi.getPwdPreStr(mActivity, 9, null);
							Log.i("changephone","getPwdPreStr");
							int resultCode = preRes.getResultCode();
							// Any nonzero code aborts before changePhone, and the server message
							// is shown through S_CHANGEPHONE_FAILED.
							if(resultCode != 0){ //获取PwdPreStr失败
								Log.i("changephone","onInvokeFail");
								final Message msg = new Message();
								Bundle data = new Bundle();
								data.putString(ERR_MSG, preRes.getMsg());
								msg.setData(data);
								msg.what = S_CHANGEPHONE_FAILED;
								handler.sendMessage(msg);
								return;
							}
							Map<String,String> mapRes = InterfaceUtils.getResponseResult(preRes.getJsonData());
							pwdVfyStr = mapRes.get("pwdVfyStr");
							// The password is combined with the user's passport and the server's
							// pwdVfyStr by MD5Util; only this result is passed to changePhone.
							pwdMD5 = MD5Util.toMD5PayPwd(pwd, mActivity.getLoginUser().getYyPassport(), pwdVfyStr);
						}
						
						// Sends the old pair (verification string and SMS code) stored by the
						// activity and the new pair: the string saved by the SMS success handler
						// and the code typed here.
						ResponseResult res = UserApi.changePhone(mActivity, 
								                                 mActivity.getOldMobileVfyStr(), 
								                                 mActivity.getOldSmsCode(), 
								                                 mActivity.getNewMobileVfyStr(), 
								                                 smsCode, 
								                                 pwdVfyStr, 
								                                 pwdMD5, 
								                                 phone);
						Log.i("changephone","changePhone");
						res.getResultCode();
						if(res.getResultCode() != 0){ //changePhone失败
							Log.i("changephone","onInvokeFail");
							final Message msg = new Message();
							Bundle data = new Bundle();
							data.putString(ERR_MSG, res.getMsg());
							msg.setData(data);
							msg.what = S_CHANGEPHONE_FAILED;
							handler.sendMessage(msg);
						}else{
							Log.i("changephone","onInvokeSuccess");
							final Message msg = new Message();
							Bundle data = new Bundle();
							msg.setData(data);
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
	 * Returns false after a toast for empty or whitespace input, or when
	 * AndroidUtils.isMobiPhoneNum rejects the number.
	 */
	private boolean checkPhoneNum(String phoneNum){
		if(phoneNum == null || phoneNum.trim().equals("")){
			Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!AndroidUtils.isMobiPhoneNum(phoneNum)){
			Toast.makeText(getActivity(), "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 检查短信验证码
	 * @param smsCode
	 */
	private boolean checkSmsCode(String smsCode){
		// Only emptiness is checked; the code's format and correctness are left to the server.
		if(smsCode == null || smsCode.trim().equals("")){
			Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * every case below runs there and may touch views.
	 */
	private Handler handler= new Handler(){
		
		public void handleMessage(Message msg){
			
			switch (msg.what) {
			    case S_SMS_SEND_SUCESSFULLY:
			    	mProgressDialog.dismiss();
			    	Toast.makeText(getActivity(), "短信验证码发送成功", Toast.LENGTH_SHORT).show();
			    	String mobileVfyStr=msg.getData().getString(MOBILE_VERIFY);
			    	mActivity.setNewMobileVfyStr(mobileVfyStr);
			    	break;
			    case S_SMS_SEND_FAILED:
			    	mProgressDialog.dismiss();
			    	Toast.makeText(getActivity(), msg.getData().getString(RES_DESC), Toast.LENGTH_SHORT).show();
			    	break;
			    case S_SMS_COUNTDOWN:
			    	int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
					// Only the final countdown message carries 0; every earlier one hides the send
					// link and shows the remaining seconds.
					if(remainSecond <= 0){
						tvCp2SmsCode.setVisibility(View.VISIBLE);
						tvCp2Countdown.setVisibility(View.GONE);
					}else{
						tvCp2SmsCode.setVisibility(View.GONE);
						tvCp2Countdown.setVisibility(View.VISIBLE);
						tvCp2Countdown.setText("剩余"+String.valueOf(remainSecond)+"秒");	
					}
			    	break;
			    case S_CHANGEPHONE_SUCESSFULLY:
			    	mProgressDialog.dismiss();
			    	
			    	//replace new fragment
			    	
			    	mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_changephone)).commit();
			    	
			    	// On success the step-two fragment is removed and step three is added in
			    	// separate transactions, like the back button does for step one.
			    	ChangePhoneStepThreeFragment changephoneThreeFragment = new ChangePhoneStepThreeFragment();
			    	mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_changephone, changephoneThreeFragment).commit();
			    	
			    	break;
			    	
			    	
			    case S_CHANGEPHONE_FAILED:
			    	// Shows the server message from either getPwdPreStr or changePhone.
			    	mProgressDialog.dismiss();
			    	Toast.makeText(getActivity(), msg.getData().getString(ERR_MSG), Toast.LENGTH_SHORT).show();	
			    	
			    	break;
			    default:
				break;
			}
		};
	};
	
	class HasPwdTask extends AsyncTask<Void,Void,Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			ResponseResult res = UserApi.haspwd(mActivity, mActivity.getAccountId());
			
			// Returns false only when the call succeeds (code 0) and hasPayPwd is not "true",
			// case-insensitive. A failed call returns true, so the password field is shown and the
			// password path is kept.
			return !(res.getResultCode()==0  && !"true".equalsIgnoreCase(InterfaceUtils.getResponseResult(res.getJsonData()).get("hasPayPwd")));
		}
		protected void onPostExecute(Boolean res) {
			
			if(res){
				etCp2pwd.setVisibility(View.VISIBLE);
				rlCp2pwd.setVisibility(View.VISIBLE);
			}else{
				// Only this branch disables the password step; the fields keep the visibility set
				// in the layout.
				hasPwd = false;
			}
				
		};
		
	}
}
