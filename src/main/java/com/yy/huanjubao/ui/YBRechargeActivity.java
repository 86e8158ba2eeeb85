/*
 * Lets the user buy Y币 for their own YY account or a friend's. The form gathers a target account
 * and an integer amount and checks them, then resolves the account to a YY uid on a worker thread
 * and hands off to the cashier payment flow. The Next button copies the fields into ybBenfitUser
 * and ybProductNum, which onSubmit later reads from its thread. The lookup result is applied on
 * the UI thread, where btnAvailable is cleared on submit so a later tap cannot start another
 * payment.
 */
package com.yy.huanjubao.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.ToolApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;

import java.util.Map;

public class YBRechargeActivity extends BaseTradeActtivity{

	private Button btnYBRechargeNext;
	
	private Button btnYBRechargeSwap;
	
	private TextView textYbRechargeRemindAmount;
	private EditText textYBrechargeUser;
	private EditText textYBrechargeNum;
	
	private String ybBenfitUser;
	
	private String ybProductNum;
	
	private String productId = "01";
	
	private String productName = "Y币";
	
	/**
	 * Runs off the UI thread. A nonzero result code from queryYyuid is reported as is; code 0
	 * continues on the UI thread, where the returned yyUid must pass isValidYYUID before payment
	 * is submitted, with the typed account passed along in a Bundle under benfitYYUser.
	 */
	private Runnable onSubmit = new Runnable() {
		
		@Override
		public void run() {
			final ResponseResult result = ToolApi.queryYyuid(tradeActivity, ybBenfitUser);
			if(result.getResultCode() == 0) {
				
				tradeActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Map<String,String> responseData = InterfaceUtils.getResponseResult(result.getJsonData());
						String yyUid =  (String)responseData.get("yyUid");
						if(ParameterUtils.isValidYYUID(yyUid)) {
							// btnAvailable is tested again here because two taps can each start a
							// lookup before the first one sets it to false.
							if(btnAvailable) {
								btnAvailable = false;
								Bundle bundleP = new Bundle();
								bundleP.putString("benfitYYUser",ybBenfitUser);
								submitToCashierPay(productId, productName, ybProductNum, yyUid, bundleP);
							}
						}else {
							showMessage("充值账户不存在");
						}
					}
				});
				
			}else {
				showMessage(result.getResultCode());
			}
		}
	};
	
	/**
	 * 检查参数
	 */
	private boolean parameterCheck() {
		// Checks run in order and only the first failure is shown: amount first, then the target
		// account.
		boolean rs = false;
		if(!ParameterUtils.isNum(ybProductNum)){
			showMessage("Y币的数量不对");
		}else if(HJBStringUtils.isBlank(ybBenfitUser)){
			showMessage("充值的账户不能为空");
		}else{
			rs = true;
		}
		return rs;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.a_func_recharge_yb;
	}

	@Override
	protected void init() {
		textYBrechargeUser = (EditText)findViewById(R.id.textYBrechargeUser);
		textYBrechargeUser.setText(loginUser.getYyNo());
		textYBrechargeUser.setEnabled(false);
		
		textYbRechargeRemindAmount = (TextView)findViewById(R.id.textYbRechargeRemindAmount);
		
		textYBrechargeNum = (EditText)findViewById(R.id.textYBrechargeNum);
		
		btnYBRechargeSwap = (Button)findViewById(R.id.BTYBRechargeSwap);
		btnYBRechargeNext = (Button)findViewById(R.id.btnYBRechargeNext);
		
		btnYBRechargeSwap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field's enabled state doubles as the mode flag. Disabled means paying for
				// oneself with the login YY number filled in; enabled means a friend's account is
				// typed in. The button label always names the other mode.
				if(!textYBrechargeUser.isEnabled()) {
					textYBrechargeUser.setText("");
					btnYBRechargeSwap.setText("给自己充值");
					textYBrechargeUser.setEnabled(true);
				}else{
					textYBrechargeUser.setText(loginUser.getYyNo());
					btnYBRechargeSwap.setText("给朋友充值");
					textYBrechargeUser.setEnabled(false);
				}
			}
		});
		
		textYBrechargeNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					String numText = String.valueOf(s);
					
					// Dropping the last character and calling setText fires this watcher again.
					// For example, typing 12a sets the text to 12, and the second pass shows
					// 12.00.
					if(!ParameterUtils.isNum(numText)){
						numText = numText.substring(0,numText.length()-1);
						textYBrechargeNum.setText(numText);
					}else{
						textYbRechargeRemindAmount.setText(s+".00");
					}
				}else {
					textYbRechargeRemindAmount.setText("0.00");
				}
			}
		});
		
		btnYBRechargeNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ybBenfitUser = String.valueOf(textYBrechargeUser.getText());
				ybProductNum = String.valueOf(textYBrechargeNum.getText());
				
				if(parameterCheck() && btnAvailable){
					CallAPIThread.excuteNewThread(onSubmit,tradeActivity);
				}
			}
		});
	}
}
