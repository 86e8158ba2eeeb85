/*
 * Shows the result of activating the credit feature. It reads the YY number, phone, total credit
 * and status from the launching intent, fills three text views, then picks a branch. When status
 * is "false" it shows a failure image and message. Otherwise a worker thread asks whether the
 * account has a payment password and, if not, reveals the set-password link on the UI thread. The
 * go-home button and the set-password link each start the next screen and finish this one; the
 * link first looks up the bound mobile on a worker thread.
 */
package com.yy.huanjubao.credit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class CreditActiveSucceedActivity extends BaseTradeActivity {

	ImageView imageCreditActiveSucceed;
	Button btnCreditActiveSucceedGoHome;
	
	TextView txtCreditActiveSucceed;
	TextView txtCreditActiveSucceedYYno;
	TextView txtCreditActiveSucceedPhone;
	TextView txtCreditActiveSucceedAmt;
	String yyno,phone,totalCredit,accountId;
	/**
	 * The "false" default never matters, because init overwrites it with the intent extra, which
	 * is null when the extra is absent.
	 */
	String status="false";
	TextView textCreditActiveSucceedSetPwd;
	
	private static final String BIND_MOBILE = "bindMobile";
	
	@Override
	protected int getLayoutId() {
		return R.layout.a_fun_credit_active_succeed;
	}

	@Override
	protected void init() {
		Intent intent=getIntent();
		// The account id is cached here so the password check and the AddInfo intent both use the
		// same value taken at start-up.
		accountId=mLoginUser.getAccountId();
		yyno = intent.getStringExtra("yyno");
		phone = intent.getStringExtra("phone");
		totalCredit = intent.getStringExtra("totalCredit");
		status = intent.getStringExtra("status");
		
		imageCreditActiveSucceed=(ImageView)this.findViewById(R.id.imageCreditActiveSucceed);
		txtCreditActiveSucceed=(TextView)this.findViewById(R.id.txtCreditActiveSucceed);
		btnCreditActiveSucceedGoHome=(Button)this.findViewById(R.id.btnCreditActiveSucceedGoHome);
		txtCreditActiveSucceedYYno=(TextView)this.findViewById(R.id.txtCreditActiveSucceedYYno);
		txtCreditActiveSucceedPhone=(TextView)this.findViewById(R.id.txtCreditActiveSucceedPhone);
		txtCreditActiveSucceedAmt=(TextView)this.findViewById(R.id.txtCreditActiveSucceedAmt);
		textCreditActiveSucceedSetPwd=(TextView)this.findViewById(R.id.textCreditActiveSucceedSetPwd);
		
		btnCreditActiveSucceedGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(tradeActivity,MainActivity.class);
				Bundle bundle = new Bundle();
				// The extras from putExtras are merged with the accountId extra, so MainActivity
				// receives both the serialized login user and the account id.
				bundle.putSerializable("loginUser", mLoginUser);
				intent.putExtra("accountId",mLoginUser.getAccountId());
				intent.putExtras(bundle);
				startActivity(intent);
				tradeActivity.finish();
			}
		});
		
		textCreditActiveSucceedSetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallAPIThread.excuteNewThread(new Runnable() {				
					@Override
					public void run() {
						// This runs on the worker thread. A non-zero result code is dropped
						// silently: no message is shown and the page stays open.
						final ResponseResult infoResult=UserApi.queryBindMobile(tradeActivity,mLoginUser.getAccountId());
						if(infoResult.getResultCode()==0){
							Map<String,String> infoMap=InterfaceUtils.getResponseResult(infoResult.getJsonData());
							// Starting the activity and finishing this one are posted to the UI
							// thread, because this block runs on the worker thread.
							tradeActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									String mobile=	infoMap.get(BIND_MOBILE);
									Intent intent2AddInfo = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("loginUser",mLoginUser);
									intent2AddInfo =new Intent(tradeActivity,AddInfoActivity.class);
									intent2AddInfo.putExtra("accountId", accountId);
									intent2AddInfo.putExtra("mobile", mobile);
									// The flag is passed as the string "true", not a boolean
									// extra.
									intent2AddInfo.putExtra("BACK_FLAG_START_MAIN_ACTIVITY", "true");
									intent2AddInfo.putExtras(b);
									startActivity(intent2AddInfo);
									tradeActivity.finish();
								}
							});
						}
					}
				}, tradeActivity);
			}
		});
		txtCreditActiveSucceedYYno.setText(yyno);
		txtCreditActiveSucceedPhone.setText(phone);
		txtCreditActiveSucceedAmt.setText(totalCredit);
		
		// Only the exact string "false" takes the failure branch. A missing status extra is null
		// and goes down the success path, which queries the password state.
		if("false".equals(status)){
			imageCreditActiveSucceed.setImageDrawable(getResources().getDrawable(R.drawable.credit_home_active_failed));
			txtCreditActiveSucceed.setText("“先玩后付” 激活失败！");
		}else{
			CallAPIThread.excuteNewThread(new Runnable() {				
				@Override
				public void run() {
					ResponseResult res = UserApi.haspwd(tradeActivity, accountId);
					if(res.getResultCode()==0){
						Map<String,String> map = InterfaceUtils.getResponseResult(res.getJsonData());
						String hasPayPwd = map.get("hasPayPwd");
						// The link is revealed only when hasPayPwd is exactly "false". A missing
						// key, any other value, or a failed call leaves the view as the layout
						// defined it.
						if("false".equals(hasPayPwd)){
							CreditActiveSucceedActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									textCreditActiveSucceedSetPwd.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			}, tradeActivity);
			
		}
		
	}

}
