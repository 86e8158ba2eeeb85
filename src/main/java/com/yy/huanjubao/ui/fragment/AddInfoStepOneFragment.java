/*
 * Runs the first step of completing the profile: it shows the bound mobile number, sends an SMS
 * verification code, and collects that code before moving on to step two. onAttach builds a
 * Handler that all background work reports to, so worker threads never touch views directly.
 * onCreateView binds the views, starts a user query whose result fills in the phone number, and
 * wires up the buttons. The verify string, the bound mobile and the typed code are stored on the
 * host AddInfoActivity for later steps to read, so this fragment must be attached to that activity
 * type.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.ToolApi;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.ui.AddInfoActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

/**
 * 完善个人资料1--验证手机号，验证码
 */
public class AddInfoStepOneFragment extends Fragment {
	
	//短信验证码发送成功
	public static final int S_SMS_SEND_SUCESSFULLY = 1;
	//短信验证码发送失败
	public static final int S_SMS_SEND_FAILED = 2;
	
	//短信验证码发送倒计时
	public static final int S_SMS_COUNTDOWN = 3;
	/**
	 * Bundle key for the remaining seconds carried by each S_SMS_COUNTDOWN message.
	 */
	private static final String COUNTDOWN_SECOND = "second";
	/**
	 * Length of the resend countdown; the send thread queues REMAIN_SECOND + 1 countdown messages,
	 * one per second, carrying values from 60 down to 0.
	 */
	private static final int REMAIN_SECOND = 60; 
	
	//错误提示字段
	private static final String RES_DESC = "desc";
	
	/**
	 * Bundle key for the mobileVfyStr returned by a successful send, which is passed on to the
	 * activity for step two's submit.
	 */
	private static final String MOBILE_VERIFY = "verify";
	
	//查询用户信息完成
	public static final int Q_QUERY_USERINFO = 4;
	
	private View mView;
	//主界面activity
	private AddInfoActivity mActivity;
	//消息处理Handler
	private Handler handler;
	
	/**
	 * Created anew on each tap of the send link; the success and failure cases dismiss whichever
	 * dialog was created last.
	 */
	private ProgressDialog mProgressDialog;
	
