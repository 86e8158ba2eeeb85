/*
 * Shows a time-paged list of share items with pull-to-refresh and load-more, and acts as its own
 * listener for both. Each load picks a time cursor, fetches on the shared IO thread and hands the
 * result back on the UI thread, unless the fragment is destroyed. A refresh replaces the adapter's
 * items and a load-more appends them. Failures end the matching indicator and show the server
 * message.
 */
package com.yy.huanjubao.eyjb.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.recycler.ZLoadRecyclerView;
import com.yy.huanjubao.common.hjbview.recycler.ZRefreshRecyclerView;
import com.yy.huanjubao.eyjb.adapter.EyjbShareAdapter;
import com.yy.huanjubao.eyjb.api.DuobaoShareApi;
import com.yy.huanjubao.eyjb.model.EyjbShareItem;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.List;

public class ShareListFragment extends BaseFragment implements ZRefreshRecyclerView.IRefreshListener,
        ZLoadRecyclerView.ILoadMoreListener {

    private ZRefreshRecyclerView shareListV;
    private EyjbShareAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, so its items outlive view re-creation. Each new view
        // still starts a refresh.
        this.adapter = new EyjbShareAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.eyjb_share_list, null);
        this.shareListV = (ZRefreshRecyclerView) view.findViewById(R.id.vRecycler);
        shareListV.setRefreshListener(this);
        shareListV.setLoadMoreListener(this);
        shareListV.setAdapter(this.adapter);

        loadShareItems(true);

        return view;
    }

    private void loadShareItems(final boolean refresh) {
        // The cursor is the current time in seconds for a refresh or an empty list, otherwise the
        // last item's create time. For example, a last item created at 1700 gives a request with
        // 1700.
        long time = System.currentTimeMillis() / 1000;
        List<EyjbShareItem> last = this.adapter.getItems();
        if (!last.isEmpty() && !refresh) {
            time = last.get(last.size() - 1).getCreateTime();
        }
        final long lastTime = time;

        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                final BaseReturn<List<EyjbShareItem>> ret = DuobaoShareApi.getShareItems(getActivity(), lastTime);
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        // Skips results that arrive after the fragment is destroyed, so no views
                        // are touched once they are gone.
                        if (isFragmentDestroyed()) {
                            return;
                        }

                        onLoadShareItemFinished(refresh, ret);
                    }
                });
            }
        });


    }

    private void onLoadShareItemFinished(boolean refresh, BaseReturn<List<EyjbShareItem>> ret) {
        // A code of 0 counts as success; any other code is treated as failure.
        if(ret.getCode() == 0){
            if(refresh){
                this.adapter.setItems(ret.getResult());
                shareListV.refreshFinish();
            } else {
                this.adapter.addItems(ret.getResult());
                // An empty or null page means the end was reached, so the list stops offering
                // load-more.
                if(ret.getResult() != null && !ret.getResult().isEmpty()){
                    shareListV.loadSuccess();
                } else {
                    shareListV.loadNoMoreData();
                }
            }

        } else {
            // The indicator is ended before the message is shown, so the list does not stay busy
            // after an error.
            if(refresh){
                shareListV.refreshFinish();
            } else{
                shareListV.loadFail();
            }
            ShowMessageUtil.showMessage(getActivity(), ret);
        }
    }

    @Override
    public void refreshData(ZRefreshRecyclerView recyclerView) {
        loadShareItems(true);
    }

    @Override
    public void loadMore(ZLoadRecyclerView recyclerView) {
        loadShareItems(false);
    }
}
