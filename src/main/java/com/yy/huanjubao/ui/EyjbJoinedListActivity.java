/*
 * Lists the activities this account has joined in a pull-to-refresh XListView with two tabs. The
 * ALL tab asks for status filter "1,2,3,4" and the WAITING tab asks for "1,2". Paging uses
 * listLastTime, in seconds, as a cursor: each HistoryTask sends it, appends the page, then moves
 * it to the startTime of the last item. Tab switches and pull-to-refresh clear the list and reset
 * the cursor to now, while load-more and refresh keep both. Tapping a row opens
 * EyjbOrderDetailActivity, and Back may start EyjbMainActivity first, depending on the
 * "BACK_FLAG_START_MAIN_ACTIVITY" extra.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.adapter.EyjbJoinedListAdapter;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.CommonListResponse;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.ui.widget.XListView;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我参加的易云计宝活动
 * 
 * 
 */
public class EyjbJoinedListActivity extends FragmentActivity {
	private String accountId = null;
	private Activity mActivity = this;

	private EyjbJoinedListAdapter adapter = null;

	/**
	 * Must be exactly "ALL" or "WAITING", because doInBackground compares it with equals to choose
	 * the status filter.
	 */
	private String listType = "ALL";
	private XListView mListView = null;

	private String startMainActivity = "false";

	/**
	 * The paging cursor in Unix seconds; it starts at the current time, so the first request asks
	 * for the newest page.
	 */
	private long listLastTime = System.currentTimeMillis() / 1000;

