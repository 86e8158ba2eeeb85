/*
 * Shows the outcome of a card recharge, choosing its layout from the "success" flag in the bundle
 * it was started with. When the bundle already carries that flag the outcome is drawn at once.
 * Otherwise QueryCard asks the server about the given rechargeId once and stores the answer in
 * bundle. A success relaunches this activity so the success layout is inflated, while a failure or
 * pending state is drawn into the current layout. The submit button calls clearActivity and then
 * leaves for MainActivity.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class CardCollectionResultActivity extends BaseTradeActivity {

	private final static String LOG_TAG = "CardCollection";
	private View btnSubmit;
	private TextView tvReason;
	private TextView tvCardden;
	private TextView tvCount;
	private TextView tvTotalPric;
	private View lldetail;

	@Override
	protected void init() {
		Log.i(LOG_TAG, "init");
		// Without "success" in the bundle, getLayoutId has already picked the failure layout,
		// since a missing boolean reads as false.
		if (bundle.containsKey("success")) {
			initUI();
		} else {
			QueryCard task = new QueryCard();
			task.execute(bundle.getString("rechargeId"));
		}

		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearActivity();
				Intent intent = new Intent(CardCollectionResultActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void initUI() {
		Boolean successful = bundle.getBoolean("success");
		lldetail = findViewById(R.id.lldetail);
		if (successful) {
			tvCardden = (TextView) findViewById(R.id.tvCardden);
			tvCount = (TextView) findViewById(R.id.tvCount);
			tvTotalPric = (TextView) findViewById(R.id.tvTotalPric);
			// Details depend on the denomination passed in; a bundle built by QueryCard carries no
			// cardDenSelected, count or totalPric.
			if (HJBStringUtils.isBlank(bundle.getString("cardDenSelected"))) {
				lldetail.setVisibility(View.GONE);
			} else {
				tvCardden.setText(bundle.getString("cardDenSelected"));
				tvCount.setText(bundle.getString("count"));
				tvTotalPric.setText(bundle.getString("totalPric"));
			}
		} else {
			// Also reached for a pending query result, which has no "success" key and so reads as
			// false.
			tvReason = (TextView) findViewById(R.id.tvReason);
			tvReason.setText(bundle.getString("msg"));
		}
	}

	@Override
	protected int getLayoutId() {
		boolean successful = bundle.getBoolean("success");
		return successful ? R.layout.a_card_colletction_res_suc
				: R.layout.a_card_colletction_res_failed;
	}

	public class QueryCard extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected ResponseResult doInBackground(String... params) {
			try {
				// Waits three seconds on the worker thread before the single query; an interrupt
				// only logs and the query still runs.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.i(LOG_TAG,
						"QueryCard sleep error:" + e.getLocalizedMessage());
			}
			return TradeApi.rechargeCardQuery(CardCollectionResultActivity.this,
					params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			Log.i(LOG_TAG, "QueryCard res:" + res);
			dismissProgress();
			Map<String, String> result = InterfaceUtils.getResponseResult(res
					.getJsonData());
			// Only states 3 (success) and 4 (failure) set a flag; any other state is still in
			// progress and shows the note the card screen gives for it.
			if (res.getResultCode() == 0 && result != null
					&& result.get("state") != null) {
				// A non-zero result code or a missing state leaves the screen as it was, with the
				// progress dismissed.
				Integer state = Integer.parseInt(result.get("state"));
				Bundle bundle = new Bundle();
				if (state == 3) {
					bundle.putBoolean("success", true);
					bundle.putString("msg", result.get("msg"));
				} else if (state == 4) {
					bundle.putBoolean("success", false);
					bundle.putString("msg", result.get("msg"));
				} else {
					bundle.putString("msg", "已提交，请留意通知栏通知的结果");
				}
				// Replacing the activity's bundle makes later reads of "success" reflect the query
				// result. The failure layout chosen at start can't show a success, so a success
				// opens this screen again with the result.
				CardCollectionResultActivity.this.bundle = bundle;
				if (bundle.getBoolean("success")) {
					// The relaunched instance has "success" set, so its init draws the outcome
					// directly without querying again.
					nextActivity(CardCollectionResultActivity.class, bundle);
					finish();
				} else {
					initUI();
				}
			}
		}
	}
}
