/*
 * Shows what the logged-in user owes and, on tap, sends the full repayment amount to the cashier
 * payment flow. init binds the views and listeners, shows a progress indicator, then starts
 * OverdueInfo. That task fetches the overdue data off the main thread, fills the four text views
 * and stores the amount that the repay tap reads. The repay tap cannot proceed until that request
 * has returned and been parsed.
 */
package com.yy.huanjubao.credit.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.credit.api.CreditApi;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRepayActivity extends BaseTradeActivity {

	private static String LOG_TAG = CreditRepayActivity.class.getSimpleName();

	private View btnXWHFRepayBack;
	private TextView tvRepayAll, tvRepayInterest, tvRepayRestore,
			tvConsumeTimes, tvCRepay;

	/**
	 * Stays null until the overdue request succeeds, so a tap before then does not reach
	 * the cashier.
	 */
	private String totalRepaymentAmount;

	@Override
	protected void init() {

		btnXWHFRepayBack = findViewById(R.id.btnXWHFRepayBack);

		tvRepayAll = (TextView) findViewById(R.id.tvRepayAll);
		tvRepayInterest = (TextView) findViewById(R.id.tvRepayInterest);
		tvRepayRestore = (TextView) findViewById(R.id.tvRepayRestore);
		tvConsumeTimes = (TextView) findViewById(R.id.tvConsumeTimes);
		tvCRepay = (TextView) findViewById(R.id.tvCRepay);

		btnXWHFRepayBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradeActivity.finish();
			}
		});

		tvCRepay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A JSONException on the totalRepaymentAmount key also leaves this null, so that
				// case shows the same failure toast as a request that has not finished.
				if (totalRepaymentAmount == null) {
					Toast.makeText(tradeActivity, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bundleP = new Bundle();
				// The amount is passed exactly as the server string, without parsing or
				// formatting.
				bundleP.putString("orderAmount", totalRepaymentAmount);
				bundleP.putString("benfitYYUser",
						mHuanJuBaoApp.getLoginUser().getYyNo());

				// The account id is read from the logged-in user at tap time, not at load time.
				submitToCashierPay("99", "先玩后付还款",
						"1", mHuanJuBaoApp.getLoginUser().getAccountId(),
						bundleP);
			}
		});

		// The progress indicator is dismissed first thing in onPostExecute, whether the request
		// succeeds or fails.
		showProgress();
		new OverdueInfo().execute();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_credit_repay;
	}

	public class OverdueInfo extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected void onPostExecute(ResponseResult res) {

			dismissProgress();

			// A non-zero result code or an empty body shows the failure toast. A JSON error inside
			// this branch is only logged: no toast, and the text views keep their layout defaults.
			if (res.getResultCode() == 0 && res.getJsonData() != null) {

				try {
					JSONObject jsonObject = new JSONObject(res.getJsonData());

					// The amount is stored before the other keys are read, so if a later key is
					// missing the amount is kept even though no text view is filled.
					totalRepaymentAmount = jsonObject
							.getString("totalRepaymentAmount");

					String totalInterestAmount = jsonObject
							.getString("totalInterestAmount");

					String totalConsumeNum = jsonObject
							.getString("totalConsumeNum");

					String totalCreditPoint = jsonObject
							.getString("totalCreditPoint");

					tvRepayAll.setText(totalRepaymentAmount);
					tvRepayInterest.setText(totalInterestAmount);
					// For example, a count of 3 is shown as "3笔".
					tvConsumeTimes.setText(totalConsumeNum + "笔");
					tvRepayRestore.setText(totalCreditPoint);

				} catch (JSONException e) {
					Log.i(LOG_TAG, e.getLocalizedMessage());
				}

			}

			else {
				Toast.makeText(tradeActivity, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected ResponseResult doInBackground(Void... params) {

			// Runs on a background thread; the returned result reaches onPostExecute on the UI
			// thread.
			ResponseResult res = CreditApi.overdue(tradeActivity,
					mHuanJuBaoApp.getLoginUser().getAccountId());

			Log.i(LOG_TAG, res.toString());

			return res;

		}

	}

}
