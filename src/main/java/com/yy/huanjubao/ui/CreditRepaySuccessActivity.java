/*
 * Shows the outcome of a repayment and then returns to the main screen. init binds the views,
 * shows a progress dialog and starts OverdueInfo, which fetches the user's credit info off the UI
 * thread. Its onPostExecute dismisses the dialog, starts a five-second countdown thread and fills
 * the detail text from the repaid amount and the returned available credit. The confirm tap and
 * the end of the countdown both clear activities, open MainActivity with the login user and
 * account id, and finish this screen.
 */
package com.yy.huanjubao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRepaySuccessActivity extends BaseTradeActtivity{

	/**
	 * The first placeholder takes the repaid amount and the second the available credit; for
	 * example, 100.00 and 500.00 give 已还款100.00元，信用额度恢复为500.00元.
	 */
	private static final String SHOW_TEXT="已还款%s元，信用额度恢复为%s元";
	
	private static String LOG_TAG = CreditRepaySuccessActivity.class.getSimpleName();
	
	private ProgressDialog mProgressDialog;
	
	private TextView textSuccessDetail;
	private Button btnCashierConfiremedSucc;
	
	@Override
	protected void init() {
		
		textSuccessDetail=(TextView) findViewById(R.id.textSuccessDetail);
		btnCashierConfiremedSucc = (Button) findViewById(R.id.btnConfiremedSucc);

		mProgressDialog = new ProgressDialog(tradeActivity);
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves at once without waiting for the countdown; the countdown thread then sees
				// isFinishing and stops.
				clearActivity();
				Intent i = new Intent(CreditRepaySuccessActivity.this,MainActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtra("accountId",loginUser.getAccountId());
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
		});
		
		//请求 queryUserCreditInfo 接口，返回用户的信用信息
		new OverdueInfo().execute();
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.a_credit_repay_success;
	}
	
	public class OverdueInfo extends AsyncTask<Void, Void, ResponseResult> { // <Params,Progress,Result>
		
		@Override
		protected void onPostExecute(ResponseResult res) {
				
			mProgressDialog.dismiss();
			
			
			// Started before the result is checked, so the countdown runs even when the credit
			// query failed.
			Thread thread= new Thread() {
				public void run() {
					long sec=5;
					try {
						for(;;){
							sleep(1000);
							// A tap on the button has already left the screen, so the countdown
							// stops instead of opening the main screen again.
							if(isFinishing()){
								break;
							}
							// sec starts at 5 and drops once a second, so the button reads 确定(4)
							// down to 确定(1), and the fifth tick, at 0, navigates instead.
							final long s=--sec;
							if(sec==0){
								clearActivity();
								Intent i=new Intent(CreditRepaySuccessActivity.this,MainActivity.class);
								Bundle bundle=new Bundle();
								bundle.putSerializable("loginUser", loginUser);
								i.putExtra("accountId",loginUser.getAccountId());
								i.putExtras(bundle);
								startActivity(i);
								finish();
								break;
							}
							// The button text must change on the UI thread, so the update is
							// posted there; s is a final copy because the Runnable cannot capture
							// the changing sec.
							tradeActivity.runOnUiThread(new Runnable() {
								public void run() {
									btnCashierConfiremedSucc.setText("确定" + "(" +s  + ")");
								}
							});
						}
					} catch (InterruptedException e) {
						// An interrupted sleep ends the countdown early but still navigates the
						// same way as reaching zero.
						clearActivity();
						Intent i=new Intent(CreditRepaySuccessActivity.this,MainActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("loginUser", loginUser);
						i.putExtra("accountId",loginUser.getAccountId());
						i.putExtras(bundle);
						startActivity(i);
						finish();
					}
				}
			};
			thread.start();
			
			// orderAmount is read from the inherited bundle and only used as the repaid amount in
			// the detail text.
			String orderAmount=bundle.getString("orderAmount");
			
			// A failed query has no data, and the detail text keeps its default.
			if (res.getJsonData() == null) {
				return;
			}
			try {
				
				JSONObject json = new JSONObject(res.getJsonData());
				
				String 	totalRepaymentAmount=json.getString("availableCredit");
				textSuccessDetail.setText(String.format(SHOW_TEXT, orderAmount,totalRepaymentAmount));
			} catch (JSONException e) {
			}
		}
		
		@Override
		protected ResponseResult doInBackground(Void... params) {
			ResponseResult res = UserApi.queryUserCreditInfo(tradeActivity, loginUser.getAccountId());
			Log.i(LOG_TAG, res.toString());
			return res;
		}
	}
}
