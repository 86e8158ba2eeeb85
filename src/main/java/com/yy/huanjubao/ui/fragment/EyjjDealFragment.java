/*
 * Shows finished deal records in a grid and pages through them with a time cursor. init wires
 * pull-to-refresh and loads the first page. loadProductData calls the API on a background thread,
 * passing the start time of the last shown record as the cursor, then appends the results on the
 * UI thread and reports success or failure to the pull layout. Pull-down clears the list, so the
 * cursor restarts from the current time; pull-up continues after the last record. Each cell parses
 * nested JSON strings for the activity, product and image, and tapping a cell opens the detail
 * screen with that activityId.
 */
package com.yy.huanjubao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.EyjbProductDetailActivity;
import com.yy.huanjubao.ui.pullableview.PullToRefreshLayout;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成交记录Fragment
 */
public class EyjjDealFragment extends BaseFragment {

    /**
     * Page size, sent to the API as a string.
     */
    private static final String ONE_PAGE = "20";

    private View mView = null;
    private GridView gridView;
    private EyjbTransactionAdapter eyjbTransactionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != mView) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            this.inflater = inflater;
            mView = inflater.inflate(R.layout.eyjb_deal_fragment, null);
            init(mView);
        }
        return mView;
    }

    LayoutInflater inflater;

    protected void init(View view) {
        PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        pullToRefreshLayout.setOnRefreshListener(new OnListViewDragListener());

        gridView = (GridView) view.findViewById(R.id.content_view);
        eyjbTransactionAdapter = new EyjbTransactionAdapter(view.getContext(), new ArrayList<Map<String, String>>());
        gridView.setAdapter(eyjbTransactionAdapter);
        // Type 0 with a null layout, so no refresh or load-more finish callback is made.
        loadProductData(null, 0);
    }

    /**
     * type 是刷新还是加载
     * 0 正常加载
     * 1 刷新 refreshFinish
     * 2 加载 loadmoreFinish
     */
    private void loadProductData(final PullToRefreshLayout pullToRefreshLayout, final int type) {


        // The network call runs off the UI thread. Results are appended to the adapter's backing
        // list on the UI thread, and the adapter is notified there afterwards.
        CallAPIThread.excuteNewThread(new Runnable() {
            @Override
            public void run() {
                // This is the adapter's own backing list; the UI runnable appends to it directly,
                // so no new list has to be handed to the adapter.
                final List<Map<String, String>> dataList = eyjbTransactionAdapter.getDataList();
                // The cursor comes from getLastActivityTime. After a refresh has cleared the list,
                // the cursor is the current unix time, so the first page starts from now.
                ResponseResult result = DuobaoTradeApi.queryactivityPage(getmActivity(),
                        null, eyjbTransactionAdapter.getLastActivityTime(), ONE_PAGE, "3",
                        null);


                // simpleList is a JSON string nested inside jsonData, and it is parsed into a list
                // of maps on the next step.
                String jsonSimpleListData = (String) InterfaceUtils.getResponseResult(result.getJsonData()).
                        get("simpleList");

                final List<Map<String, String>> listMapsimpleData = InterfaceUtils.getResponseResultToList(jsonSimpleListData);


                // 1 失败，0 成功
                final int loadResult = listMapsimpleData == null ? 1 : 0;

                // The backing list is changed and notified only on the UI thread, because the
                // adapter reads it while laying out rows.
                getmActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (listMapsimpleData != null) {
                            for (Map<String, String> data : listMapsimpleData) {
                                dataList.add(data);
                            }
                        }
                        eyjbTransactionAdapter.notifyDataSetChanged();
                        // Only types 1 and 2 with a layout get a finish call, matching the gesture
                        // that started the load.
                        if (pullToRefreshLayout != null && 1 == type) {
                            pullToRefreshLayout.refreshFinish(loadResult);
                        } else if (pullToRefreshLayout != null && 2 == type) {
                            pullToRefreshLayout.loadmoreFinish(loadResult);
                        }
                    }
                });


            }
        }, getmActivity());


    }

    /**
     * Holds the list shared with loadProductData, and supplies the paging cursor from its last
     * element.
     */
    private class EyjbTransactionAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, String>> dataList;
        private LayoutInflater inflater;


        public List<Map<String, String>> getDataList() {
            return dataList;
        }

        /**
         * Clears in place, with no notify; the grid updates when the following load calls
         * notifyDataSetChanged.
         */
        public void cleanDataList() {
            dataList.clear();
        }

        public EyjbTransactionAdapter(Context context, List<Map<String, String>> dataList) {

            this.context = context;
            this.dataList = dataList;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * 返回最后一个活动的开始时间，无数据时返回当前时间
         */
        public String getLastActivityTime() {
            // On an empty list the cursor is now. Otherwise it is the startTime field of the last
            // record's activityInfo, which is itself a JSON string parsed here.
            if (dataList.size() == 0) {
                return String.valueOf(TimeUtil.getUnixTime());
            } else {
                return (String) InterfaceUtils.getResponseResult(
                        dataList.get(dataList.size() - 1).get("activityInfo")
                ).get("startTime");
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.eyjb_deal_activity_list_item, null);
            Map<String, String> data = dataList.get(position);
            // Each record field is a nested JSON string parsed into a map, and smallImage is
            // nested one level deeper inside productSimpleInfo.
            Map<String, String> mapActivityInfo = InterfaceUtils.getResponseResult(data.get("activityInfo"));
            InterfaceUtils.getResponseResult(data.get("ruleInfo"));
            Map<String, String> mapProductSimpleInfo = InterfaceUtils.getResponseResult(data.get("productSimpleInfo"));
            Map<String, String> mapSmallImage = InterfaceUtils.getResponseResult(mapProductSimpleInfo.get("smallImage"));
            final String activityId = mapActivityInfo.get("activityId");
            final String imageUrl = mapSmallImage.get("bigImageUrl");
            ImageView imageViewProduct = (ImageView) view.findViewById(R.id.imageViewProduct);
            // The image load is skipped for a blank URL, so the layout's default image stays.
            if (!HJBStringUtils.isBlank(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, imageViewProduct);
            }

            TextView tvProductTitle = (TextView) view.findViewById(R.id.tvEyjbProductTitle);
            final String productTitle = HJBStringUtils.fitLengthDisplay(mapProductSimpleInfo.get("productTitle"), 28);
            tvProductTitle.setText(productTitle);


            TextView tvDealAccount = (TextView) view.findViewById(R.id.tvDealAccount);
            final String dealAccount = HJBStringUtils.fitLengthDisplay("获得者：" + mapActivityInfo.get("dealAccountNickName"), 30);
            tvDealAccount.setText(dealAccount);


            TextView tvDealNumber = (TextView) view.findViewById(R.id.tvDealNumber);
            final String dealNumber = HJBStringUtils.fitLengthDisplay("幸运号码：" + mapActivityInfo.get("dealNumber"), 30);
            tvDealNumber.setText(dealNumber);


            TextView tvDealTime = (TextView) view.findViewById(R.id.tvDealTime);
            final String dealTime = mapActivityInfo.get("dealTime");
            // dealTime is in seconds and is multiplied by 1000 into milliseconds for formatting;
            // for example "120" becomes 120000. A missing or non-numeric value makes parseLong
            // throw.
            tvDealTime.setText(TimeUtil.getTimestampString(Long.parseLong(dealTime) * 1000));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundleP = new Bundle();
                    // activityId is captured per row, so each cell opens its own record.
                    bundleP.putString("activityId", activityId);
                    nextActivity(EyjbProductDetailActivity.class, bundleP);
                }
            });

            return view;
        }

    }

    class OnListViewDragListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            //下拉刷新动作
            eyjbTransactionAdapter.cleanDataList();
            loadProductData(pullToRefreshLayout, 1);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            //加载更多动作
            loadProductData(pullToRefreshLayout, 2);
        }
    }
}
