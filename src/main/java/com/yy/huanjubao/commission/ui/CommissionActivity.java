/*
 * Shows the user's commission balance and sends them on to exchange it for Y coins, withdraw it,
 * bind a bank card or view history. Each onResume starts a CommissionTask that queries the server
 * in the background and stores the parsed result in mCommissionInfo. The click handlers read that
 * field, so until the first result arrives, or when it failed, the action buttons show a toast.
 * The ad is requested once in onCreate, but the balance refreshes every time the screen returns to
 * the front.
 */
package com.yy.huanjubao.commission.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.CommissionInfo;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdExecutor;

public class CommissionActivity extends BaseFragmentActivity {

	private View btnBack;
	private View tvDetail;
	private View btnToYQ;
	private View btnToMoney;
	private TextView tvMyCommision;
	
	/**
	 * Null until the first CommissionTask finishes; it is replaced on every resume.
	 */
	public CommissionInfo mCommissionInfo;
	/**
	 * Cleared once the first result has been handled, so later refreshes run without the progress
	 * indicator.
	 */
	public boolean isInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_commission);
		
		btnToYQ = findViewById(R.id.btnToYQ);
		btnToMoney = findViewById(R.id.btnToMoney);
		tvMyCommision = (TextView) findViewById(R.id.tvMyCommission);
		btnBack = findViewById(R.id.btnBack);
		tvDetail = findViewById(R.id.tvDetail);
		
		// Every button gets its own listener instance, and all of them dispatch on the view id.
		btnBack.setOnClickListener(new ViewOnClickListener());
		btnToYQ.setOnClickListener(new ViewOnClickListener());
		btnToMoney.setOnClickListener(new ViewOnClickListener());
		tvDetail.setOnClickListener(new ViewOnClickListener());
		
		new AdExecutor("yongjin", this,
				(ViewGroup) findViewById(R.id.vAdContainer), null)
				.requestAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		new CommissionTask().execute();
	}
	
	class ViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvDetail:
				Intent i = new Intent(CommissionActivity.this,
						CommissionHistoryTabActivity.class);
				startActivity(i);
				break;
			case R.id.btnToYQ:
				// The checks run in order: a successful result, then a bound security phone, then
				// the balance.
				if(mCommissionInfo != null && mCommissionInfo.isSuccess()){
					if(mCommissionInfo.isSetMobile()){
						double commission = Double.valueOf(mCommissionInfo.commission);
						
						// The balance string is parsed as a number with a minimum of 1; for
						// example "0.5" shows a toast and "1.00" opens the exchange screen.
						if(commission >= 1 ){
							i = new Intent(CommissionActivity.this,CommissionToYBActivity.class);
							startActivity(i);
						}else{
							Toast.makeText(CommissionActivity.this, "您的佣金不足兑换Y币", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(CommissionActivity.this, "您还没有密保手机，请到YY安全中心绑定", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CommissionActivity.this, "无当前佣金信息", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnToMoney:
				
				if(mCommissionInfo != null && mCommissionInfo.isSuccess()){
					if(mCommissionInfo.isSetMobile()){
						// A bound card whose first entry is not a personal user goes straight to
						// withdrawal, with no auth or minimum-amount check.
						if(mCommissionInfo.isBindBankCard() && !mCommissionInfo.cards.get(0).isPersonalUser()){
							CommissionInfo.BankCard bc = mCommissionInfo.cards.get(0);
							i = new Intent(CommissionActivity.this,CommissionToMoneyActivity.class);
							i.putExtra("userName",bc.userName);
							i.putExtra("bankName", bc.bankName);
							i.putExtra("cardNo", bc.cardNo);
							i.putExtra("commission", mCommissionInfo.commission);
							i.putExtra("mobile", mCommissionInfo.mobile);
							startActivity(i);
						}else if (!mCommissionInfo.isAuthSuccess()) {
								AuthenticationNeededDialog
										.show(CommissionActivity.this);
						}else{
							//判断是否已绑定银行卡
							if (mCommissionInfo.isBindBankCard()) {
								double commission = Double.valueOf(mCommissionInfo.commission);
								
								// Withdrawal needs at least 1 in commission; "0.99" is refused
								// with a toast.
								if(commission >= 1 ){
									CommissionInfo.BankCard bc = mCommissionInfo.cards.get(0);
									i = new Intent(CommissionActivity.this,CommissionToMoneyActivity.class);
									i.putExtra("userName",bc.userName);
									i.putExtra("bankName", bc.bankName);
									i.putExtra("cardNo", bc.cardNo);
									i.putExtra("commission", mCommissionInfo.commission);
									i.putExtra("mobile", mCommissionInfo.mobile);
									startActivity(i);
								}else{
									Toast.makeText(CommissionActivity.this, "您的佣金小于1元,不能提现", Toast.LENGTH_SHORT).show();
								}
							}else{
								// A Taiwan user may reach binding only when allowTwBindCard is
								// set; otherwise a toast is shown and the handler returns.
								if(mCommissionInfo.isTWUser()){
									if(!mCommissionInfo.allowTwBindCard){
										Toast.makeText(CommissionActivity.this, "台湾用户绑卡功能暂未实现！", Toast.LENGTH_SHORT).show();
										return;
									}
								}
								
								// The Taiwan flag is passed so the binding screen can handle that
								// kind of user.
								i = new Intent(CommissionActivity.this,CommissionBindBankCardActivity.class);
								i.putExtra("mobile", mCommissionInfo.mobile);
								i.putExtra("isTWUser", mCommissionInfo.isTWUser());
								startActivity(i);
							}
						}
					}else{
						Toast.makeText(CommissionActivity.this, "您还没有密保手机，请到YY安全中心绑定", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CommissionActivity.this, "当前无佣金信息", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	class CommissionTask extends AsyncTask<Void, Void, CommissionInfo> {

		@Override
		protected void onPreExecute() {
			// The progress indicator is shown only for the first load.
			if (isInit) {
				showProgress();
			}
		}

		@Override
		protected CommissionInfo doInBackground(Void... arg) {
			// This runs off the main thread and queries using the logged-in user's YY uid.
			ResponseResult responseResult = CommissionApi
					.queryWithdrawInfo(CommissionActivity.this,
							mHuanJuBaoApp.getLoginUser().getYyUid());

			CommissionInfo ci = CommissionInfo.from(responseResult);

			return ci;
		}

		@Override
		protected void onPostExecute(CommissionInfo ci) {
			// The field is set before the success check, so a failed result is kept too, and the
			// click handlers reject it through isSuccess.
			mCommissionInfo = ci;
			
			try {
				if (ci.isSuccess()) {
					tvMyCommision.setText(ci.commission + "元");
				} else {
					Toast.makeText(CommissionActivity.this,
							"查询佣金信息失败:" + ci.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
				isInit = false;
			} finally {
				// Dismissal runs even on later refreshes where no progress was shown, and even if
				// updating the view throws.
				dismissProgress();
			}
		}

	}
}
