/*
 * Runs the first step of changing the account's phone number. It shows the logged-in user's
 * current number and requests an SMS code on a background thread. Once the user enters a code, it
 * passes that code to the host activity and swaps in the step-two fragment. The worker thread
 * never touches views. It posts messages to the handler field, which updates the progress dialog,
 * toasts and countdown on the handler's own thread. A successful send also schedules a countdown
 * that hides the send link until it reaches zero, and the verification string in the response is
 * stored on the host activity.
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
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class ChangePhoneStepOneFragment extends BaseFragment {
	
	private View mView;
	private TextView tvCp1PhoneNum , tvCp1SmsCode , tvCp1phoneNotUse , tvCp1Countdown;
	private EditText edCp1SmsCode;
	private Button btnCp1Next;
	private ImageButton btnCp1Back;
	private ChangePhoneActivity mActivity;
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a ChangePhoneActivity, whose setters receive the
		// entered code and the verification string.
		mActivity = (ChangePhoneActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_1, null);
		
		tvCp1PhoneNum 	 = (TextView) mView.findViewById(R.id.tvCp1PhoneNum);
		tvCp1SmsCode     = (TextView) mView.findViewById(R.id.tvCp1SmsCode);
		edCp1SmsCode 	 = (EditText) mView.findViewById(R.id.edCp1SmsCode);
		btnCp1Next 	   	 = (Button)   mView.findViewById(R.id.btnCp1Next);
		btnCp1Back 		 = (ImageButton)   mView.findViewById(R.id.btnCp1Back);
		tvCp1Countdown	 = (TextView) mView.findViewById(R.id.tvCp1Countdown);
		tvCp1PhoneNum.setText(mHuanJuBaoApp.getLoginUser().getMobile());
		
		tvCp1phoneNotUse = (TextView) mView.findViewById(R.id.tvCp1phoneNotUse);
		
		// 返回按钮
		btnCp1Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// 手机号不在使用?
		tvCp1phoneNotUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity); 
				alert.setTitle("提示");
				alert.setMessage("请使用PC访问欢聚宝官网：http://portal.example重新设置手机号码");
				alert.setPositiveButton("好的", null); 
				alert.show();
			}
		});
		
		// 点击后发送短信
		tvCp1SmsCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 等待动画
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage("正在发送短信验证码");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				
				Thread thread = new Thread(){
					@Override
					public void run() {
						// A null result or a negative result code takes the failure branch below.
						ResponseResult res = ToolApi.sendSms(mActivity , 10 , null);
						if(res != null && res.getResultCode() >= 0){
							// Starting at 61 with a post-decrement posts 61 messages. The first
							// iteration sees 60 and posts value 0 delayed 60000 ms, and the last
							// sees 0 and posts value 60 with no delay. So the display shows 60 at
							// once, 59 after one second, and so on down to 0 after sixty seconds.
							int remainSecond = REMAIN_SECOND + 1;
							while(remainSecond-- > 0){
								Log.i("remainSecond" , "" + remainSecond);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND -remainSecond);
								msg.setData(bundle);
								
								msg.what = S_SMS_COUNTDOWN;
								handler.sendMessageDelayed(msg , remainSecond*1000);
							}
							
							Message msg = new Message();
							// The verification string is read from the response's JSON and handed
							// to the handler, which stores it on the activity.
							Map<String , String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
							Bundle bundle = new Bundle();
							bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
							msg.setData(bundle);
							msg.what = S_SMS_SEND_SUCESSFULLY;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							String resDesc = "短信验证码发送失败";
							if(res != null)
								resDesc = ExceptionEnums.getDescByResult(res);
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
		
		// 点击后下一步
		btnCp1Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsCode = edCp1SmsCode.getText().toString();
				// checkSmsCode only rejects blank input, so any non-blank text moves the flow on.
				if(checkSmsCode(smsCode)){
					// Removes the fragment now in the a_changephone container, which is this one,
					// before adding step two, so the two steps are not shown at once.
					mActivity.getSupportFragmentManager().beginTransaction().remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_changephone)).commit();
					ChangePhoneStepTwoFragment changePhoneStepTwoFragment = new ChangePhoneStepTwoFragment();
					// The untrimmed text is stored, so spaces that passed the blank check are
					// kept.
					mActivity.setOldSmsCode(edCp1SmsCode.getText().toString());
					mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_changephone , changePhoneStepTwoFragment).commit();
				}
			}
		});
		
		return mView;
	}
	
	/**
	 * Returns true for text that is non-blank after trimming. For null, empty or whitespace-only
	 * input it shows a toast and returns false.
	 */
	private boolean checkSmsCode(String smsCode){
		//判断输入是否不为空
		if(smsCode!=null && !smsCode.trim().equals("")){
			return true;
		}else{
			Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	private static final int REMAIN_SECOND = 60; // 剩余时间60s
	// 发送短信handler what
	public static final int S_SMS_SEND_SUCESSFULLY = 1;
	public static final int S_SMS_SEND_FAILED = 2;
	public static final int S_SMS_COUNTDOWN = 3;
	
	// 发送短信handler string
	private static final String MOBILE_VERIFY = "verify";
	private static final String RES_DESC = "desc";
	private static final String COUNTDOWN_SECOND = "second";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and not on the sending thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case S_SMS_SEND_SUCESSFULLY:
				// The click listener assigns the dialog before starting the thread, so it is set
				// by the time this message arrives.
				mProgressDialog.dismiss();
				Toast.makeText(mActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
				mActivity.setOldMobileVfyStr(msg.getData().getString(MOBILE_VERIFY));
				break;
			case S_SMS_SEND_FAILED:
				mProgressDialog.dismiss();
				Toast.makeText(mActivity, msg.getData().getString(RES_DESC), Toast.LENGTH_SHORT).show();
				break;
			case S_SMS_COUNTDOWN:
				int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
				// Value 0 arrives last and restores the send link. A value such as 45 hides the
				// link and shows "剩余45秒".
				if(remainSecond <=0){
					tvCp1SmsCode.setVisibility(View.VISIBLE);
					tvCp1Countdown.setVisibility(View.GONE);
				}
				else{
					tvCp1SmsCode.setVisibility(View.GONE);
					tvCp1Countdown.setVisibility(View.VISIBLE);
					tvCp1Countdown.setText("剩余" + String.valueOf(remainSecond) + "秒");
				}
				break;
			}
		}
	};
}
