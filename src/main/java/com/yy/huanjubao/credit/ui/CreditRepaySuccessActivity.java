/*
 * Shows the result screen after a credit repayment and returns to MainActivity on a button tap or
 * after a five-second countdown. init shows progress and starts OverdueInfo, which queries the
 * user's credit info in the background. When that returns, it starts a countdown thread and fills
 * the detail text with the paid amount and the available credit. Each second the countdown thread
 * checks whether the activity is finishing or destroyed and stops if so. Otherwise it posts the
 * remaining seconds to the button through UiThreadExecutor.
 */
package com.yy.huanjubao.credit.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.UiThreadExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 信用还款成功界面
 */
public class CreditRepaySuccessActivity extends BaseTradeActivity {

	private static String LOG_TAG = CreditRepaySuccessActivity.class
			.getSimpleName();

	/**
	 * The first %s is the repaid amount and the second is the available credit.
	 */
	private static final String SHOW_TEXT = "已还款%s元，信用额度恢复为%s元";
	private TextView textSuccessDetail;
	private Button btnCashierConfiremedSucc;

	@Override
	protected void init() {

		textSuccessDetail = (TextView) findViewById(R.id.textSuccessDetail);
		btnCashierConfiremedSucc = (Button) findViewById(R.id.btnConfiremedSucc);

		showProgress();

		btnCashierConfiremedSucc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap path and both countdown exits navigate the same way: clearActivity,
				// start MainActivity with the logged-in accountId, then finish this screen.
				clearActivity();
				Intent i = new Intent(CreditRepaySuccessActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				i.putExtra("accountId", mHuanJuBaoApp.getLoginUser()
						.getAccountId());
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
		});

		new OverdueInfo().execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_credit_repay_success;
	}

	public class OverdueInfo extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected void onPostExecute(ResponseResult res) {
			dismissProgress();

			// Trace: second starts at 5 and drops after each one-second sleep, so the button shows
			// 4, 3, 2, 1, and on the fifth tick it reaches 0 and navigates instead.
			Thread thread = new Thread() {
				@Override
				public void run() {
					long second = 5;
					try {
						while (true) {
							sleep(1000);
							second--;
							// This is a final copy so the posted Runnable shows the value from
							// this tick.
							final long s = second;
							// The check runs after each sleep and before any navigation. Once a
							// button tap has called finish, the thread stops on its next tick
							// instead of starting MainActivity a second time.
							if (CreditRepaySuccessActivity.this.isFinishing()
									|| tradeActivity.isActivityDestroyed()) {
								break;
							}
							if (second == 0) {
								clearActivity();
								Intent i = new Intent(
										CreditRepaySuccessActivity.this,
										MainActivity.class);
								Bundle bundle = new Bundle();
								i.putExtra("accountId", mHuanJuBaoApp
										.getLoginUser().getAccountId());
								i.putExtras(bundle);
								startActivity(i);
								finish();
								break;
							}
							Runnable task = new Runnable() {

								@Override
								public void run() {
									// The check is repeated on the UI thread because the activity
									// can be destroyed between posting the task and running it.
									if (!tradeActivity.isActivityDestroyed()) {
										btnCashierConfiremedSucc
												.setText("确定(" + s + ")");
									}
								}
							};
							UiThreadExecutor.runTask(task);
						}
					} catch (InterruptedException e) {
						// If the thread is interrupted, it navigates to MainActivity just as it
						// does when the countdown ends.
						clearActivity();
						Intent i = new Intent(CreditRepaySuccessActivity.this,
								MainActivity.class);
						Bundle bundle = new Bundle();
						i.putExtra("accountId", mHuanJuBaoApp.getLoginUser()
								.getAccountId());
						i.putExtras(bundle);
						startActivity(i);
						finish();
					}
				}
			};
			thread.start();
			// The countdown starts regardless of the result. Only a non-null body is parsed,
			// without checking the result code. If availableCredit is missing, the detail text
			// stays unchanged.
			String orderAmount = bundle.getString("orderAmount");
			if (res.getJsonData() != null) {
				try {
					String totalRepaymentAmount = new JSONObject(res.getJsonData())
							.getString("availableCredit");
					textSuccessDetail.setText(String.format(SHOW_TEXT,
							orderAmount, totalRepaymentAmount));
				} catch (JSONException j) {
				}
			}

		}

		@Override
		protected ResponseResult doInBackground(Void... params) {

			ResponseResult res = UserApi.queryUserCreditInfo(tradeActivity,
					mHuanJuBaoApp.getLoginUser().getAccountId());

			Log.i(LOG_TAG, res.toString());

			return res;

		}

	}

}
