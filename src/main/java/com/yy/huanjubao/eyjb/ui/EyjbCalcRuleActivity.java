/*
 * Shows how an activity's result number was calculated. onCreate reads the activity id, sizes and
 * binds the list, wires the controls and runs QueryTask. The task fetches rule data in the
 * background. Back on the UI thread it either fills in the result, the derived calculation number
 * and the order-time list, or shows an error text and a toast. Tapping the detail label toggles
 * the list area between shown and hidden.
 */
package com.yy.huanjubao.eyjb.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.widget.LimitListView;
import com.yy.huanjubao.eyjb.adapter.EyjbCalcRuleListAdapter;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.CommonListResponse;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 计算规则界面
 * 
 */
public class EyjbCalcRuleActivity extends BaseFragmentActivity {

	/**
	 * Base for the calculation; calcRuleNumber subtracts the same literal from dealNumber.
	 */
	public final long RULE_BASE_NUMBER = 8888000001l; // 规则基数

	private LinearLayout llDetailArea;// 明细区域

	private BaseFragmentActivity mActivity = null;

	private EyjbCalcRuleListAdapter adapter = null;
	private LimitListView mListView = null;

	TextView tvDetail = null;
	private String activityId = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_eyjb_calc_rule);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with the activityId.
		activityId = bundle.getString("activityId");

		mActivity = this;

		llDetailArea = (LinearLayout) findViewById(R.id.llDetailArea);

		mListView = (LimitListView) findViewById(R.id.listView);// 列表
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int h_screen = dm.heightPixels;
		// The list height is capped at the screen height minus 450dp, as converted by
		// AndroidUtils.
		mListView.setLimitHeight(h_screen - AndroidUtils.convertDpToPixel(this, 450));// 列表高度固定
		
		// The adapter starts empty and is filled by setList only after a successful query.
		adapter = new EyjbCalcRuleListAdapter(this, new ArrayList<Map<String, String>>());
		mListView.setAdapter(adapter);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 不显示overscroll 的边缘阴影

		TextView tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvDetail.setOnClickListener(new ViewOnClickListener());

		View btnOrderDetailBack = findViewById(R.id.btnOrderDetailBack);
		btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		new QueryTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tvDetail) {
	                TextView tvDetail = ((TextView) findViewById(R.id.tvDetail));
	                // The toggle is keyed on the label text: "展开" shows the area and refreshes the
	                // adapter, and any other text hides it.
	                if ("展开".equals(tvDetail.getText())) {
	                    llDetailArea.setVisibility(View.VISIBLE);
	                    adapter.notifyDataSetChanged();
	                    tvDetail.setText("收取");
	                } else {
	                    llDetailArea.setVisibility(View.GONE);
	                    tvDetail.setText("展开");
	                }
			}
		}
	}

	class QueryTask extends AsyncTask<Void, Void, CommonListResponse> {

		@Override
		protected void onPreExecute() {
			// 显示加载框
			llDetailArea.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		protected CommonListResponse doInBackground(Void... params) {

			ResponseResult responseResult = DuobaoTradeApi.queryYyjbRuleApi(mActivity , activityId);

			CommonListResponse info = new CommonListResponse();
			info.code = responseResult.getResultCode();
			info.msg=responseResult.getMsg();
			// The data is kept only for code 0. The code and message are always copied for the
			// error toast.
			if (responseResult.getResultCode() == 0) {
				info.data = responseResult.getJsonData();
			}
			return info;
		}

		/**
		 * Returns dealNumber minus 8888000001, so 8888001234 gives 1233. A missing or non-numeric
		 * value is caught and yields -1.
		 */
		private long calcRuleNumber(Map<String, String> map) {

			String dealNmuber = map.get("dealNumber");
			long result=-1l;
			try {
				result = Long.parseLong(dealNmuber)-8888_000_001l;
			} catch (Throwable e) {
				e.printStackTrace();
				return result;
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(CommonListResponse result) {
			try {
				if (result.code == 0) {
					Map<String, String> map = InterfaceUtils.getResponseResult(result.data);
					String dealNmuber = map.get("dealNumber");
					String orderTimeList = map.get("orderTimeList");
					List<Map<String, String>> orderList = InterfaceUtils.getResponseResultToList(orderTimeList);
					long calcNumber = calcRuleNumber(map); // 计算计算结果
					// Only a result other than -1 fills the views and returns early. Otherwise the
					// code falls through to the error display.
					if (-1L!=calcNumber) {
						TextView tvCalcNumber = (TextView) findViewById(R.id.tvCalcNumber);
						tvCalcNumber.setText("=" + String.valueOf(calcNumber));

						TextView tvResult = (TextView) findViewById(R.id.tvResult);
						tvResult.setText(String.valueOf(dealNmuber));// 结果
						adapter.setList(orderList);
						return;
					}
				}
				
				// Reached on a non-zero code, or when the calculation gives -1.
				TextView tvResult = (TextView) findViewById(R.id.tvResult);
				tvResult.setText(String.valueOf("系统异常"));// 结果
				
				// 接口失败提示
				Toast toast = Toast.makeText(mActivity, "数据加载失败:"+result.msg+"错误码："+result.code,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} finally {
				// The finally block dismisses the progress shown in onPreExecute on every path,
				// including the early return.
				dismissProgress();

			}
		}

	}
}
