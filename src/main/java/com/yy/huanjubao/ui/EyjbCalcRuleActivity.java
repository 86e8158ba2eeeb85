/*
 * Loads the calculation rule data for one activity, named by the "activityId" intent extra, on a
 * background thread, and checks the winning number before showing anything. The check sums every
 * order's ruleTime, takes the remainder by quantity, adds RULE_BASE_NUMBER and compares the total
 * with the server's dealNumber. Only on a match does it show the remainder, the deal number and
 * the order list; otherwise it shows an error text and a toast. The list stays hidden until the
 * user taps the detail text or arrow, which toggles it.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.adapter.EyjbCalcRuleListAdapter;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.CommonListResponse;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 易云计宝按计算规则排列
 * 
 */
public class EyjbCalcRuleActivity extends Activity {
	// 基准值
	public final long RULE_BASE_NUMBER = 8888000001L;
	/**
	 * Holds this activity so the inner listener and task classes can use it as a Context and call
	 * finish on it.
	 */
	private Activity mActivity = null;
	private EyjbCalcRuleListAdapter adapter = null;
	private ListView mListView = null;

	TextView tvDetail = null;
	ImageView ivDetail = null;

	private String activityId = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_eyjb_calc_rule);
		Bundle bundle = this.getIntent().getExtras();
		activityId = bundle.getString("activityId");

		mActivity = this;
		mListView = (ListView) findViewById(R.id.listView);

		// Starts empty; onPostExecute fills it with setList only after the number check passes.
		adapter = new EyjbCalcRuleListAdapter(this, new ArrayList());
		mListView.setAdapter(adapter);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		ImageView ivDetail = (ImageView) findViewById(R.id.ivDetail);
		ivDetail.setImageResource(R.drawable.detail_open);
		// The arrow image and the label share one listener class, so tapping either toggles the
		// list the same way.
		ivDetail.setOnClickListener(new ViewOnClickListener());

		TextView tvDetail = (TextView) this.findViewById(R.id.tvDetail);
		tvDetail.setOnClickListener(new ViewOnClickListener());

		// 返回
		View btnOrderDetailBack = findViewById(R.id.btnOrderDetailBack);
		btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});

		// One query runs per onCreate; nothing here re-runs it later.
		QueryTask task = new QueryTask();
		task.execute();
	}

	/**
	 * The open or closed state lives only in the label text: the "展开" text means the list is
	 * closed. Changing that string in the layout or below breaks the toggle.
	 */
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			case R.id.tvDetail:
			case R.id.ivDetail:
				ImageView ivDetail = (ImageView) findViewById(R.id.ivDetail);
				TextView tvDetail = (TextView) findViewById(R.id.tvDetail);
				if ("展开".equals(tvDetail.getText())) {
					mListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					tvDetail.setText("收取");
					ivDetail.setImageResource(R.drawable.detail_close);
				} else {
					// INVISIBLE rather than GONE keeps the list's space in the layout while it is
					// hidden.
					mListView.setVisibility(View.INVISIBLE);
					tvDetail.setText("展开");
					ivDetail.setImageResource(R.drawable.detail_open);
				}
				break;

			default:
				break;
			}
		}
	}

	class QueryTask extends AsyncTask<Void, Void, CommonListResponse> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Hides the list while loading, so it matches the closed label until the user opens
			// it.
			mListView.setVisibility(View.INVISIBLE);

			pd = new ProgressDialog(mActivity);
			pd.setMessage("数据加载中..");
			pd.show();
		}

		@Override
		protected CommonListResponse doInBackground(Void... arg0) {
			// Runs the network request on the worker thread; the UI is touched only in
			// onPreExecute and onPostExecute.
			ResponseResult responseResult = DuobaoTradeApi.queryYyjbRuleApi(
					mActivity, activityId);
			CommonListResponse info = new CommonListResponse();
			info.code = responseResult.getResultCode();
			info.msg = responseResult.getMsg();
			// data is set only on result code 0, and onPostExecute reads it only in that same
			// case.
			if (responseResult.getResultCode() == 0) {
				info.data = responseResult.getJsonData();
			}
			return info;
		}

		/**
		 * 计算下单时间之和对数量取余，与成交幸运号不符时返回-1
		 */
		private long calcRuleNumber(Map<String, String> map) {
			// Example: ruleTimes 100, 250 and 73 sum to 423; with quantity "10" the remainder is
			// 3, and 3 + 8888000001 = 8888000004. If dealNumber is "8888000004" the method returns
			// 3, otherwise -1. An empty order list sums to 0. A non-numeric field throws
			// NumberFormatException, and a quantity of "0" throws ArithmeticException.
			String dealNmuber = (String) map.get("dealNumber");
			String quantity = (String) map.get("quantity");
			String orderTimeList = (String) map.get("orderTimeList");
			List<Map<String, String>> orderList = InterfaceUtils
					.getResponseResultToList(orderTimeList);
			long calcNumber = 0;
			for (Map<String, String> map1 : orderList) {
				calcNumber += Long.parseLong(map1.get("ruleTime"));
			}
			long result = calcNumber % Long.parseLong(quantity);
			result = result + RULE_BASE_NUMBER;
			if (result == Long.parseLong(dealNmuber)) {
				// Returns the bare remainder without the base, because that is what tvCalcNumber
				// shows.
				calcNumber = calcNumber % Long.parseLong(quantity);
			} else
				calcNumber = -1;
			return calcNumber;
		}

		@Override
		protected void onPostExecute(CommonListResponse result) {
			try {
				if (result.code == 0) {
					Map<String, String> map = InterfaceUtils
							.getResponseResult(result.data);
					String dealNmuber = (String) map.get("dealNumber");
					String orderTimeList = (String) map.get("orderTimeList");
					List<Map<String, String>> orderList = InterfaceUtils
							.getResponseResultToList(orderTimeList);
					// For non-negative ruleTime sums and a positive quantity, the remainder is
					// never negative, so -1 cannot be confused with a real result.
					long calcNumber = calcRuleNumber(map);
					if (-1 != calcNumber) {
						TextView tvCalcNumber = (TextView) findViewById(R.id.tvCalcNumber);
						tvCalcNumber.setText("="
								+ String.valueOf(calcNumber));
	
						TextView tvResult = (TextView) findViewById(R.id.tvResult);
						tvResult.setText(String.valueOf(dealNmuber));
	
						// orderTimeList is parsed a second time here so the adapter gets its own
						// list of the same orders.
						adapter.setList(orderList);
					} else {
						// A failed number check shows the same error text and toast as a failed
						// request.
						TextView tvResult = (TextView) findViewById(R.id.tvResult);
						tvResult.setText(String.valueOf("系统异常"));
						Toast toast = Toast.makeText(mActivity, "数据加载失败:"
								+ result.msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					TextView tvResult = (TextView) findViewById(R.id.tvResult);
					tvResult.setText(String.valueOf("系统异常"));
					Toast toast = Toast.makeText(mActivity, "数据加载失败:"
							+ result.msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} finally {
				// Runs in the finally block so the dialog closes even if parsing or the check
				// throws.
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}
		}
	}
}
