/*
 * Drives a Q币 recharge screen where the user enters a QQ number and a quantity. Each edit of the
 * quantity filters it to digits and shows the quantity × 0.98, formatted by DecimalUtil. Next
 * captures both fields into qbBenfitUser and qbProductNum, checks that both are numeric, then
 * posts onSubmit. onSubmit hands product code "02" to submitToCashierPay on the UI thread.
 */
package com.yy.huanjubao.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.ParameterUtils;

import java.math.BigDecimal;

public class QBRechargeActivity extends BaseTradeActtivity {


	private EditText textQBrechargeNum;
	private Button btnYBRechargeNext;
	private String qbProductNum;
	private String qbBenfitUser;
	private TextView textQbRechargeRemindAmount;
	private EditText textQBrechargeUser;
	
	/**
	 * Reads the values captured by the Next click, and clears btnAvailable so that only the first
	 * submission goes through.
	 */
	private Runnable onSubmit = new Runnable() {
		@Override
		public void run() {
			tradeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (btnAvailable) {
						btnAvailable = false;
						// 跳转到收银台选择付款方式页面
						Bundle bundleP = new Bundle();
						submitToCashierPay("02", "Q币", qbProductNum,
								qbBenfitUser, bundleP);
					}

				}
			});
		}
	};
	
	/**
	 * Checks the quantity before the QQ number, and only the first failing field's message is
	 * shown.
	 */
	private boolean parameterCheck() {
		boolean isRight = false;
		if (!ParameterUtils.isNum(qbProductNum)) {
			showMessage("Q币的数量不对");
		} else if (!ParameterUtils.isNum(qbBenfitUser)) {
			showMessage("充值的Q号格式不正确");
		} else {
			isRight = true;
		}
		return isRight;

	}
	
	@Override
	protected void init() {
		textQBrechargeUser = (EditText) findViewById(R.id.textQBrechargeUser);
		textQBrechargeUser.setEnabled(true);
		textQbRechargeRemindAmount = (TextView) findViewById(R.id.textQbRechargeRemindAmount);
		textQBrechargeNum = (EditText)findViewById(R.id.textQBrechargeNum);
		btnYBRechargeNext = (Button) findViewById(R.id.btnQBRechargeNext);
		
		textQBrechargeNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					String numText = String.valueOf(s);
					// Drops the last character and sets the text again, which re-runs this watcher
					// until isNum accepts the text or it is empty. For example, "1a2" becomes
					// "1a", then "1", and shows 1 × 0.98 as the amount.
					if (!ParameterUtils.isNum(numText)) {
						numText = numText.substring(0, numText.length() - 1);
						textQBrechargeNum.setText(numText);
					} else {
						textQbRechargeRemindAmount.setText(DecimalUtil
								.getFMTAmount(new BigDecimal(numText)
										.multiply(new BigDecimal("0.98"))));//折合
					}
				} else {
					// An empty quantity shows "0.00" instead of computing an amount.
					textQbRechargeRemindAmount.setText("0.00");
				}
				
			}
			
		});
		
		btnYBRechargeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are copied at click time, so edits made after this do not change what
				// onSubmit sends.
				qbBenfitUser = String.valueOf(textQBrechargeUser.getText());
				qbProductNum = String.valueOf(textQBrechargeNum.getText());
				if (parameterCheck()) {
					if (btnAvailable) {
						CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
					}
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_func_recharge_qb;
	}

}
