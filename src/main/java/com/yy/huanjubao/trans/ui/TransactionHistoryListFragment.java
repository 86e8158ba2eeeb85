/*
 * Shows one tab of transaction history in a pull-to-refresh list and loads records with
 * HistoryTask. The tab's trade type comes from the "TradeType" argument read in onCreate and
 * decides which TradeApi query runs in the background. The view is inflated once. First creation
 * runs a load with a progress indicator, and a pull-down runs a reload without it. Showing the
 * fragment again reloads only while no successful load has happened, which isInited tracks.
 * Results reach the screen through the adapter's setList.
 */
package com.yy.huanjubao.trans.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.common.json.JsonManager;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.trans.adapter.TransactionHistoyListAdapter;
import com.yy.huanjubao.trans.model.TransactionHistoryInfo;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**交易记录*/
public class TransactionHistoryListFragment extends BaseFragment {

    private PullToRefreshListView mListView;
	private TransactionHistoyListAdapter adapter;
    private String mTradeType = "ALL";
    private boolean isInited = false;
    private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying a "TradeType" string, such as "ALL" or "RECHARGE" as set by
		// the tab host.
		mTradeType = getArguments().getString("TradeType");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView!= null) {
            if (mView.getParent()!=null && mView.getParent() instanceof ViewGroup)
                ((ViewGroup)mView.getParent()).removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.f_tran_history_list, null);
            
            init();
            new HistoryTask(true).execute();
        }
        return mView;
    }
	
	private void init() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		mListView.getRefreshableView().setDivider(null);
		
		// Only pull-down can fetch. onPullUpToRefresh below ends any pull-up at once and marks
		// that there is no more data, so no further page is requested.
		mListView.setPullLoadEnabled(false);
		mListView.setPullRefreshEnabled(true);
		mListView.setScrollLoadEnabled(true);
		mListView.setLastUpdatedLabel(TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		
		// Starts with an empty list, which setList turns into the placeholder row until data
		// arrives.
		adapter = new TransactionHistoyListAdapter(mActivity,new ArrayList<TransactionHistoryInfo.TransactionHistoryItem>());
		mListView.getRefreshableView().setAdapter(adapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new HistoryTask(false).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.onPullUpRefreshComplete();
				mListView.setHasMoreData(false);
			}
			
		});
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on becoming visible only if no load has yet returned a zero code; isInited is
        // set in onPostExecute.
        if (!hidden) {
            if (!isInited) {
                new HistoryTask(false).execute();
            }
        }
    }
	
	class HistoryTask extends AsyncTask<Void, Void, TransactionHistoryInfo>{
		/**
		 * True only for the load started in onCreateView, which shows the progress indicator;
		 * onPostExecute dismisses it in its finally block either way.
		 */
		private boolean isInit;
		
        public HistoryTask(boolean isInit) {
			this.isInit = isInit;
		}

		@Override
        protected void onPreExecute() {
            if (isInit) {
                showProgress();
            }
        }
        
		@Override
		protected TransactionHistoryInfo doInBackground(Void... params) {
			// For a type other than "ALL" or "RECHARGE", no query runs and this default
			// ResponseResult is used as it is.
			ResponseResult responseResult = new ResponseResult();
			if("ALL".equals(mTradeType)){
				responseResult =TradeApi.querytradeApi(mActivity);
				Log.i("TransactionHistoryInfo" ,responseResult.toString());
			}
			if("RECHARGE".equals(mTradeType)){
				responseResult =TradeApi.queryRechargeApi(mActivity);
				Log.i("TransactionHistoryInfo" ,responseResult.toString());
			}
			TransactionHistoryInfo info = new TransactionHistoryInfo();
			info.code = responseResult.getResultCode();
			info.msg = responseResult.getMsg();
			// Code 0 counts as success. Only then is the body parsed with
			// JsonManager.parseHistory; otherwise list keeps the empty list the model starts with.
			if(info.code == 0){
				String json = responseResult.getJsonData();
				info.list = JsonManager.parseHistory(json);
			}
			return info;
		}

		@Override
		protected void onPostExecute(TransactionHistoryInfo result) {
			try {
				if (result.code == 0) {
					// A successful but empty result leaves the current rows in place and turns
					// scroll loading off. A non-empty result replaces the rows and turns scroll
					// loading back on.
					if (result.list.size() > 0) {
						adapter.setList(result.list);
						adapter.notifyDataSetChanged();
						if (!mListView.isScrollLoadEnabled()) {
			                mListView.setScrollLoadEnabled(true);
			            }
					} else {
						if (mListView.isScrollLoadEnabled()) {
							mListView.setScrollLoadEnabled(false);
						}
					}
					mListView.setLastUpdatedLabel(TimeUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
	                isInited = true;
				} else {
					// On a non-zero code, the rows are reset only when the adapter reports no
					// rows. A toast then shows the server message.
					if (adapter.getCount() <= 0) {
						adapter.setList(new ArrayList<TransactionHistoryInfo.TransactionHistoryItem>());
						adapter.notifyDataSetChanged();
						mListView.setScrollLoadEnabled(false);
					}
					Toast.makeText(mActivity, "数据加载失败:"+result.msg, Toast.LENGTH_SHORT).show();
				}
				
				// Both refresh states are closed whatever the outcome, so the pull-down indicator
				// stops after every load.
				mListView.onPullDownRefreshComplete();
				mListView.onPullUpRefreshComplete();
			} finally {
                dismissProgress();
            }

		}
		
	}

}
