/*
 * Shows the user's point balance and a paged list of point trades. InitTask runs on a worker
 * thread and posts LOAD_START, LOAD_POINT, LOAD_POINT_TRADE and LOAD_END to mHandler in that
 * order, so the progress dialog opens, the balance and first page fill in, and the dialog closes,
 * all on the UI thread. Further pages come from LoadMoreTask when the list is scrolled to its end.
 * The handler and LoadMoreTask share start and tradeCount, which decide whether another page
 * exists.
 */
package com.yy.huanjubao.finance.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.finance.adapter.FinancingListAdapter;
import com.yy.huanjubao.finance.api.PointTradeApi;
import com.yy.huanjubao.finance.model.PointInfo;
import com.yy.huanjubao.finance.model.PointTradeInfo;
import com.yy.huanjubao.util.TimeUtil;
import com.yy.huanjubao.ybrecharge.ui.RechargeCashierActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class YYFinancingActivity extends BaseFragmentActivity {

	private View btnBack;
	private View vEmpty, btnEarn;
	private TextView tvAvailableCount;
	private TextView tvYesterdayEarn;
	private FinancingListAdapter mAdapter;
	private com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView lvist;
	private ProgressDialog pd;
	
	private static final int LOAD_START = 1;
	private static final int LOAD_POINT = 2;
	private static final int LOAD_POINT_TRADE = 3;
	private static final int LOAD_END = 4;
	
	private int start = 0;
	protected int tradeCount = 0;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every view update below runs there; the worker thread only sends messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_START:
				if(pd != null && !pd.isShowing()){
					pd.show();
				}
				break;
			case LOAD_POINT: {
				PointInfo pi = (PointInfo) msg.obj;
				if(pi != null && pi.isSuccess()){
					tvAvailableCount.setText(pi.totalPoint + "个");
					tvYesterdayEarn.setText(pi.lastEarnPoint + "个");
				} else {
					Toast.makeText(YYFinancingActivity.this, "查询积分失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case LOAD_POINT_TRADE: {
				PointTradeInfo pti = (PointTradeInfo) msg.obj;
				if(pti != null && pti.isSuccess()){
					mAdapter.onReflesh(pti.list);
					// The next offset is taken from the adapter's count after onReflesh, and
					// tradeCount from the server total; with 10 shown of 25, a scroll requests
					// offset 10.
					start = mAdapter.getCount();
					tradeCount = pti.tradeCount;
					if(pti.list.size() <= 0){
						vEmpty.setVisibility(View.VISIBLE);
						lvist.setVisibility(View.GONE);
					} else {
						vEmpty.setVisibility(View.GONE);
						lvist.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(YYFinancingActivity.this, "查询积分记录失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case LOAD_END:
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_financing);
		init();
	}

	private void init() {
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中..");
		pd.setCancelable(true);
		vEmpty = findViewById(R.id.vEmpty);
		btnEarn = findViewById(R.id.btnEarn);
		btnBack = findViewById(R.id.btnBack);
		tvAvailableCount = (TextView) findViewById(R.id.tvAvailableCount);
		tvYesterdayEarn = (TextView) findViewById(R.id.tvYesterdayEarn);
		lvist = (PullToRefreshListView) findViewById(R.id.lvist);
		// Pull gestures are off, so only scrolling to the bottom fires onPullUpToRefresh, which
		// drives paging.
		lvist.setPullLoadEnabled(false);
		lvist.setPullRefreshEnabled(false);
		lvist.setScrollLoadEnabled(true);
		lvist.getHeaderLoadingLayout().setVisibility(View.GONE);
		lvist.invalidate();
		lvist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging example: with tradeCount 25, offsets 10 and 20 load more; once start
				// reaches 25 the pull-up state is completed and marked as having no more data.
				if(start < tradeCount){
					new LoadMoreTask().execute();
				} else {
					lvist.onPullUpRefreshComplete();
					lvist.setHasMoreData(false);
				}
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		mAdapter = new FinancingListAdapter(this, new ArrayList<PointTradeInfo.FinancingItem>());
		lvist.getRefreshableView().setAdapter(mAdapter);
		btnBack.setOnClickListener(new ViewOnClickListener());
		btnEarn.setOnClickListener(new ViewOnClickListener());
		// The first load starts at offset 0; the thread posts its results through mHandler instead
		// of touching views.
		new InitTask(0).start();
		new AdExecutor("point", this, (ViewGroup) findViewById(R.id.vAdContainer), null).requestAd();
	}
	
	class LoadMoreTask extends AsyncTask<Void, Void, PointTradeInfo>{

		@Override
		protected PointTradeInfo doInBackground(Void... params) {
			// Later pages span from the date parsed from 1970-01-01 to now, while InitTask's first
			// page starts at the date TimeUtil.getLastNDayAsCalendar(30) returns.
			Date startDate1 = TimeUtil.toDate("1970-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
			ResponseResult pointTradeResponse = PointTradeApi.queryPointTrade(YYFinancingActivity.this, String.valueOf(start), startDate1, new Date());
			PointTradeInfo pti = PointTradeInfo.from(pointTradeResponse);
			return pti;
		}
		
		@Override
		protected void onPostExecute(PointTradeInfo result) {
			// The pull-up state is completed on every result, including failures; on failure start
			// is unchanged, so the next scroll requests the same offset again.
			lvist.onPullUpRefreshComplete();
			if(result != null && result.isSuccess()){
				mAdapter.onLoadMore(result.list);
				start = mAdapter.getCount();
			}
		}
	}
	
	class InitTask extends Thread{
		/**
		 * Shadows the activity's start, so this thread always uses the offset it was built with.
		 */
		private int start;
		
		public InitTask(int start) {
			this.start = start;
		}
		
		@Override
		public void run() {
			Message msgStart = new Message();
			msgStart.what = LOAD_START;
			mHandler.sendMessage(msgStart);
			
			Message msgPoint = new Message();
			// If the query throws, msgPoint is still sent from finally but with what 0, which the
			// handler's default branch ignores, leaving the balance as it was.
			try {
				ResponseResult pointResponse = PointTradeApi.queryPoint(YYFinancingActivity.this, mLoginUser.getAccountId());
				PointInfo pi = PointInfo.from(pointResponse);
				msgPoint.what = LOAD_POINT;
				msgPoint.obj = pi;
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				mHandler.sendMessage(msgPoint);
			}
			
			Message msgPointTrade = new Message();
			try {
				Calendar calendar = TimeUtil.getLastNDayAsCalendar(30);
				ResponseResult pointTradeResponse = PointTradeApi.queryPointTrade(YYFinancingActivity.this, String.valueOf(start), calendar.getTime(), new Date());
				PointTradeInfo pti = PointTradeInfo.from(pointTradeResponse);
				msgPointTrade.what = LOAD_POINT_TRADE;
				msgPointTrade.obj = pti;
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Sent before LOAD_END from the same thread, so the list is updated before the
				// dialog is dismissed.
				mHandler.sendMessage(msgPointTrade);
			}
			
			Message msgEnd = new Message();
			msgEnd.what = LOAD_END;
			mHandler.sendMessage(msgEnd);
		}
	}
	
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				YYFinancingActivity.this.finish();
				break;
			case R.id.btnEarn: //赚积分
				// The earn button opens the recharge cashier with an empty extras bundle.
				Intent intent = new Intent(YYFinancingActivity.this, RechargeCashierActivity.class);
				Bundle extras = new Bundle();
				intent.putExtras(extras);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
