/*
 * Shows the user's repayment summary and starts the repayment payment. init binds the views, wires
 * the back and repay taps, shows a cancelable progress dialog and launches OverdueInfo. The task
 * fetches the summary off the UI thread, then on the UI thread dismisses the dialog, fills the
 * labels and stores totalRepaymentAmount, which the repay tap later sends as the order amount.
 */
package com.yy.huanjubao.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.api.CreditApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRepayActivity extends BaseTradeActtivity{

	private static String LOG_TAG = CreditRepayActivity.class.getSimpleName();
	private ProgressDialog mProgressDialog;
	private View btnXWHFRepayBack;
	private TextView tvRepayAll ,tvRepayInterest ,tvRepayRestore, tvConsumeTimes;
	private TextView tvCRepay;
	
	/**
	 * Set only by a successful OverdueInfo result; until then it is null, and a repay tap sends
	 * that null as orderAmount.
	 */
	private String totalRepaymentAmount;
	
	@Override
	protected void init() {
		
		btnXWHFRepayBack=findViewById(R.id.btnXWHFRepayBack);
		
		tvRepayAll=(TextView) findViewById(R.id.tvRepayAll);
		tvRepayInterest=(TextView) findViewById(R.id.tvRepayInterest);
		tvRepayRestore=(TextView) findViewById(R.id.tvRepayRestore);
		tvConsumeTimes=(TextView) findViewById(R.id.tvConsumeTimes);
		tvCRepay=(TextView) findViewById(R.id.tvCRepay);
		
		btnXWHFRepayBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradeActivity.finish();
			}
		});
		
		tvCRepay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bundleP=new Bundle();
				bundleP.putString("orderAmount", totalRepaymentAmount);
				bundleP.putString("benfitYYUser", loginUser.getYyNo());
				// Besides the cashier arguments, bundleP carries the amount due and the user's
				// number as the beneficiary.
				submitToCashierPay("99", "先玩后付还款","1",loginUser.getAccountId().toString() , bundleP);
			}
		});
		
		mProgressDialog = new ProgressDialog(tradeActivity);
		mProgressDialog.setMessage("加载中");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		
		new OverdueInfo().execute();
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_credit_repay;
	}


	public class OverdueInfo extends AsyncTask<Void, Void, ResponseResult> { // <Params,Progress,Result>

		@Override
		protected void onPostExecute(ResponseResult res) {
				
			mProgressDialog.dismiss();
			
			// A zero result code and non-null data are both needed; anything else only shows the
			// failure toast and leaves the labels unchanged.
			if(res.getResultCode() == 0 && res.getJsonData()!=null){
				
				try {
					
					JSONObject jsonObject=new JSONObject(res.getJsonData());
					
					// getString throws on a missing key, so values read before it keep their new
					// content while later labels stay unset; the exception is only logged.
					totalRepaymentAmount=jsonObject.getString("totalRepaymentAmount");
					String totalInterestAmount=jsonObject.getString("totalInterestAmount");
					String totalConsumeNum=jsonObject.getString("totalConsumeNum");
					String totalCreditPoint=jsonObject.getString("totalCreditPoint");
					
					tvRepayAll.setText(totalRepaymentAmount);
					tvRepayInterest.setText(totalInterestAmount);
					tvConsumeTimes.setText(totalConsumeNum+"笔");
					tvRepayRestore.setText(totalCreditPoint);
					
				} catch (JSONException e) {
					Log.i(LOG_TAG, e.getLocalizedMessage());
				}
				
			}else{
				Toast.makeText(tradeActivity,"数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected ResponseResult doInBackground(Void... params) {
			ResponseResult res = CreditApi.overdue(tradeActivity,loginUser.getAccountId());  
			Log.i(LOG_TAG, res.toString());
			return res;
		}
	}

	
}
