/*
 * Shows the logged-in user's commission history in a pull-to-refresh list that loads page by page.
 * InitTask fetches page currentPage (reset to 1 on pull-down) and replaces the adapter rows;
 * LoadMoreTask fetches currentPage + 1 and appends it. totalPage from the last successful InitTask
 * bounds paging, and currentPage only advances after a successful append. The query runs in
 * doInBackground, and all view and field updates happen in onPostExecute on the UI thread.
 */
package com.yy.huanjubao.commission.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.adapter.CommissionHistoryListAdapter;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.CommissionHistoryInfo;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommissionHisotryDetailFragment extends BaseFragment {
	private View mView;
	private PullToRefreshListView lvist;
	private CommissionHistoryListAdapter mAdapter;
	private int currentPage = 1;
	private int totalPage;
	public boolean isInited = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The built view is cached across view recreation; before returning it again it is removed
		// from its old parent, since a View can belong to only one parent.
		if (mView != null) {
			if (mView.getParent() != null
					&& mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			return mView;
		}
		mView = inflater.inflate(R.layout.f_commission_history_detail, null);
		init();
		return mView;
	}

	private void init() {
		lvist = (PullToRefreshListView) mView.findViewById(R.id.lvist);
		// Footer pulling is off; scroll loading triggers onPullUpToRefresh as the list nears its
		// end.
		lvist.setPullLoadEnabled(false);
		lvist.setPullRefreshEnabled(true);
		lvist.setScrollLoadEnabled(true);
		lvist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				currentPage = 1;
				new InitTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				// With totalPage 3, pulls load pages 2 and 3; once currentPage is 3 the footer
				// stops and shows the no-more-data text. totalPage is 0 until a first load
				// succeeds, so earlier pulls just end.
				if (currentPage < totalPage) {
					new LoadMoreTask().execute();
				} else {
					lvist.onPullUpRefreshComplete();
					lvist.setHasMoreData(false);
				}
			}
		});

		mAdapter = new CommissionHistoryListAdapter(mActivity,
				new ArrayList<>());
		lvist.getRefreshableView().setAdapter(mAdapter);

		new InitTask().execute();
	}

	class InitTask extends
			AsyncTask<Void, Void, CommissionHistoryInfo> {

		@Override
		protected void onPreExecute() {
			// Only the first load shows the blocking progress dialog; isInited is set when it
			// finishes, so later pull-downs rely on the list header.
			if (!isInited) {
				showProgress("正在查询佣金交易信息..");
			}
		}

		@Override
		protected CommissionHistoryInfo doInBackground(Void... params) {
			String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
			// Query range: the last three months up to today
			Calendar c = Calendar.getInstance();  
	        c.setTime(new Date());  
	        c.add(Calendar.MONTH, -3);  
	        // Moving a day forward after going back three months makes the start one day after the
	        // same calendar day three months ago, e.g. run on the 15th, it starts on the 16th.
	        c.add(Calendar.DAY_OF_MONTH, 1);  
	        String startDate = TimeUtil.format(c.getTime(), "yyyy-MM-dd");
	        String endDate = TimeUtil.format(new Date(), "yyyy-MM-dd");
			ResponseResult responseResult = CommissionApi.queryHistory(mActivity,
					yyuid, startDate,endDate, String.valueOf(currentPage),
					"0");
			CommissionHistoryInfo info = CommissionHistoryInfo
					.from(responseResult);
			return info;
		}

		@Override
		protected void onPostExecute(CommissionHistoryInfo result) {
			try {
				isInited = true;
				if (result.isSuccess()) {
					totalPage = result.totalPage;
					// An empty first page turns scroll loading off and clears the footer text, so
					// no further-records hint appears; the adapter rows are left unchanged.
					if (result.list.size() > 0) {
						mAdapter.setList(result.list);
						mAdapter.notifyDataSetChanged();
						if (!lvist.isScrollLoadEnabled()) {
							lvist.setScrollLoadEnabled(true);
						}
						lvist.setNoMoreDataStr("更多记录，请前住pay.example查询");
					} else {
						if (lvist.isScrollLoadEnabled()) {
							lvist.setScrollLoadEnabled(false);
						}
						lvist.setNoMoreDataStr("");
					}
					lvist.setLastUpdatedLabel(TimeUtil.format(new Date(),
							"yyyy-MM-dd HH:mm:ss"));
				} else {
					// On failure the rows already shown are kept; only an empty adapter is reset
					// with scroll loading turned off, and a toast shows the server message.
					if (mAdapter.getCount() <= 0) {
						mAdapter.setList(new ArrayList<>());
						mAdapter.notifyDataSetChanged();
						if (lvist.isScrollLoadEnabled()) {
							lvist.setScrollLoadEnabled(false);
						}
						lvist.setNoMoreDataStr("");
					}
					Toast.makeText(mActivity, "数据加载失败:" + result.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			} finally {
				// Run in finally so the header spinner and progress dialog stop even if handling
				// the result throws.
				lvist.onPullDownRefreshComplete();
				dismissProgress();
			}
		}
	}

	class LoadMoreTask extends
			AsyncTask<Void, Void, CommissionHistoryInfo> {
		@Override
		protected CommissionHistoryInfo doInBackground(Void... params) {
			String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
			Calendar c = Calendar.getInstance();  
	        c.setTime(new Date());  
	        c.add(Calendar.MONTH, -3);  
	        c.add(Calendar.DAY_OF_MONTH, 1);  
	        String startDate = TimeUtil.format(c.getTime(), "yyyy-MM-dd");
	        String endDate = TimeUtil.format(new Date(), "yyyy-MM-dd");
			ResponseResult responseResult = CommissionApi.queryHistory(mActivity,
					yyuid, startDate,endDate, String.valueOf(currentPage + 1),
					"0");
			CommissionHistoryInfo info = CommissionHistoryInfo
					.from(responseResult);
			return info;
		}

		@Override
		protected void onPostExecute(CommissionHistoryInfo result) {
			// The footer is stopped first so it ends on success and failure alike; a failure
			// leaves currentPage unchanged, so the next pull-up asks for the same page again.
			lvist.onPullUpRefreshComplete();
			if (result.isSuccess()) {
				mAdapter.onLoadMore(result.list);
				currentPage++;
			} else {
				Toast.makeText(mActivity, "查询交易记录失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
