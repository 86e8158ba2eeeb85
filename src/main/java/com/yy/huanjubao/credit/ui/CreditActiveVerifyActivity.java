/*
 * Shows the account, phone and credit limit for confirmation, and sends the activation request
 * once the agreement box is ticked. init takes the limit from the intent and starts queryuser on a
 * worker thread. queryuser writes the YY number and phone into their views on the UI thread. The
 * activate handler later reads those views to build the result page's extras, so the request
 * depends on queryuser having filled them.
 */
package com.yy.huanjubao.credit.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

/**
 * Confirmation page for activating the credit service; the user must tick the agreement box before
 * activation is sent.
 */
public class CreditActiveVerifyActivity extends BaseTradeActivity {

	TextView txtCreditActiveVerifyProtocol; //服务协议
	Button creditActiveVerifyExcute; // 开通
	CheckBox cbCreditActiveVerifyAgree;
	TextView txtCreditActiveVerifyYYno,txtCreditActiveVerifyPhone,txtCreditActiveVerifyAmt; // 信息
	/**
	 * accountId comes from the logged-in user, not the intent; totalCredit is the only extra read
	 * here.
	 */
	String accountId,totalCredit;
	@Override
	protected int getLayoutId() {
		return R.layout.a_fun_credit_active_verify;
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		accountId=mLoginUser.getAccountId();
		totalCredit  = intent.getStringExtra("totalCredit");
		
		txtCreditActiveVerifyProtocol = (TextView)this.findViewById(R.id.txtCreditActiveVerifyProtocol);
		creditActiveVerifyExcute = (Button)this.findViewById(R.id.creditActiveVerifyExcute);
		cbCreditActiveVerifyAgree = (CheckBox)this.findViewById(R.id.cbCreditActiveVerifyAgree);
		txtCreditActiveVerifyYYno = (TextView)this.findViewById(R.id.txtCreditActiveVerifyYYno);
		txtCreditActiveVerifyPhone = (TextView)this.findViewById(R.id.txtCreditActiveVerifyPhone);
		txtCreditActiveVerifyAmt = (TextView)this.findViewById(R.id.txtCreditActiveVerifyAmt);
		
		txtCreditActiveVerifyProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(tradeActivity, WebviewActivity.class);
			    intent.putExtra("title", "先玩后付服务协议");
			    // The agreement is a fixed page opened inside the app's own WebviewActivity under
			    // the given title.
			    intent.putExtra("url", "https://docs.example/front/static/credit-protocol.html");
			    tradeActivity.startActivity(intent);
			}
		});
		
		creditActiveVerifyExcute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cbCreditActiveVerifyAgree.isChecked()){ // 必须选中同意
					//开通“先玩后付”服务
					CallAPIThread.excuteNewThread(new Runnable() {				
						@Override
						public void run() {
							// Only a zero result code with state "1" counts as activated; every
							// other outcome still opens the result page, with status "false".
							ResponseResult res = UserApi.activeCredit(tradeActivity,accountId);
							// A failed call or any state other than "1" leaves status as "false".
							String status="false";
							if (res.getResultCode() == 0) {
								String stateStr = InterfaceUtils.getResponseResult(res.getJsonData()).get("state");
								if("1".equals(stateStr)){
									status="true";
								}
							}
							//跳转结果页面
							Intent intent = new Intent(tradeActivity,CreditActiveSucceedActivity.class);
							// loginUser goes in as a direct extra, which the result page reads
							// through BaseTradeActtivity.
							intent.putExtra("loginUser",mLoginUser);
							// These values are whatever the views hold at the moment of the click;
							// if queryuser has not returned or has failed, the layout's initial
							// text is sent on.
							intent.putExtra("yyno", txtCreditActiveVerifyYYno.getText().toString());
							intent.putExtra("phone",txtCreditActiveVerifyPhone.getText().toString());
							intent.putExtra("totalCredit",txtCreditActiveVerifyAmt.getText().toString());
							intent.putExtra("status",status);
							tradeActivity.startActivity(intent);
							// Finishing here keeps the back button from returning to this page
							// after activation has been tried.
							tradeActivity.finish();
						}
					}, tradeActivity);
					
				}else{
					// No request is made while the box is unticked; the user only sees this
					// prompt.
					showMessage("请先同意 《“欢聚宝-先玩后付”服务协议 v1.0》");
				}
			}
		});
		
		//获取绑定用户信息
		CallAPIThread.excuteNewThread(queryuser, tradeActivity);
		// The limit is the on-screen text the home page passed along, not a fresh query, so it
		// matches what the user saw there.
		txtCreditActiveVerifyAmt.setText(totalCredit);
	}
	
	//绑定用户信息
		Runnable queryuser = new Runnable() {					
			@Override
			public void run() {
				final ResponseResult res = UserApi.queryuser(tradeActivity,accountId);
				// On a non-zero code the views keep their initial text, and the activate button
				// still sends that text on.
				if(res.getResultCode()==0){
				
					final Map<String,String> userInfoMap = InterfaceUtils.getResponseResult(res.getJsonData());
					CreditActiveVerifyActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A key missing from the response comes back from the map as null.
							txtCreditActiveVerifyYYno.setText(userInfoMap.get("yyPassport"));//yyno
							txtCreditActiveVerifyPhone.setText(userInfoMap.get("bindMobile"));//手机
						}
					});
				}else{
					showMessage(res.getResultCode());
				}
				
			}
		};
	
}
