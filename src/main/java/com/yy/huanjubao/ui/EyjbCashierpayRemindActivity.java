/*
 * Shows a payment success screen built from the extras in the inherited bundle. init writes a
 * summary of the amount and product name, adds the quantity only when isAndroidProduct accepts the
 * productId, and passes the text through HJBStringUtils.changeLengthDisplay with a length of 26.
 * It also wires two buttons. Each button calls clearActivity, then opens either
 * EyjbJoinedListActivity or EyjbMainActivity with the inherited loginUser and the flag
 * "BACK_FLAG_START_MAIN_ACTIVITY" set to "true", and finishes this screen. getLayoutId supplies
 * the layout for the inherited setup.
 */
package com.yy.huanjubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 * 易云计宝支付成功
 * 
 */
public class EyjbCashierpayRemindActivity extends	BaseTradeActtivity {
	private TextView textSuccessDetail = null;
	private TextView tvCashierShowEyjb = null;
	private TextView btnCashierContinueEyjb = null;
	
	private String activityId = null;
	
	private ImageView imageViewEyjbProduct = null;
	private String imageViewEyjbProductUrl = null;

	@Override
	protected void init() {
		textSuccessDetail 		= (TextView) findViewById(R.id.textSuccessDetail);
		tvCashierShowEyjb 		= (TextView) findViewById(R.id.tvCashierShowEyjb);
		btnCashierContinueEyjb 	= (TextView) findViewById(R.id.btnCashierContinueEyjb);
		
		activityId = (String) this.bundle.getString("activityId");
		StringBuilder bd = new StringBuilder();
		bd.append("成功付款:").append(this.bundle.get("orderAmount"));
		bd.append("元,购买:").append(this.bundle.get("productName"));
		if(isAndroidProduct((String)this.bundle.get("productId"))){
			bd.append(" X ").append(this.bundle.get("productNum"));
		}
		
		// The 26 is the length argument to changeLengthDisplay.
		textSuccessDetail.setText(HJBStringUtils.changeLengthDisplay(bd.toString(), 26));
		
		//查看 我的易云计宝
		tvCashierShowEyjb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearActivity();
				Intent i = new Intent(EyjbCashierpayRemindActivity.this, EyjbJoinedListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtra("accountId",loginUser.getAccountId());	
				// EyjbJoinedListActivity.backEvent reads this flag and starts EyjbMainActivity
				// before finishing when it equals "true".
				i.putExtra("BACK_FLAG_START_MAIN_ACTIVITY", "true");		
				i.putExtras(bundle);
				EyjbCashierpayRemindActivity.this.startActivity(i);

				// Finishing after startActivity removes this screen, so Back from the next screen
				// does not return to it.
				EyjbCashierpayRemindActivity.this.finish();
			}
		});
		
		//继续参加下一期夺宝
		btnCashierContinueEyjb.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				clearActivity();
				Intent i = new Intent(EyjbCashierpayRemindActivity.this, EyjbMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtra("BACK_FLAG_START_MAIN_ACTIVITY", "true");	
				i.putExtra("accountId",loginUser.getAccountId());	
				i.putExtras(bundle);
				EyjbCashierpayRemindActivity.this.startActivity(i);
				
				EyjbCashierpayRemindActivity.this.finish();
			}
		});
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_eyjb_cashier_pay_remind;
	}

}
