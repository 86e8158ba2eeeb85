/*
 * Drives the first step of the add-info flow. It shows the bound mobile number, requests an SMS
 * verification code, and moves on once a code has been typed. onCreateView starts a background
 * user query and wires up the click listeners. Worker threads report back only by posting Messages
 * to the Handler built in onAttach, which updates the views. Values gathered here (mobile, server
 * verify string, typed code) are stored on the hosting AddInfoActivity for later steps. Moving
 * forward swaps this fragment in the a_addinfo container for AddInfoStepTwoFragment.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

import java.util.Map;

/**
 * 添加资料第一步Fragment
 */
public class AddInfoStepOneFragment extends BaseFragment {
	/**
	 * Handler message codes shared by the user-query thread and the SMS thread; each value must
	 * stay distinct so handleMessage routes it correctly.
	 */
	public static final int Q_QUERY_USERINFO = 4; // 查询用户信息

	public static final int S_SMS_SEND_SUCESSFULLY = 1; // 发送短信验证码成功
	public static final int S_SMS_SEND_FAILED = 2; // 发送短信验证码失败
	public static final int S_SMS_COUNTDOWN = 3;//开始倒计时。


	/**
	 * Bundle keys used to carry values from the worker threads to the handler.
	 */
	private static final String RES_DESC = "desc";
	private static final String MOBILE_VERIFY = "verify";// 服务器返回的短信验证码
	private static final String COUNTDOWN_SECOND = "second";// 倒计时剩余秒数
	/**
	 * Length of the countdown; the SMS thread posts one countdown message for each value from this
	 * down to 0.
	 */
	private static final int REMAIN_SECOND = 60;

	private AddInfoActivity mActivity;
	private ProgressDialog mProgressDialog;
	private View mView;
	private TextView tvAi1phoneNotUse; // 该手机号不能使用?

	private TextView tvAi1SmsCode; // 发送短信验证码
	private TextView tvAi1Countdown;//倒计时
	private EditText edAi1SmsCode; // 短信验证码输入框
	private Button btnAi1Next; // 下一步
	private TextView tvAi1PhoneNum; // 手机号显示
	private ImageButton btnAi1Back;// 返回
	
	private Handler handler; // 处理消息
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (AddInfoActivity) activity;
		// A Handler built with no arguments binds to the looper of the thread calling onAttach,
		// the main thread, so handleMessage may touch views. It is built here, before onCreateView
		// starts any thread that posts to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// bindMobile from the parsed query result replaces the number first shown from the
				// activity, and is saved back to the activity for later steps.
				case Q_QUERY_USERINFO:
					Map<String,String> queryResult = (Map<String, String>)msg.obj;
					String phone = queryResult.get("bindMobile");
					tvAi1PhoneNum.setText(phone);
					mActivity.setMobile(phone);
					break;
					
				// Both SMS outcomes dismiss the progress dialog opened by the send click. The
				// verify string returned by the server is kept on the activity for the final
				// submit.
				case S_SMS_SEND_SUCESSFULLY:
					mProgressDialog.dismiss();
					Toast.makeText(mActivity, "短信验证码发送成功",
							Toast.LENGTH_SHORT).show();
					// 设置短信验证码
					mActivity.setMobileVfyStr(msg.getData().getString(
							MOBILE_VERIFY));
					break;
				case S_SMS_SEND_FAILED:
					mProgressDialog.dismiss();
					Toast.makeText(mActivity,
							msg.getData().getString(RES_DESC),
							Toast.LENGTH_SHORT).show();
					break;
					
					// Countdown values arrive in descending order, one per second. A positive
					// value hides the send link and shows the remaining seconds; 0 restores the
					// link so another code can be requested.
					case S_SMS_COUNTDOWN:
						int remainSecond  = msg.getData().getInt(
								COUNTDOWN_SECOND);
						Log.i("remainSecond", "get remain msg "+remainSecond);
						if(remainSecond  <= 0){
							tvAi1SmsCode.setVisibility(View.VISIBLE);
							tvAi1Countdown.setVisibility(View.GONE);
							
						}else{
							tvAi1SmsCode.setVisibility(View.GONE);
							tvAi1Countdown.setVisibility(View.VISIBLE);
							tvAi1Countdown.setText("剩余"+String.valueOf(remainSecond)+"秒");
						}
					