	private TextView tvAi1phoneNotUse;
	private EditText edAi1SmsCode;
	private TextView tvAi1SmsCode;
	private Button btnAi1Next;
	private TextView tvAi1PhoneNum;
	private TextView tvAi1Countdown;
	private ImageButton btnAi1Back;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be AddInfoActivity; any other activity throws
		// ClassCastException here.
		mActivity = (AddInfoActivity) activity;		
		// Created on the main thread in onAttach, so the no-argument Handler binds to the main
		// looper and handleMessage runs there, letting the worker threads below change views only
		// by sending messages.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				switch(msg.what){
					//发送短信成功,获取MobileVfyStr
					case S_SMS_SEND_SUCESSFULLY:
						mProgressDialog.dismiss();
						Toast.makeText(getActivity(), "短信验证码发送成功", Toast.LENGTH_SHORT).show();
						mActivity.setMobileVfyStr(msg.getData().getString(MOBILE_VERIFY));
						break;
					//发送短信失败,获取错误提示
					case S_SMS_SEND_FAILED:
						mProgressDialog.dismiss();
						Toast.makeText(getActivity(), msg.getData().getString(RES_DESC), Toast.LENGTH_SHORT).show();
						break;	
					//一分钟倒计时
					case S_SMS_COUNTDOWN:
						// Worked example: the message queued with a 45-second delay carries 15 and
						// is shown as 剩余15秒; the one queued at 60 seconds carries 0 and brings the
						// send link back.
						int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
						Log.i("remainSecond", "get remain msg " + remainSecond);
						if(remainSecond <= 0) {
							 tvAi1SmsCode.setVisibility(View.VISIBLE);
							 tvAi1Countdown.setVisibility(View.GONE);
						} else {
							tvAi1SmsCode.setVisibility(View.GONE);
							tvAi1Countdown.setVisibility(View.VISIBLE);
							tvAi1Countdown.setText("剩余" + String.valueOf(remainSecond) + "秒");
						}
						break;
					case Q_QUERY_USERINFO:
						//解析和获取用户信息
						Map<String, String> resMap = (Map<String, String>) msg.obj;
						String mobile = resMap.get("bindMobile");
						tvAi1PhoneNum.setText(mobile);
						//将用户的手机号码传给activity
						mActivity.setMobile(mobile);
						break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_1, null);
		tvAi1phoneNotUse = (TextView) mView.findViewById(R.id.tvAi1phoneNotUse);
		edAi1SmsCode = (EditText) mView.findViewById(R.id.edAi1SmsCode);
		tvAi1SmsCode = (TextView) mView.findViewById(R.id.tvAi1SmsCode);
		btnAi1Next = (Button) mView.findViewById(R.id.btnAi1Next);
		tvAi1PhoneNum = (TextView) mView.findViewById(R.id.tvAi1PhoneNum);
		tvAi1Countdown = (TextView) mView.findViewById(R.id.tvAi1Countdown);
		btnAi1Back = (ImageButton) mView.findViewById(R.id.btnAi1Back);
		// Shows the activity's cached number at once; the user query below replaces it when its
		// Q_QUERY_USERINFO message arrives.
		tvAi1PhoneNum.setText(mActivity.getMobile());
		//查询用户信息获取用户的绑定手机
		CallAPIThread.excuteNewThread(new Runnable() {
			
			@Override
			public void run() {
				// Prefers the account id already set on the activity (step two sets it after a
				// successful submit) and falls back to the logged-in user's; if both are null,
				// null is passed to the query.
				String accountId = null;
				if(mActivity.getAccountId() != null) {
					accountId = mActivity.getAccountId();
				} else if (mActivity.getLoginUser().getAccountId() != null) {
					accountId = mActivity.getLoginUser().getAccountId();
				}
				
				Log.i("AddInfoStepOneFragment", "mActivity.getLoginUser().getAccountId() " +mActivity.getLoginUser().getAccountId() + " mActivity.getAccountId() " + mActivity.getAccountId());
				Log.i("AddInfoStepOneFragment", "account Id " + accountId);
				ResponseResult responseResult = UserApi.queryuser(mActivity, accountId);
				Message msg = new Message();
				msg.what = Q_QUERY_USERINFO;
				Log.i("AddInfoStepOneFragment", "responseResult.getJsonData() " + responseResult.getJsonData());
				// The parsed map travels in msg.obj rather than in a Bundle, and handleMessage
				// casts it back.
				msg.obj = InterfaceUtils.getResponseResult(responseResult.getJsonData());
				handler.sendMessage(msg);				
			}
		}, mActivity);	
		
		tvAi1phoneNotUse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is informational only; its button has no listener, so tapping it just
				// closes the dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("提示");
				alert.setMessage("请使用PC访问欢聚宝官网：http://pay.example重新设置手机号码");
				alert.setPositiveButton("好的",null);
				alert.show();
			}
		});
		
		btnAi1Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back from step one closes the whole activity rather than popping a fragment.
				mActivity.finish();
			}
		});
		
		btnAi1Next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String smsCode = edAi1SmsCode.getText().toString();
				// Only blank input is rejected; the code gets no further check here and is stored
				// on the activity for step two to send with the profile data.
				if(checkSmsCode(smsCode)) {
					// Replaces whatever fragment is in a_addinfo, normally this one, with a new
					// step two, using two separate transactions; the SMS code is stored on the
					// activity before step two is added.
					mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_addinfo)).commit();
					AddInfoStepTwoFragment addInfoStepTwoFragment = new AddInfoStepTwoFragment();
					mActivity.setSmsCode(edAi1SmsCode.getText().toString());
					mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepTwoFragment).commit();  
				}				
			}
		});		
		
		tvAi1SmsCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage("正在发送短信验证码");
	        	mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				Thread thread = new Thread(){
					@Override
					public void run() {
						// The network call runs on a worker thread, and its results reach the UI
						// only through handler messages.
						ResponseResult res = ToolApi.sendSms(mActivity, 31, null);	
						// Any non-negative result code counts as sent; a null response or a
						// negative code goes to the failure branch.
						if(res != null && res.getResultCode() >= 0) {
							// Queues every countdown message at once, with rising delays: inside
							// the loop retryDelaySecond runs from 60 down to 0 (61 messages), each
							// one delayed that many seconds and carrying 60 minus it. The display
							// therefore counts down from 60 to 0, one step per second.
							int retryDelaySecond = REMAIN_SECOND + 1;
							while(retryDelaySecond-- > 0) {
								Log.i("remainSecond", "" +retryDelaySecond);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND - retryDelaySecond);
								msg.setData(bundle);
								msg.what = S_SMS_COUNTDOWN; 
								handler.sendMessageDelayed(msg, retryDelaySecond * 1000);
							}
							//获取验证字符串
							Message msg = new Message();
							// The zero-delay countdown message was queued before this one, so it
							// is handled first; this message then saves mobileVfyStr on the
							// activity.
							Map<String, String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
							//发送验证码成功
							Bundle bundle = new Bundle();
							bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
							msg.setData(bundle);
							msg.what = S_SMS_SEND_SUCESSFULLY;
							handler.sendMessage(msg);						
						} else {
							//短信验证码发送失败
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// Default text, used unless ExceptionEnums maps the result code to a
							// description.
							String resDesc = "短信验证码发送失败";
							if(res != null && ExceptionEnums.getDescByCode(res.getResultCode())!= null) {
								resDesc = ExceptionEnums.getDescByCode(res.getResultCode());
							} 
							bundle.putString(RES_DESC, resDesc);
							msg.setData(bundle);
							msg.what = S_SMS_SEND_FAILED;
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
	 * Returns true for any non-blank input; for null, empty or whitespace-only input it shows a
	 * toast and returns false. Format and length are not checked.
	 */
	private boolean checkSmsCode(String smsCode) {
		if(smsCode != null && !smsCode.trim().equals("")) {
			return true;
		} 
		Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
		return false;
	}

}
