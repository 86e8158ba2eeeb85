/*
 * Lists the user's joined activities in a pull-to-refresh, paged RecyclerView with two tabs, `ALL`
 * and `WAITING`. `loadData` runs the request on the IO thread, choosing a time cursor and a status
 * filter from `listType`. It hands the result back to the UI thread, where `onLoadDataFinish`
 * replaces or appends adapter items, updates the view's loading state and toggles the empty view.
 * A Handler loop calls `adapter.refreshViewHolder` every second from `onCreate` until `onDestroy`.
 * The back button opens the main screen first only when the launching intent asked for it.
 */
package com.yy.huanjubao.eyjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.recycler.ZLoadRecyclerView;
import com.yy.huanjubao.common.hjbview.recycler.ZRefreshRecyclerView;
import com.yy.huanjubao.eyjb.adapter.EyjbJoinedListAdapter;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbJoinedResp;
import com.yy.huanjubao.eyjb.model.EyjbRecordItem;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;

public class EyjbJoinedListActivity extends BaseFragmentActivity implements
        ZRefreshRecyclerView.IRefreshListener, ZLoadRecyclerView.ILoadMoreListener{
    private ZRefreshRecyclerView mListView;
    private View vSwipeRefresh;
    private View laNoRecord;
    private String accountId = null;
    private Activity mActivity = this;
    private EyjbJoinedListAdapter adapter;
    /**
     * This field is read from the IO thread through `getListType`, and the tab listener sets it to
     * `"ALL"` or `"WAITING"`.
     */
    private String listType = "ALL";
    private String startMainActivity = "false";
    /**
     * The Handler is created with the activity, so the timer runnable runs on the main thread
     * where adapter views can be touched.
     */
    private Handler handler = new Handler();
    protected ProgressDialog pd;

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * The runnable reposts itself after each tick, so the loop keeps running until `stopTimer`
     * removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            adapter.refreshViewHolder();

            //循环调度
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The other tab is derived from the checked one: `rbWaitting` gives `rbAll`, and anything else
     * gives `rbWaitting`. For example, with `rbAll` checked, the first block styles `rbAll` as
     * checked-left, and the second block's else styles `rbWaitting` as unchecked-right. With
     * `rbWaitting` checked, `rbAll` becomes unchecked-left and `rbWaitting` becomes checked-right.
     */
    private void switchChecked(int checkedId){
        int unCheckedId = (  R.id.rbWaitting == checkedId ? R.id.rbAll :R.id.rbWaitting);
        RadioButton checkedBt = ((RadioButton) mActivity.findViewById( checkedId));
        RadioButton unCheckedBt = ((RadioButton) mActivity.findViewById(unCheckedId));

        if( checkedId == R.id.rbAll){
            checkedBt.setBackgroundResource(R.drawable.s_left_button_check);
            checkedBt.setTextColor(getResources().getColor(R.color.white));
        }else{
            unCheckedBt.setBackgroundResource(R.drawable.s_left_button_uncheck);
            unCheckedBt.setTextColor(getResources().getColor(R.color.text_red));
        }

        if( checkedId == R.id.rbWaitting){
            checkedBt.setBackgroundResource(R.drawable.s_right_button_check);
            checkedBt.setTextColor(getResources().getColor(R.color.white));
        }else{
            unCheckedBt.setBackgroundResource(R.drawable.s_right_button_uncheck);
            unCheckedBt.setTextColor(getResources().getColor(R.color.text_red));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras. An absent back flag leaves null, which
        // `backEvent` treats as not `"true"`.
        Bundle bundle = this.getIntent().getExtras();
        accountId = bundle.getString("accountId");
        startMainActivity = bundle.getString("BACK_FLAG_START_MAIN_ACTIVITY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_eyjb_joined_list);

        mListView = (ZRefreshRecyclerView) findViewById(R.id.vRecycler);
        vSwipeRefresh = findViewById(R.id.vSwipeRefresh);
        laNoRecord = findViewById(R.id.laNoRecord);

        mListView.setRefreshListener(this);
        mListView.setLoadMoreListener(this);

        // The adapter starts empty and is filled only through `onLoadDataFinish`.
        adapter = new EyjbJoinedListAdapter(this, accountId,new ArrayList<EyjbRecordItem>());
        mListView.setAdapter(adapter);

        RadioGroup group = (RadioGroup) this.findViewById(R.id.rgTabs);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab change sets `listType`, clears the adapter and reloads from the newest
                // page. It then clears the no-more state so paging can resume for the new filter.
                int radioButtonId = group.getCheckedRadioButtonId();

                switchChecked(radioButtonId);

                if (radioButtonId == R.id.rbAll)
                    listType = "ALL";
                else
                    listType = "WAITING";
                adapter.reset();
                loadData(null,true);
                mListView.setNoMore(false);
            }
        });

        TextView tvJoin = (TextView) mActivity.findViewById(R.id.tvJoin);
        tvJoin.setClickable(true);

        tvJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the back button, this always finishes and opens the main screen without
                // passing any extras.
                mActivity.finish();
                Intent ii = new Intent(mActivity,
                        EyjbMainActivity.class);
                startActivity(ii);
            }
        });

        View btnOrderDetailBack = findViewById(R.id.btnOrderDetailBack);
        btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backEvent();
            }
        });
        // The first load passes a null view, so no refresh or load-more state calls are made for
        // it.
        loadData(null,true);
        beginTimer();
        mListView.setNoMore(false);
    }

    private void backEvent(){
        // Comparing from the literal keeps a null flag from throwing.
        if("true".equalsIgnoreCase(startMainActivity)){
            Intent intent = new Intent(this, EyjbMainActivity.class);
            startActivity(intent);
        }
        mActivity.finish();
    }

    @Override
    public void refreshData(ZRefreshRecyclerView recyclerView) {
        loadData(recyclerView, true);
    }

    @Override
    public void loadMore(ZLoadRecyclerView recyclerView) {
        // Load-more hands the same view back through a cast to `ZRefreshRecyclerView`.
        loadData((ZRefreshRecyclerView) recyclerView, false);
    }

    private void loadData(final ZRefreshRecyclerView recyclerView, final boolean refresh) {
        // The list is shown and the empty view hidden up front, and `onLoadDataFinish` reverses
        // this only when the adapter ends up empty.
        vSwipeRefresh.setVisibility(View.VISIBLE);
        laNoRecord.setVisibility(View.GONE);
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                // A refresh uses the current time in seconds, so 12,345,678 ms becomes 12,345. A
                // load-more continues from `adapter.getTimestamp()`.
                long lastTime = 0L;
                if (refresh) {
                    lastTime = System.currentTimeMillis() / 1000L;
                } else {
                    lastTime = adapter.getTimestamp();
                }
                BaseReturn<EyjbJoinedResp> responseResult = null;
                // `ALL` queries statuses `"1,2,3,4"` and `WAITING` queries `"1,2"`, and the list
                // type is read at run time on this thread.
                if ("ALL".equals(((EyjbJoinedListActivity) mActivity).getListType())) {
                    responseResult = DuobaoTradeApi.queryYyjbJoinedActivity(mActivity, String.valueOf(lastTime), "1,2,3,4");
                }else if("WAITING".equals(((EyjbJoinedListActivity) mActivity).getListType())){
                    responseResult = DuobaoTradeApi.queryYyjbJoinedActivity(mActivity, String.valueOf(lastTime), "1,2");
                }
                final BaseReturn<EyjbJoinedResp> resp = responseResult;
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        // Results arriving after the activity is destroyed are dropped, so no
                        // views are touched.
                        if (!isActivityDestroyed()) {
                            onLoadDataFinish(resp, recyclerView, refresh);
                        }
                    }
                });
            }
        });
    }

    private void onLoadDataFinish(BaseReturn<EyjbJoinedResp> ret,
                                  ZRefreshRecyclerView recyclerView, boolean refresh) {
        // Code 0 counts as success. A null result becomes a null item list that is passed on to
        // the adapter.
        if (ret.getCode() == 0) {
            List<EyjbRecordItem> items = ret.getResult() != null ? ret
                    .getResult().getJoinedActivityList() : null;
            if (refresh) {
                adapter.setItems(items);
                if (recyclerView != null) {
                    recyclerView.refreshFinish();
                }
            } else {
                adapter.addItems(items);
                // A null or empty page on load-more marks the end of the data, and any non-empty
                // page marks success.
                if (items == null || items.isEmpty()) {
                    if (recyclerView != null) {
                        recyclerView.loadNoMoreData();
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.loadSuccess();
                    }
                }
            }
        } else {
            // On failure, a refresh only ends its spinner, while load-more is marked failed. Both
            // paths show the server message.
            if (refresh) {
                if (recyclerView != null) {
                    recyclerView.refreshFinish();
                }
            } else {
                if (recyclerView != null) {
                    recyclerView.loadFail();
                }
            }
            ShowMessageUtil.showMessage(mActivity, ret);
        }
        // This check runs after both success and failure, so a failed first load with no items
        // shows the empty view.
        if (adapter.getItemCount() == 0) {
            laNoRecord.setVisibility(View.VISIBLE);
            vSwipeRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * This public entry reloads the newest page with no view and re-enables paging.
     */
    public void refresh() {
        loadData(null,true);
        mListView.setNoMore(false);
    }

    @Override
    protected void onDestroy() {
        // The timer is removed first so the self-reposting runnable stops before teardown.
        stopTimer();
        super.onDestroy();
    }

    private void stopTimer(){
        handler.removeCallbacks(runnable);
    }

    private void beginTimer(){
        // The first tick fires one second after `onCreate`, and `runnable` then schedules the
        // rest.
        handler.postDelayed(runnable, 1000);
    }
}