						break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_addinfo_1, null);

		tvAi1phoneNotUse = (TextView) mView
				.findViewById(R.id.tvAi1phoneNotUse);
		edAi1SmsCode = (EditText) mView.findViewById(R.id.edAi1SmsCode);
		tvAi1SmsCode = (TextView) mView.findViewById(R.id.tvAi1SmsCode);
		btnAi1Next = (Button) mView.findViewById(R.id.btnAi1Next);
		tvAi1PhoneNum = (TextView) mView.findViewById(R.id.tvAi1PhoneNum);
		tvAi1Countdown = (TextView) mView.findViewById(R.id.tvAi1Countdown);
		btnAi1Back = (ImageButton) mView.findViewById(R.id.btnAi1Back);
		
		// 初始化手机号码
		tvAi1PhoneNum.setText(mActivity.getMobile());
		
		// After showing the activity's stored mobile, the worker queries by the logged-in account
		// id, turns the JSON reply into a map, and posts it as Q_QUERY_USERINFO.
		CallAPIThread.excuteNewThread(new Runnable() {
			
			@Override
			public void run() {
				ResponseResult responseResult = UserApi.queryuser(mActivity, mHuanJuBaoApp.getLoginUser().getAccountId());
				Message msg = new Message();
				msg.what = Q_QUERY_USERINFO;
				Log.i("AddInfoStepOneFragment", "responseResult.getJsonData() "+responseResult.getJsonData());
				msg.obj = InterfaceUtils.getResponseResult(responseResult.getJsonData());
				AddInfoStepOneFragment.this.handler.sendMessage(msg);
			}
		}, mActivity);
		

		// 提示手机号码不能使用
		tvAi1phoneNotUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				 alert.setTitle("提示");
				 alert.setMessage("请使用PC访问欢聚宝官网：http://pay.example重新设置手机号码");
				 alert.setPositiveButton("好的",null);
				 alert.show();
			}
		});
		// 返回
		btnAi1Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();;
			}
		});
		// 点击进入下一步
		btnAi1Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsCode = edAi1SmsCode.getText().toString();

				// checkSmsCode only rejects blank input; the code is not compared with anything
				// here. The current fragment in a_addinfo is removed before step two is added, so
				// the container holds one step at a time.
				if (checkSmsCode(smsCode)) {
					mActivity
							.getSupportFragmentManager()
							.beginTransaction()
							.remove(mActivity.getSupportFragmentManager()
									.findFragmentById(R.id.a_addinfo)).commit();
					AddInfoStepTwoFragment addInfoStepTwoFragment = new AddInfoStepTwoFragment();
					// Stores the typed code, untrimmed, for the submit in step two.
					mActivity.setSmsCode(edAi1SmsCode.getText().toString());
					mActivity.getSupportFragmentManager().beginTransaction()
							.add(R.id.a_addinfo, addInfoStepTwoFragment)
							.commit();
				}
			}
		});
		// 发送短信验证码
		tvAi1SmsCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送短信验证码
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage("正在发送短信验证码");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();

				Thread thread = new Thread() {
					@Override
					public void run() {
						// 31 is passed to ToolApi.sendSms as it stands. A null result or a
						// negative result code counts as failure, using the ExceptionEnums
						// description when a result exists.
						ResponseResult res = ToolApi.sendSms(mActivity,
								31, null);

						if (res == null || res.getResultCode() < 0) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							String errString = "短信验证码发送失败";
							if(res != null){
								errString = ExceptionEnums.getDescByResult(res);
							}
							bundle.putString(RES_DESC, errString);
							msg.setData(bundle);
							msg.what = S_SMS_SEND_FAILED;
							handler.sendMessage(msg);
						} else {
							// 每秒发送一次倒计时消息
							for(int i=61;i-->0;){
								Log.i("remainSecond", ""+i);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND-i);
								msg.setData(bundle);
								msg.what = S_SMS_COUNTDOWN;
								handler.sendMessageDelayed(msg, i*1000);
							}
							
							// Posted after the countdown messages are queued; mobileVfyStr is
							// taken from the JSON map of the reply.
							Message msg = new Message();
							Map<String,String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
							Bundle bundle = new Bundle();
							bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
							msg.setData(bundle);
							msg.what = S_SMS_SEND_SUCESSFULLY;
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
	 * 验证短信验证码
	 * 
	 * @param smsCode 短信验证码
	 * 
	 * @return 是否已输入
	 */
	private boolean checkSmsCode(String smsCode) {
		boolean isValid = false;
		// Whitespace-only input counts as empty and shows a toast; any other text passes.
		if (smsCode == null || smsCode.trim().equals("")) {
			Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}

		return isValid;
	}
}
