/*
 * Shows the logged-in user's transaction records from roughly the last three months in a
 * pull-to-refresh list. onCreateView inflates the layout once and keeps it, init wires the list,
 * adapter and refresh listener, and HistoryTask fetches the records through
 * CommissionApi.queryHistory off the main thread, then fills the adapter in onPostExecute. Pulling
 * down starts a new task. Pulling up is closed at once as having no more data. isInited becomes
 * true after the first successful load, and until then onHiddenChanged reloads whenever the
 * fragment is shown.
 */
package com.yy.huanjubao.trans.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.trans.adapter.TransactionHistoyYBAdapter;
import com.yy.huanjubao.trans.model.TransationHistoryYBInfo;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TransactionHistoryYBFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls, so the list and its adapter survive when the
     * fragment's view is recreated.
     */
    private View mView;
    private PullToRefreshListView mListView;
    /**
     * Set only after a successful load; while false, showing the fragment again retries the query.
     */
    private boolean isInited = false;

    private TransactionHistoyYBAdapter adapter;
    /**
     * Page number sent with every query; nothing in this class changes it, so each request asks
     * for page 1.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null) {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned for re-attachment.
            if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.f_tran_history_list, null);

        init();
        // The first load passes true so that a progress indicator is shown; later reloads pass
        // false and run without it.
        new HistoryTask(true).execute();

        return mView;
    }

    private void init() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        // Pull-up loading is off because one request with a page size of 10000 is meant to return
        // the whole date range at once.
        mListView.setPullLoadEnabled(false);
        mListView.setPullRefreshEnabled(true);
        mListView.setScrollLoadEnabled(true);
        mListView.getRefreshableView().setDivider(null);
        mListView.setLastUpdatedLabel(TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));

        adapter = new TransactionHistoyYBAdapter(mActivity, new ArrayList<>());
        mListView.getRefreshableView().setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new HistoryTask(false).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is never a next page to fetch, so a pull-up is ended immediately and the
                // footer is marked as having no more data.
                mListView.onPullUpRefreshComplete();
                mListView.setHasMoreData(false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isInited) {
            new HistoryTask(false).execute();
        }
    }

    /**
     * One-shot loader: isInit only decides whether onPreExecute shows progress, while
     * onPostExecute always dismisses it.
     */
    class HistoryTask extends AsyncTask<Void, Void, TransationHistoryYBInfo> {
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
        protected TransationHistoryYBInfo doInBackground(Void... params) {
            String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
            // Range starts one day after the same date three months back, e.g. run on the 15th, it
            // starts on the 16th three months earlier and ends today.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.MONTH, -3);
            c.add(Calendar.DAY_OF_MONTH, 1);
            String startDate = TimeUtil.format(c.getTime(), "yyyy-MM-dd");
            String endDate = TimeUtil.format(new Date(), "yyyy-MM-dd");
            // Page size "10000" asks for every record in the range in a single page.
            ResponseResult responseResult = CommissionApi.queryHistory(mActivity, yyuid, startDate, endDate,
                    String.valueOf(currentPage), "10000", "1");
            TransationHistoryYBInfo info = TransationHistoryYBInfo.from(responseResult);
            return info;
        }

        @Override
        protected void onPostExecute(TransationHistoryYBInfo result) {
            try {
                if (result.isSuccess()) {
                    // A non-empty result replaces the adapter's rows. An empty success keeps the
                    // old rows and only turns scroll loading off.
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
                    mListView.setLastUpdatedLabel(TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    isInited = true;
                } else {
                    // On failure, rows already shown are kept; only an empty adapter is reset and
                    // has scroll loading disabled before the server message is toasted.
                    if (adapter.getCount() <= 0) {
                        adapter.setList(new ArrayList<>());
                        adapter.notifyDataSetChanged();
                        mListView.setScrollLoadEnabled(false);
                    }
                    Toast.makeText(mActivity, "数据加载失败:" + result.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // Both refresh states are ended on success and failure alike, so neither the
                // header nor the footer is left spinning.
                mListView.onPullDownRefreshComplete();
                mListView.onPullUpRefreshComplete();
            } finally {
                // In a finally block, so progress is dismissed even if handling the result throws.
                dismissProgress();
            }
        }
    }
}