	private LoginUser loginUser;

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public EyjbJoinedListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 切换显示
	 */
	private void switchChecked(int checkedId) {
		// Only two buttons exist: checking rbAll gives rbAll the left checked drawable and
		// rbWaitting the right unchecked one. Checking rbWaitting gives the mirror image.
		int unCheckedId = R.id.rbWaitting;
		if (R.id.rbWaitting == checkedId) {
			unCheckedId = R.id.rbAll;
		}

		RadioButton checkedBt = (RadioButton) this
				.findViewById(checkedId);
		RadioButton unCheckedBt = (RadioButton) this
				.findViewById(unCheckedId);

		if (checkedId == R.id.rbAll) {
			checkedBt.setBackgroundResource(R.drawable.s_left_button_check);
			checkedBt.setTextColor(getResources().getColor(R.color.hjb_button_dark_text));
		} else {
			unCheckedBt.setBackgroundResource(R.drawable.s_left_button_uncheck);
			unCheckedBt.setTextColor(getResources().getColor(R.color.hjb_button_orange_text));
		}
		
		if (checkedId == R.id.rbWaitting) {
			checkedBt.setBackgroundResource(R.drawable.s_right_button_check);
			checkedBt.setTextColor(getResources().getColor(R.color.hjb_button_dark_text));
		} else {
			unCheckedBt.setBackgroundResource(R.drawable.s_right_button_uncheck);
			unCheckedBt.setTextColor(getResources().getColor(R.color.hjb_button_orange_text));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate and dereferenced without a null check, so callers
		// must supply them. loginUser arrives as a serializable extra put in by callers through
		// putExtras.
		Bundle bundle = this.getIntent().getExtras();
		accountId = bundle.getString("accountId");
		startMainActivity = bundle.getString("BACK_FLAG_START_MAIN_ACTIVITY");
		loginUser = (LoginUser) this.getIntent().getSerializableExtra("loginUser");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_eyjb_joined_list);

		mListView = (XListView) findViewById(R.id.listView);
		// 设置监听
		mListView.setXListViewListener(new OnListViewDragListener());
		adapter = new EyjbJoinedListAdapter(this, accountId,
				new ArrayList<Map<String, String>>());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// smallImage is itself a JSON string, parsed here into a map; a missing smallImageUrl
			// key makes the toString call throw.
			private String getProductSmallUrl(Map<String, String> item) {
				String smallImage = (String) item.get("smallImage");
				return	((String) InterfaceUtils.getResponseResult(smallImage)
						.get("smallImageUrl")).toString();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) adapter
						.getItem(position - 1);

				Intent i = new Intent(mActivity, EyjbOrderDetailActivity.class);
				i.putExtra("accountId", accountId);
				i.putExtra("activityId", item.get("activityId"));
				i.putExtra("productName", item.get("productTitle"));
				i.putExtra("invokedTimes", item.get("myQuantity"));
				i.putExtra("productImageUrl", getProductSmallUrl(item));
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtras(bundle);
				mActivity.startActivity(i);
			}

		});

		// 设置拉动刷新与加载更多
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);

		RadioGroup group = (RadioGroup) this.findViewById(R.id.rgTabs);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Reads the group's checked id instead of arg1 and passes it to switchChecked to
				// restyle both buttons.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				switchChecked(radioButtonId);

				if (radioButtonId == R.id.rbAll) {
					listType = "ALL";
				} else {
					listType = "WAITING";
				}

				// Clearing the list and resetting the cursor make the task fetch the first page of
				// the new tab.
				adapter.setList(new ArrayList<Map<String, String>>());
				listLastTime = System.currentTimeMillis() / 1000;

				HistoryTask task = new HistoryTask();
				task.execute();

			}

		});

		TextView tvJoin = (TextView) mActivity.findViewById(R.id.tvJoin);
		tvJoin.setClickable(true);
		tvJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This screen finishes before the main activity starts, so it is not left on the
				// back stack.
				mActivity.finish();

				Intent i = new Intent(mActivity, EyjbMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				i.putExtras(bundle);
				EyjbJoinedListActivity.this.startActivity(i);
			}
		});

		// 返回
		View btnOrderDetailBack = findViewById(R.id.btnOrderDetailBack);
		btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backEvent();
			}
		});

		HistoryTask task = new HistoryTask();
		task.execute();
	}

	private void backEvent() {
		// equalsIgnoreCase returns false for a null flag, so a missing extra means a plain finish.
		if ("true".equalsIgnoreCase(startMainActivity)) {
			Intent Intent1 = new Intent(this, EyjbMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("loginUser", loginUser);
			// This branch needs a non-null loginUser, since it reads the account id from it.
			Intent1.putExtra("accountId", loginUser.getAccountId());
			Intent1.putExtras(bundle);
			this.startActivity(Intent1);
		}
		mActivity.finish();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Resets neither the list nor the cursor, so, like onLoadMore, it appends the page older
		// than listLastTime.
		HistoryTask task = new HistoryTask();
		task.execute();
	}

	/**
	 * 拉刷新事件
	 */
	class OnListViewDragListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Same reset as a tab switch: empty list and cursor at now, so the list reloads from
			// the newest item.
			adapter.setList(new ArrayList<Map<String, String>>());
			listLastTime = System.currentTimeMillis() / 1000;
			HistoryTask task = new HistoryTask();
			task.execute();
		}

		@Override
		public void onLoadMore() {
			// Keeps the cursor, so the request continues from the startTime of the last loaded
			// item.
			HistoryTask task = new HistoryTask();
			task.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class HistoryTask extends AsyncTask<Void, Void, CommonListResponse> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			((ListView) mActivity.findViewById(R.id.listView))
					.setVisibility(View.VISIBLE);
			((LinearLayout) mActivity.findViewById(R.id.laNoRecord))
					.setVisibility(View.GONE);

			// Each task creates its own dialog; the finally block in onPostExecute dismisses it.
			pd = new ProgressDialog(mActivity);
			pd.setMessage("数据加载中..");
			pd.show();
		}

		@Override
		protected CommonListResponse doInBackground(Void... arg0) {

			ResponseResult responseResult = new ResponseResult();

			// A cursor of zero or less falls back to the current time.
			Long mListLastTime = getListLastTime() > 0 ? getListLastTime()
					: System.currentTimeMillis() / 1000;
			if ("ALL".equals(((EyjbJoinedListActivity) mActivity).getListType())) {
				responseResult = DuobaoTradeApi.queryYyjbJoinedActivityApi(
						mActivity, mListLastTime.toString(),
						"1,2,3,4");
				Log.i("YyjbHistoryInfo", responseResult.toString());
			} else if ("WAITING".equals(((EyjbJoinedListActivity) mActivity)
					.getListType())) {
				responseResult = DuobaoTradeApi.queryYyjbJoinedActivityApi(
						mActivity, mListLastTime.toString(),
						"1,2");
				Log.i("YyjbHistoryInfo", responseResult.toString());
			}

			CommonListResponse info = new CommonListResponse();

			info.code = responseResult.getResultCode();
			info.msg = responseResult.getMsg();
			if (responseResult.getResultCode() == 0) {
				// On success the JSON data holds "joinedActivityList" as a nested JSON string,
				// which is parsed into the page list.
				String orderInfoList = (String) InterfaceUtils
						.getResponseResult(responseResult.getJsonData()).get(
								"joinedActivityList");

				info.list = InterfaceUtils.getResponseResultToList(orderInfoList);
			}

			return info;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(CommonListResponse result) {
			try {
				if (result.code == 0) {
					// 现存列表和拉取的数据均为空
					if (result.list.size() == 0
							&& adapter.getList().size() == 0) {
						((ListView) mActivity.findViewById(R.id.listView))
								.setVisibility(View.GONE);

						((LinearLayout) mActivity.findViewById(R.id.laNoRecord))
								.setVisibility(View.VISIBLE);
					} else {

						adapter.getList().addAll(result.list);

						// The last item's startTime becomes the next cursor.
						String actiTime = (String) ((Map) adapter.getList()
								.get(adapter.getList().size() - 1))
								.get("startTime");
						// 停止加载更多
						mListView.stopLoadMore();
						if (actiTime != null && !actiTime.equals("")) {
							Long time = Long.parseLong(actiTime);
							// 没有更早的数据
							if (time >= listLastTime) {
								// 停止当前加载更多
								mListView.stopLoadMore();
								mListView.getmFooterView().getmHintView()
										.setText("没有更多了");
							} else {
								listLastTime = time;
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					Toast toast = Toast.makeText(mActivity, "数据加载失败:"
							+ result.msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// 停止刷新
				mListView.stopRefresh();
			} catch (Exception e) {
				// Any exception from parsing or the views, such as a non-numeric startTime, is
				// only logged; the list keeps whatever was already added.
				Log.i("EyjbJoinedListActivity", "e: " + e.getLocalizedMessage());
			} finally {
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}

		}

	}

	/**
	 * Read by HistoryTask.doInBackground on the worker thread to build each request.
	 */
	public long getListLastTime() {
		return listLastTime;
	}

	public void setListLastTime(long listLastTime) {
		this.listLastTime = listLastTime;
	}

}
