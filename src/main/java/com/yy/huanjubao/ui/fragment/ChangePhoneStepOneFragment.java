/*
 * First step of a phone-number change: it shows the current mobile number from the host
 * ChangePhoneActivity, requests an SMS code on a worker thread and collects the code the user
 * types. The worker reports back through the handler field, which applies the result and a
 * once-per-second countdown on the thread that created the fragment. The results are kept on the
 * host activity through setOldMobileVfyStr and setOldSmsCode. Next replaces this fragment with
 * ChangePhoneStepTwoFragment in the a_changephone container.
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
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.ui.ChangePhoneActivity;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class ChangePhoneStepOneFragment extends Fragment {

	/**
	 * These values go in Message.what and are matched in handleMessage.
	 */
	public static final int S_SMS_SEND_SUCESSFULLY = 1;
	public static final int S_SMS_SEND_FAILED = 2;
	public static final int S_SMS_COUNTDOWN = 3;
	/**
	 * Keys for the data that each message carries in its Bundle.
	 */
	private static final String RES_DESC = "desc";
	private static final String MOBILE_VERIFY = "verify"; //短信验证码
	private static final String COUNTDOWN_SECOND = "second"; //倒计时
	/**
	 * Number of seconds the send link stays hidden after a successful request.
	 */
	private static final int REMAIN_SECOND = 60; // 重发间隔

	private ProgressDialog mProgressDialog;
	private ChangePhoneActivity mActivity;
	private View mView;
	
	private TextView tvCp1PhoneNum;
	private TextView tvCp1SmsCode;
	private TextView tvCp1Countdown;
	private TextView tvCp1phoneNotUse;
	private EditText edCp1SmsCode;
	private Button btnCp1Next;
	private ImageButton btnCp1Back;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ChangePhoneActivity, and any other host throws
		// ClassCastException; onCreateView needs this field to show the mobile number.
		mActivity = (ChangePhoneActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_changephone_1,null);
		tvCp1PhoneNum = (TextView) mView.findViewById(R.id.tvCp1PhoneNum);
		tvCp1SmsCode = (TextView) mView.findViewById(R.id.tvCp1SmsCode);
		edCp1SmsCode = (EditText) mView.findViewById(R.id.edCp1SmsCode);
		btnCp1Next = (Button) mView.findViewById(R.id.btnCp1Next);
		btnCp1Back = (ImageButton) mView.findViewById(R.id.btnCp1Back);
		tvCp1Countdown = (TextView) mView.findViewById(R.id.tvCp1Countdown);
		tvCp1PhoneNum.setText(mActivity.getMobile());
		tvCp1phoneNotUse = (TextView)mView.findViewById(R.id.tvCp1phoneNotUse);
		//关闭按钮绑定
		btnCp1Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		//手机不可用时提示
		tvCp1phoneNotUse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("提示");
				alert.setMessage("请使用PC访问欢聚宝官网：http://pay.example重新设置手机号码");
				alert.setPositiveButton("好的", null);
				alert.show();
			}
		});
		//请求短信验证码
		tvCp1SmsCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The handler closes this dialog on success or on failure; countdown messages
				// leave it alone.
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage("正在发送短信验证码");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				
				Thread thread = new Thread(){
					@Override
					public void run() {
						ResponseResult res = ToolApi.sendSms(mActivity, 10, null);
						// A null result or a negative result code counts as failure, and the
						// default text is kept when getDescByCode returns null.
						if (res == null || res.getResultCode() < 0) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							String resDesc = "短信验证码发送失败";
							if (res != null && ExceptionEnums.getDescByCode(res.getResultCode()) != null) {
								resDesc = ExceptionEnums.getDescByCode(res.getResultCode());
							}
							bundle.putString(RES_DESC, resDesc);
							msg.setData(bundle);
							msg.what = S_SMS_SEND_FAILED;
							handler.sendMessage(msg);
							return;
						} 
						// Queues every countdown message at once rather than sleeping. The counter
						// starts at 61 and is decremented inside the put, so the first message
						// carries 60-60=0 with a 60000 ms delay, the next carries 1 with 59000 ms,
						// and the last carries 60 with no delay. The screen shows 60 at once, one
						// less each second, and at 60 s the value 0 brings the send link back.
						for(int retryDelaySecond = REMAIN_SECOND+1; retryDelaySecond > 0; ) {
							Log.i("remainSecond",retryDelaySecond -1 + "");
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND - (--retryDelaySecond));
							msg.setData(bundle);
							msg.what = S_SMS_COUNTDOWN;
							handler.sendMessageDelayed(msg, retryDelaySecond * 1000); //每秒发送一个消息更新界面
						}
						//获取短信验证码成功，保存短信验证码
						Message msg = new Message();
						// The verify string comes from the parsed response JSON under
						// mobileVfyStr.
						Map<String,String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
						Bundle bundle = new Bundle();
						bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
						msg.setData(bundle);
						msg.what = S_SMS_SEND_SUCESSFULLY;
						handler.sendMessage(msg);
					}
				};
				thread.start();
			}
		});
		///下一步
		btnCp1Next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsCode = edCp1SmsCode.getText().toString();
				// Only a blank entry is rejected; the typed code is not compared with anything
				// here.
				if(checkSmsCode(smsCode)){
					// Removes whatever fragment is in a_changephone, then adds step two there in a
					// second transaction; the typed code is stored on the activity before the add.
					mActivity.getSupportFragmentManager().beginTransaction()
					.remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.a_changephone)).commit(); // 销毁当前fragment
					ChangePhoneStepTwoFragment changePhoneStepTwoFragment = new ChangePhoneStepTwoFragment();
					mActivity.setOldSmsCode(edCp1SmsCode.getText().toString());
					mActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_changephone, changePhoneStepTwoFragment).commit();
				}
			}
		});
		return mView;
	}

	private boolean checkSmsCode(String smsCode) {
		if(smsCode == null || smsCode.trim().equals("")){
			Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The handler is created with the fragment, so it is bound to the looper of that thread, and
	 * its view changes run there instead of on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case S_SMS_SEND_SUCESSFULLY:	
				mProgressDialog.dismiss();
				Toast.makeText(ChangePhoneStepOneFragment.this.getActivity(), "短信验证码发送成功",Toast.LENGTH_SHORT).show();
				mActivity.setOldMobileVfyStr(msg.getData().getString(MOBILE_VERIFY));
				break;
			case S_SMS_SEND_FAILED:
				mProgressDialog.dismiss();
				Toast.makeText(ChangePhoneStepOneFragment.this.getActivity(), msg.getData().getString(RES_DESC),Toast.LENGTH_SHORT).show();
				break;
			case S_SMS_COUNTDOWN:
				int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
				// Zero arrives last, 60 seconds after success, and shows the send link again; any
				// positive value hides the link and shows the seconds left.
				if(remainSecond <= 0){
					tvCp1SmsCode.setVisibility(View.VISIBLE);
					tvCp1Countdown.setVisibility(View.GONE);
				}else {
					tvCp1SmsCode.setVisibility(View.GONE);
					tvCp1Countdown.setVisibility(View.VISIBLE);
					tvCp1Countdown.setText("剩余" + String.valueOf(remainSecond) + "秒");
				}
				break;
			default:
				break;
			}
		}
	};

	
}
