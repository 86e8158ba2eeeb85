/*
 * Shows the result screen after a cashier payment. init reads the status code, amount, product
 * name, product id and count from the inherited bundle, and uses them to build the headline and
 * the detail line. The confirm button clears the activity stack and opens MainActivity with the
 * logged-in account id. A usage event is reported each time init runs.
 */
package com.yy.huanjubao.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.entrance.ui.MainActivity;

public class CashierPayRemindActivity extends BaseTradeActivity {
	public final static String EXTRA_STATUS_CODE = "status_code";
	/**
	 * Only STATUS_CODE_PENDING changes the wording; every other value shows the success text.
	 */
	public final static int STATUS_CODE_SUCCESS = 0;
	public final static int STATUS_CODE_PENDING = 1;
	
	private TextView textSuccessDetail;

	private Button btnCashierConfiremedSucc ;
	private TextView textSuccessRemind;

	@Override
	protected int getLayoutId() {
		return R.layout.a_cashier_pay_remind;
	}
	
	@Override
	protected void init() {
		textSuccessDetail = (TextView) findViewById(R.id.textSuccessDetail);
		btnCashierConfiremedSucc = (Button) findViewById(R.id.btnCashierConfiremedSucc);
		textSuccessRemind = (TextView) findViewById(R.id.textSuccessRemind);

		// getInt returns 0 when the key is absent, so a missing status is shown as a success.
		int status = bundle.getInt(EXTRA_STATUS_CODE);
		if(status==STATUS_CODE_PENDING){
			textSuccessRemind.setText("交易正在处理！");
		}else{
			textSuccessRemind.setText("订单支付成功！");
		}
		
		StringBuilder bd = new StringBuilder();
		if(status==STATUS_CODE_PENDING){
			bd.append("您已付款:");
		}else{
			bd.append("成功付款:");	
		}
		
		// Example: amount 10, name "Gem", an Android product, count 2 gives "成功付款:10元,购买:Gem X 2".
		// An absent key is appended as "null".
		bd.append(bundle.get("orderAmount"));
		bd.append("元,购买:");
		bd.append(bundle.get("productName"));
		// The " X count" suffix is added only when isAndroidProduct accepts the product id.
		if(isAndroidProduct((String) bundle.get("productId"))){
			bd.append(" X ");
			bd.append(bundle.get("productNum"));
		}

		textSuccessDetail.setText(bd.toString());
		
		btnCashierConfiremedSucc = (Button) findViewById(R.id.btnCashierConfiremedSucc);
		btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearActivity();
				Intent i = new Intent(CashierPayRemindActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				i.putExtra("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
				i.putExtras(bundle);

				startActivity(i);
				finish();
				
			}
		});
		
		// parseLong throws if the account id is not numeric, which ends init after the views are
		// already filled.
		HiidoSDK.instance().reportTimesEvent(Long.parseLong(mHuanJuBaoApp.getLoginUser().getAccountId()), "10004", "功能统计");

	}

}
