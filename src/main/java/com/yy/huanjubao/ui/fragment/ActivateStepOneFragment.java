/*
 * First step of account activation: the user enters a phone number, requests an SMS code, enters
 * the code and an optional remind id, and submits. The SMS send runs on a plain Thread that
 * reports back only through Messages to the Handler installed in onAttach. That Handler updates
 * the dialog, the toasts, the countdown label and the hosting activateActivity. Collected values
 * are written into activateActivity before submitActivateInfo is called, and an SMS content
 * observer lives from onCreateView to onDestroyView.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.yy.huanjubao.component.SmsContent;
import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.ui.WebviewActivity;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class ActivateStepOneFragment extends ActiveAbstractFragment{
	
	private Activity mActivity;
	private View mView;
	/**
	 * Bundle keys shared by the send thread and the Handler; both sides must use the same
	 * constant.
	 */
	private static final String MOBILE_VERIFY = "verify";
	private static final String RES_DESC = "desc";
	private static final String COUNTDOWN_SECOND = "second";
	/**
	 * Length of the resend countdown in seconds; the send loop subtracts from it to get each label
	 * value.
	 */
	private static final int REMAIN_SECOND = 60;
    private ImageButton btnA1Back;
    private EditText edRemind;
    private TextView tvYyPassport;
    private EditText etUserPhone;
    private EditText edSmsCode;
    private TextView tvSmsCode;
    private TextView tvCountdown;
    private Button btnActiveNext;
    private TextView userProtocol;
    private ProgressDialog mProgressDialog;
    private SmsContent smsContent;
    /**
     * Message codes for the Handler; the countdown message carries the seconds left under
     * COUNTDOWN_SECOND.
     */
    public static final int S_SMS_SEND_SUCESSFULLY = 1;
    public static final int S_SMS_SEND_FAILED = 2;
    public static final int S_SMS_COUNTDOWN = 3;
    
    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	mActivity = activity;
    	// Handler() binds to the looper of the thread running onAttach, which is the main thread,
    	// so every case below may touch views even when the message was posted from the send
    	// thread.
    	setHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    // mProgressDialog is created by the SMS link's click before the thread that
                    // posts this message starts, so it is set here.
                    case S_SMS_SEND_SUCESSFULLY:
                    	//获取了短信验证码
                    	mProgressDialog.dismiss();
                    	Toast.makeText(getActivity(),"短信验证码发送成功", Toast.LENGTH_SHORT).show();
                    	
                    	// The verification string from the send reply is stored on
                    	// activateActivity; it is null if the reply had no mobileVfyStr entry.
                    	String mobileVfyStr = msg.getData().getString(MOBILE_VERIFY);
                    	activateActivity.setMobileVfyStr(mobileVfyStr);
                    	break;
                    case S_SMS_SEND_FAILED:
                    	mProgressDialog.dismiss();
                        Toast.makeText(getActivity(), msg.getData().getString(RES_DESC), Toast.LENGTH_SHORT).show();
                        
                        break;
                    case S_SMS_COUNTDOWN:
                    	int remainSecond = msg.getData().getInt(COUNTDOWN_SECOND);
                    	Log.i("remainSecond", "get remain msg "+remainSecond);
                    	// A value of 0 or less ends the countdown and shows the SMS link again so
                    	// another code can be requested. Otherwise the link stays hidden, which
                    	// blocks repeat sends while time remains.
                    	if(remainSecond <= 0){
                    		tvSmsCode.setVisibility(View.VISIBLE);
                            tvCountdown.setVisibility(View.GONE);
                    	}else{
                    		tvSmsCode.setVisibility(View.GONE);
                            tvCountdown.setVisibility(View.VISIBLE);
                            tvCountdown.setText("剩余"+String.valueOf(remainSecond)+"秒");
                    	}
                        
                        break;
                    // Takes accountId from the message, removes whatever fragment sits in the
                    // a_active container, and adds ActivateStepThreeFragment in its place, as two
                    // separate transactions.
                    case 20:
                        activateActivity.setAccountId(msg.getData().getString("accountId"));
                        activateActivity.getSupportFragmentManager().beginTransaction().remove(activateActivity.getSupportFragmentManager().findFragmentById(R.id.a_active)).commit();
                    	
                    	ActivateStepThreeFragment activateStepThreeFragment = new ActivateStepThreeFragment();
                    	activateActivity.getSupportFragmentManager().beginTransaction().add(R.id.a_active, activateStepThreeFragment).commit();
                        break;
                    case 21:
                    	Toast.makeText(getActivity(), msg.getData().getString("errMsg"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

    	});
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_active_1, null);
		edRemind = (EditText)mView.findViewById(R.id.edRemind);
        tvYyPassport = (TextView)mView.findViewById(R.id.tvYyPassport);
        etUserPhone = (EditText)mView.findViewById(R.id.etUserPhone);
        edSmsCode = (EditText)mView.findViewById(R.id.edSmsCode);
        tvSmsCode = (TextView)mView.findViewById(R.id.tvSmsCode);
        tvCountdown = (TextView)mView.findViewById(R.id.tvCountdown);
        btnActiveNext = (Button)mView.findViewById(R.id.btnActiveNext);
        
        btnA1Back = (ImageButton)mView.findViewById(R.id.btnA1Back);
        userProtocol = (TextView)mView.findViewById(R.id.userProtocol);

        if(activateActivity.getYyPassport() != null){
            tvYyPassport.setText(activateActivity.getYyPassport());
        }
       
       String phone = phoneInfo.getCNReallyPhone();
    	
        if(phone == null || phone.trim().equals("")){
            activateActivity.getMobile();
        }
        
        // The observer watches the whole SMS provider tree, with descendants included, and is
        // given edSmsCode. onDestroyView unregisters it, so each created view registers one
        // observer and releases it.
        smsContent = new SmsContent(activateActivity,  new Handler(),edSmsCode);  
        activateActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent); 
        
        Log.i("Aphone","phoneNum:"+phoneInfo.getPhoneInfo());
		btnA1Back.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		mActivity.finish();
        	}
		});
	    userProtocol.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	            Intent intent = new Intent(mActivity,WebviewActivity.class);
	            intent.putExtra("title", "欢聚宝用户协议");
	            intent.putExtra("buttonText", "同意");
	            intent.putExtra("url", "http://s.portal.example/front/static/protocol.html");
	            mActivity.startActivity(intent);
	        }
	    });
	    tvSmsCode.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	            String phoneNum = etUserPhone.getText().toString();
                if(checkPhoneNum(phoneNum)){
                	activateActivity.setMobile(phoneNum);
                    mProgressDialog=new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("正在发送短信验证码");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                    // phoneFinal captures the number for the thread, since the anonymous Thread
                    // can only read final locals.
                    final String phoneFinal = new String(phoneNum);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            ResponseResult res;
                            res = ToolApi.sendSms(activateActivity, 30, phoneFinal);
                           
                            // Any non-negative result code counts as sent; a null response or a
                            // negative code goes to the failure branch.
                            if(res != null && res.getResultCode() >=0 ){
                            	// 为倒计时的每一秒预先排队一条延时消息
                            	int remainSecond = 60+1;
                            	// remainSecond is decremented after each test, so the loop runs 61
                            	// times with values 60 down to 0. The message for value r is
                            	// delayed r seconds and carries 60 - r. So 60 shows at once, 59
                            	// after one second, and 0 after sixty seconds, which shows the SMS
                            	// link again.
                            	while(remainSecond-->0){
                            		Log.i("remainSecond",""+remainSecond);
                            		Message msg = new Message();
                            		Bundle bundle = new Bundle();
                            		bundle.putInt(COUNTDOWN_SECOND, REMAIN_SECOND-remainSecond);
                            		msg.setData(bundle);
                            		msg.what = S_SMS_COUNTDOWN;
                            		getHandler().sendMessageDelayed(msg, remainSecond*1000);
                            	}
                            	//获取了短信验证码
                                Message msg = new Message();
                                Map<String,String> mapRes = InterfaceUtils.getResponseResult(res.getJsonData());
                                Bundle bundle = new Bundle();
                                bundle.putString(MOBILE_VERIFY, mapRes.get("mobileVfyStr"));
                                msg.setData(bundle);
                                msg.what=S_SMS_SEND_SUCESSFULLY;
                                getHandler().sendMessage(msg);
                            }else{
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                String resDesc = "短信验证码发送失败";
                                // The default failure text is replaced by the ExceptionEnums
                                // description when the response exists and its code has one.
                                if(res!=null && ExceptionEnums.getDescByCode(res.getResultCode()) != null)
                                	resDesc = ExceptionEnums.getDescByCode(res.getResultCode());
                                
                                bundle.putString(RES_DESC, resDesc);
                                msg.setData(bundle);
                                msg.what=S_SMS_SEND_FAILED;
                                getHandler().sendMessage(msg);
                            }
                        }
                    };
        	        thread.start();
                }  
	        }
	    });
	    btnActiveNext.setOnClickListener(new OnClickListener(){
	
	        @Override
	        public void onClick(View v){
	        	Log.i("btnActiveNext", "onclick");
	            String phoneNum = etUserPhone.getText().toString();
	            // The phone is validated before the SMS code, so one tap shows at most one toast;
	            // the remind id is optional and stored only when not blank.
	            if(checkPhoneNum(phoneNum)){
	                String smsCode = edSmsCode.getText().toString();
	                String edRemindText = edRemind.getText().toString();
	                if(checkSmsCode(smsCode)){
	                	if(!HJBStringUtils.isBlank(edRemindText)){
	                		activateActivity.setRemindId(edRemindText);
	                	}
	                	activateActivity.setMobile(phoneNum);
	                    activateActivity.setSmsCode(smsCode);
	                    submitActivateInfo();
	                }
	            }
	        }
	    });
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Nulling the field keeps a later onDestroyView from unregistering the same observer
		// again.
		if(smsContent != null){
			activateActivity.getContentResolver().unregisterContentObserver(smsContent);
			smsContent = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Returns true only for a non-blank number that AndroidUtils.isMobiPhoneNum accepts; otherwise
	 * it toasts the reason and returns false.
	 */
	private boolean checkPhoneNum(String phoneNum){
        if(phoneNum == null || phoneNum.trim().equals("")){
            Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        }else if(!AndroidUtils.isMobiPhoneNum(phoneNum)){
            Toast.makeText(getActivity(), "手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
        }else{
            return true;
        }
        return false;
    }
    
    /**
     * Only checks that the code is not blank; its format is not checked here.
     */
    private boolean checkSmsCode(String smsCode){
        if(smsCode == null || smsCode.trim().equals("")){
            Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
        }else{
            return true;
        }
        return false;
    }
}
