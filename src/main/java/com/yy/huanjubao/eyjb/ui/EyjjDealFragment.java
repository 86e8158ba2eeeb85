/*
 * Shows a paged list of activity deal records in a pull-to-refresh list that can also load more
 * rows. Each load runs the API query on a worker thread, then applies the result on the UI thread,
 * but only if the fragment is still alive. Refresh sends an empty start cursor and replaces the
 * rows. The first load and each load-more send the start time of the last row as the cursor and
 * append what comes back. The inner adapter owns the rows and supplies that cursor.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.hjbview.recycler.ZLoadRecyclerView;
import com.yy.huanjubao.common.hjbview.recycler.ZRefreshRecyclerView;
import com.yy.huanjubao.eyjb.adapter.ListAdapter;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbActivityListResp;
import com.yy.huanjubao.eyjb.model.EyjbProductImage;
import com.yy.huanjubao.eyjb.model.SimpleActivityItem;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.TimeUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.List;

public class EyjjDealFragment extends BaseFragment {
    /**
     * The inflated root is kept across view re-creation, so init and the first load run once per
     * fragment instance, not once per onCreateView.
     */
    private View mView = null;
    /**
     * Page size, passed to the API as a string.
     */
    private static final String ONE_PAGE = "20";
    private ZRefreshRecyclerView listView;
    LayoutInflater inflater;
    /**
     * Holds every loaded row; query reads its last item to build the paging cursor.
     */
    private EyjbTransactionAdapter eyjbTransactionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the cached view is reused, it must first be detached from its previous parent, or
        // adding it to the new container would fail because a view can have only one parent.
        if (mView != null) {
            if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) mView.getParent();
                viewGroup.removeView(mView);
            }
        } else {
            this.inflater = inflater;
            mView = inflater.inflate(R.layout.eyjb_deal_fragment, null);
            init(mView);
        }

        return mView;
    }


    /**
     * Wires the list, the adapter and both listeners, then starts the first load. The adapter
     * starts with a null list and is filled by loadProductData.
     */
    protected void init(View convertView) {
        listView = (ZRefreshRecyclerView) convertView.findViewById(R.id.vRecycler);
        eyjbTransactionAdapter = new EyjbTransactionAdapter(convertView.getContext(), null);
        listView.setAdapter(eyjbTransactionAdapter);
        listView.setRefreshListener(new ZRefreshRecyclerView.IRefreshListener() {
            @Override
            public void refreshData(ZRefreshRecyclerView recyclerView) {
                loadProductData(recyclerView, 1);
            }
        });
        listView.setLoadMoreListener(new ZLoadRecyclerView.ILoadMoreListener() {
            @Override
            public void loadMore(ZLoadRecyclerView recyclerView) {
                loadProductData((ZRefreshRecyclerView) recyclerView, 2);
            }
        });
        // Type 0 with a null layout: the result is appended to the empty adapter, and no refresh
        // or load-more indicator is touched.
        loadProductData(null, 0);
    }

    /**
     * Type codes: 1 is refresh, 2 is load-more, and anything else is a plain append with no
     * indicator. The layout may be null only when type is neither 1 nor 2.
     */
    private void loadProductData(final ZRefreshRecyclerView pullToRefreshLayout, final int type) {
        CallAPIThread.excuteNewThread(new Runnable() {
            @Override
            public void run() {
                final BaseReturn<EyjbActivityListResp> result = query(type);
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        // The result arrives asynchronously, so it is dropped if the fragment was
                        // destroyed meanwhile, which avoids touching views that are gone.
                        if (!EyjjDealFragment.this.isFragmentDestroyed()) {
                            if (result.isSuccess()) {
                                EyjbActivityListResp resp = result.getResult();
                                // bind data
                                if (resp != null && resp.getSimpleList() != null && !resp.getSimpleList().isEmpty()) {
                                    // Only a non-empty page changes the adapter. Refresh replaces
                                    // all rows, and other types append.
                                    if (type == 1) {
                                        eyjbTransactionAdapter.setItems(resp.getSimpleList());
                                    } else {
                                        eyjbTransactionAdapter.addItems(resp.getSimpleList());
                                    }
                                }

                                // Refresh always ends its spinner. Load-more reports no more data
                                // when the page is empty, so the list can stop asking.
                                if (pullToRefreshLayout != null && 1 == type) {
                                    pullToRefreshLayout.refreshFinish();
                                } else if (pullToRefreshLayout != null && 2 == type) {
                                    if (resp != null && resp.getSimpleList() != null && !resp.getSimpleList().isEmpty()) {
                                        pullToRefreshLayout.loadSuccess();
                                    } else {
                                        pullToRefreshLayout.loadNoMoreData();
                                    }
                                }
                            } else  {
                                // On failure the message is shown and the indicator still ends
                                // (refreshFinish or loadFail), so the list is not left spinning.
                                ShowMessageUtil.showMessage(getActivity(), result);
                                if (pullToRefreshLayout != null && 1 == type) {
                                    pullToRefreshLayout.refreshFinish();
                                } else if (pullToRefreshLayout != null && 2 == type) {
                                    pullToRefreshLayout.loadFail();
                                }
                            }
                        }
                    }
                });
            }
        }, getmActivity());

    }

    /**
     * Builds the cursor: empty for refresh, otherwise the last row's start time, or "-1" when the
     * adapter is empty. For example, a last row with start time 1500 gives start "1500".
     */
    private BaseReturn<EyjbActivityListResp> query(int type) {
        String start = "";

        if (type != 1) { // if not refresh
            start = String.valueOf(eyjbTransactionAdapter.getTimeStamp());
        }
        return DuobaoTradeApi.queryActivityList(getmActivity(), null, start, ONE_PAGE,
                "3", null);

    }


    /**
     * Keeps rows in the order received, so the last item carries the cursor for the next page.
     */
    private class EyjbTransactionAdapter extends ListAdapter<SimpleActivityItem, EyjbTransactionAdapter.ViewHolder> {

        public EyjbTransactionAdapter(Context context, List<SimpleActivityItem> groupLists) {
            super(groupLists, context);
        }

        @Override
        protected int getLayoutId(int i) {
            return R.layout.eyjb_deal_activity_list_item;
        }

        @Override
        protected ViewHolder createViewHandler(View v, Context context) {
            return new ViewHolder(v, context);
        }



        /**
         * Returns -1 when there are no rows, otherwise the start time of the last row.
         */
        public long getTimeStamp() {
            if (getItemCount() == 0) {
                return -1;
            }
            return getItem(getItemCount() - 1).getActivityInfo().getStartTime();
        }

        public class ViewHolder extends ListAdapter.ViewHolder<SimpleActivityItem> {
            private ImageView imageViewProduct;
            private TextView tvEyjbProductTitle;
            private TextView tvDealAccount, tvDealNumber, tvDealTime;

            private SimpleActivityItem item;

            public ViewHolder(View itemView, Context context) {
                super(itemView, context);
                imageViewProduct = (ImageView) itemView.findViewById(R.id.imageViewProduct);
                tvEyjbProductTitle = (TextView) itemView.findViewById(R.id.tvEyjbProductTitle);
                tvDealAccount = (TextView) itemView.findViewById(R.id.tvDealAccount);
                tvDealNumber = (TextView) itemView.findViewById(R.id.tvDealNumber);
                tvDealTime = (TextView) itemView.findViewById(R.id.tvDealTime);
            }

            /**
             * Fills one row. The title falls back to "" when product info is missing. The lucky
             * number and winner labels are passed through fitLengthDisplay with 30.
             */
            @Override
            public void showData(SimpleActivityItem data) {
                item = data;

                tvEyjbProductTitle.setText(data.getProductSimpleInfo() != null ? data.getProductSimpleInfo().getProductTitle() : "");
                tvDealNumber.setText(HJBStringUtils.fitLengthDisplay("幸运号码：" + data.getActivityInfo().getDealNumber(), 30));
                tvDealAccount.setText(HJBStringUtils.fitLengthDisplay("获得者：" + data.getActivityInfo().getDealAccountNickName(), 30));
                // The deal time is multiplied by 1000L so the product is computed as a long before
                // it is formatted.
                tvDealTime.setText(TimeUtil.getTimestampString(data.getActivityInfo().getDealTime() * 1000L));

                // The big image URL is preferred, with the small one as fallback. If both are
                // null, no image load is started.
                if (data.getProductSimpleInfo() != null) {
                    EyjbProductImage productImage = data.getProductSimpleInfo().getSmallImage();
                    if (productImage != null && productImage.getBigImageUrl() != null) {
                        Glide.with(context).load(productImage.getBigImageUrl()).fitCenter().into(imageViewProduct);
                    } else if (productImage != null && productImage.getSmallImageUrl() != null) {
                        Glide.with(context).load(productImage.getSmallImageUrl()).fitCenter().into(imageViewProduct);
                    }
                }

            }

        }

    }
}
