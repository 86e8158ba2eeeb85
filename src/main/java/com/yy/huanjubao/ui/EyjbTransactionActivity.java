/*
 * Lists activity products and rotates a banner of recent winners. init binds the views, attaches
 * the adapter to dataList, then starts two background loads: loadProductData fetches activities
 * and hands a new list to the adapter on the UI thread, and loadWinerListData fills
 * layoutNotifyBar with one row per winner and starts startEffect. startEffect runs a sleep loop on
 * its own thread that posts roll-out and roll-in messages to winerRollTextHandler, which animates
 * rows on the main thread. runFlag, cleared in onPause and set again in onResume, keeps that loop
 * alive, and index tracks the row on show.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.widget.XListView;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一元聚宝列表
 */

public class EyjbTransactionActivity extends BaseTradeActtivity {

    private EyjbTransactionAdapter eyjbTransactionAdapter;
    private XListView mListView;
    private View tvAbout;
    /**
     * Starts empty and is given to the adapter; loadProductData later replaces the field with a
     * new list, so the adapter only sees new data through reLoad.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private Button btnEjbCenter;
    /**
     * Stays empty until a winner load succeeds; onResume uses its size to decide whether to
     * restart the rotation.
     */
    List<Map<String, String>> miniLuckyList = new ArrayList<>();
    private LinearLayout layoutNotifyBar;
    private Animation anim_in, anim_out;
    public static final int MOVE_ROLL_OUT = 0;
    public static final int MOVE_ROLL_IN = 1;
    /**
     * Milliseconds the rotation thread sleeps between steps, so each winner row shows for about
     * two seconds.
     */
    public static final int WINER_ROLL_STEP_SPEED = 2000;
    private ProgressDialog mProgressDialog;
    /**
     * Built as a field of the activity, so the no-argument Handler binds to the main looper and
     * the rotation thread's messages change views on the UI thread.
     */
    private Handler winerRollTextHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MOVE_ROLL_OUT:// 设置不可见 补间动画消失
                    LinearLayout tvTemp = (LinearLayout) msg.obj;
                    tvTemp.startAnimation(anim_out);
                    tvTemp.setVisibility(View.GONE);
                    break;
                case MOVE_ROLL_IN:// 设置可见 补间动画出现
                    LinearLayout tvTemp2 = (LinearLayout) msg.obj;
                    tvTemp2.startAnimation(anim_in);
                    tvTemp2.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the UI thread and the rotation thread: the loop in startEffect runs only while it
     * is true.
     */
    private boolean runFlag = false;
    /**
     * Position of the layoutNotifyBar child currently rolled in; it wraps back to 0 after the last
     * child.
     */
    private int index = 0;


    @Override
    protected void init() {

        tvAbout = findViewById(R.id.tvAbout);
        layoutNotifyBar = (LinearLayout) findViewById(R.id.layoutNotifyBar);
        anim_in = AnimationUtils.loadAnimation(this, R.layout.anim_tv_marquee_in);
        anim_out = AnimationUtils.loadAnimation(this, R.layout.anim_tv_marquee_out);
        //设置listview
        mListView = (XListView) findViewById(R.id.listView);
        //开放下拉刷新
        mListView.setPullRefreshEnable(true);
        //开放上拉加载
        mListView.setPullLoadEnable(true);
        //设置XListViewListener
        mListView.setXListViewListener(new OnListViewDragListener());
        eyjbTransactionAdapter = new EyjbTransactionAdapter(EyjbTransactionActivity.this, dataList);
        mListView.setAdapter(eyjbTransactionAdapter);
        btnEjbCenter = (Button) findViewById(R.id.btnEjbCenter);


        btnEjbCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                bundle.putString("accountId", loginUser.getAccountId());
                nextActivity(EyjbJoinedListActivity.class, bundle);
            }
        });
        // startLoading is ended by finishLoding in loadProductData only; the winner load runs
        // alongside and does not affect it.
        startLoading();
        loadProductData();
        loadWinerListData();
    }


    private void loadWinerListData() {

        CallAPIThread.excuteNewThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only result code 0 is handled, otherwise the banner
                // is left as the layout shows it.
                ResponseResult result = DuobaoTradeApi.queryminiluckylist(tradeActivity);
                if (result.getResultCode() == 0) {

                    // The "miniLuckyList" field is itself a JSON array string, turned into a list
                    // of maps, one per winner.
                    String miniLuckyListStr = InterfaceUtils.getResponseResult(result.getJsonData()).get("miniLuckyList");

                    if (!HJBStringUtils.isBlank(miniLuckyListStr)) {
                        miniLuckyList = InterfaceUtils.getResponseResultToList(miniLuckyListStr);
                        if (miniLuckyList.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing first means a repeated load replaces the rows
                                    // instead of appending duplicates.
                                    layoutNotifyBar.removeAllViews();
                                    if (miniLuckyList.size() > 0) {
                                        layoutNotifyBar.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < miniLuckyList.size(); i++) {
                                            Map<String, String> miniLuckyData = miniLuckyList.get(i);
                                            View winerRoll = inflater.inflate(R.layout.eyjb_item_winer_roll, null);
                                            TextView tvWinContent = (TextView) winerRoll.findViewById(R.id.tvWinContent);
                                            TextView tvNickName = (TextView) winerRoll.findViewById(R.id.tvNickName);

                                            // Nickname and product name are passed through
                                            // changeLengthDisplay with limits 6 and 10 before
                                            // display.
                                            String yyNickName = HJBStringUtils.changeLengthDisplay(miniLuckyData.get("yyNickName"), 6);
                                            tvNickName.setText(yyNickName);

                                            tvWinContent.setText(HJBStringUtils.changeLengthDisplay(miniLuckyData.get("productName"), 10));
                                            layoutNotifyBar.addView(winerRoll);
                                            // The first row is made visible so something shows
                                            // before the first rotation step; later rows become
                                            // visible when MOVE_ROLL_IN reaches them.
                                            if (i == 0) {
                                                winerRoll.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // startEffect does nothing unless runFlag is already true,
                                        // so it is set first.
                                        runFlag = true;
                                        startEffect();

                                    }

                                }
                            });

                        }
                    }
                }

            }
        }, this);
    }

    // 一元聚宝列表
    private void loadProductData() {

        CallAPIThread.excuteNewThread(new Runnable() {
            @Override
            public void run() {
                // A fresh list each time means pull-to-refresh replaces the items rather than
                // adding to them.
                dataList = new ArrayList<Map<String, String>>();
                ResponseResult result = DuobaoTradeApi.queryactivity(tradeActivity, null);
                String jsonSimpleListData = InterfaceUtils.getResponseResult(result.getJsonData()).get("simpleList");
                List<Map<String, String>> listMapsimpleData = InterfaceUtils.getResponseResultToList(jsonSimpleListData);
                for (Map<String, String> data : listMapsimpleData) {
                    dataList.add(data);
                }
                // Adapter update and stopRefresh must run on the UI thread; finishLoding is then
                // called on the worker thread without waiting for the posted update.
                tradeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        eyjbTransactionAdapter.reLoad(dataList);
                        eyjbTransactionAdapter.notifyDataSetChanged();
                        //下拉刷新结束
                        mListView.stopRefresh();
                    }
                });
                finishLoding();
            }

        }, tradeActivity);
    }

    // ListView适配器
    private class EyjbTransactionAdapter extends BaseAdapter {
        private Activity context;
        /**
         * The adapter's own reference; reLoad swaps it, and notifyDataSetChanged must follow for
         * the list to redraw.
         */
        private List<Map<String, String>> dataList;
        private LayoutInflater inflater;

        public EyjbTransactionAdapter(Activity context, List<Map<String, String>> dataList) {
            this.context = context;
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(context);
        }

        public void reLoad(List<Map<String, String>> dataList) {
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused, so no row carries
            // state from an earlier item.
            View view = inflater.inflate(R.layout.eyjb_item_product_list, null);
            // 得到商品的图片
            ImageView imageViewProduct = (ImageView) view.findViewById(R.id.imageViewProduct);
            LinearLayout lineaLayoutLimitBar = (LinearLayout) view.findViewById(R.id.lineaLayoutLimitBar);
            LinearLayout lineaLayoutWinBar = (LinearLayout) view.findViewById(R.id.lineaLayoutWinBar);
            //商品名称
            TextView tvProductTitle = (TextView) view.findViewById(R.id.tvEyjbProductTitle);
            TextView tvWinNikName = (TextView) view.findViewById(R.id.tvWinNikName);
            TextView tvEyjbProductStatus = (TextView) view.findViewById(R.id.tvEyjbProductStatus);
            TextView tvHitpeoples = (TextView) view.findViewById(R.id.tvHitpeoples);
            Button btEyjbBuyNow = (Button) view.findViewById(R.id.btEyjbBuyNow);
            ProgressBar barEyjbProcess = (ProgressBar) view.findViewById(R.id.barEyjbProcess);
            TextView tvEyjbLimitdesLeft = (TextView) view.findViewById(R.id.tvEyjbLimitdesLeft);
            TextView tvEyjbLimitdesRight = (TextView) view.findViewById(R.id.tvEyjbLimitdesRight);
            Map<String, String> data = dataList.get(position);
            // Each item holds nested JSON strings ("activityInfo", "productSimpleInfo"), each
            // parsed into its own map.
            Map<String, String> mapActivityInfo = InterfaceUtils.getResponseResult(data.get("activityInfo"));

            InterfaceUtils.getResponseResult(data.get("ruleInfo"));
            Map<String, String> mapProductSimpleInfo = InterfaceUtils.getResponseResult(data.get("productSimpleInfo"));
            // smallImage is a JSON string inside productSimpleInfo; its "bigImageUrl" key supplies
            // the picture URL.
            Map<String, String> mapSmallImage = InterfaceUtils.getResponseResult(mapProductSimpleInfo.get("smallImage"));


            tvProductTitle.setText("　　　　" + mapProductSimpleInfo.get("productTitle"));
            int totalQuantity = Integer.parseInt(mapActivityInfo.get("quantity"));
            int joinedQuantity = Integer.parseInt(mapActivityInfo.get("joinedQuantity"));
            tvEyjbLimitdesLeft.setText("共需" + totalQuantity);
            // Example: quantity 50 and joinedQuantity 20 give 30 remaining; once joined reaches
            // the total, remaining is 0 or less and the buy button is hidden.
            int lessQuantity = (totalQuantity - joinedQuantity);
            tvEyjbLimitdesRight.setText("剩余" + lessQuantity);
            if (lessQuantity <= 0) {
                btEyjbBuyNow.setVisibility(View.GONE);
            }
            // Integer percent, truncated: 20 of 50 gives 40, 1 of 3 gives 33.
            int progress = (joinedQuantity * 100) / totalQuantity;
            // Shows one less than the total quantity, for example 49 when quantity is 50.
            tvHitpeoples.setText(String.valueOf(totalQuantity - 1));
            barEyjbProcess.setProgress(progress);
            tvWinNikName.setText(HJBStringUtils.changeLengthDisplay(mapActivityInfo.get("dealAccountNickName"), 8));
            String imageUrl = mapSmallImage.get("bigImageUrl");


            // Status 3 swaps the remaining-quantity bar for the winner bar; the switch below
            // colours the label green for 0 to 2, red for 3 and gray for 4, and any other value
            // keeps the layout's style.
            int status = Integer.parseInt(mapActivityInfo.get("status"));
            if (status == 3) {
                lineaLayoutLimitBar.setVisibility(View.GONE);
                lineaLayoutWinBar.setVisibility(View.VISIBLE);
            }

            tvEyjbProductStatus.setText(DuobaoTradeApi.getStatusDis(status) + "");

            switch (status) {
                case 0:
                    tvEyjbProductStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_text_back_green));
                    tvEyjbProductStatus.setTextColor(getResources().getColor(R.color.hjb_green));
                    break;
                case 1:
                    tvEyjbProductStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_text_back_green));
                    tvEyjbProductStatus.setTextColor(getResources().getColor(R.color.hjb_green));
                    break;
                case 2:
                    tvEyjbProductStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_text_back_green));
                    tvEyjbProductStatus.setTextColor(getResources().getColor(R.color.hjb_green));
                    break;
                case 3:
                    tvEyjbProductStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_text_back_red));
                    tvEyjbProductStatus.setTextColor(getResources().getColor(R.color.hjb_red));
                    break;
                case 4:
                    tvEyjbProductStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.s_text_back_gray));
                    tvEyjbProductStatus.setTextColor(getResources().getColor(R.color.hjb_editText_background));
                    break;
            }

            // Final so the click listeners below can capture it; both pass it as "activityId" to
            // the next screen.
            final String activityId = mapActivityInfo.get("activityId");

            // The image is requested only for a non-blank URL; because the row is freshly
            // inflated, a skipped load leaves the layout's default image.
            if (!HJBStringUtils.isBlank(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, imageViewProduct);
            }

            btEyjbBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundleP = new Bundle();
                    bundleP.putString("activityId", activityId);
                    nextActivity(EyjbBuyActivity.class, bundleP);
                }
            });

            // tvAbout belongs to the activity layout, not the row, so each built row reassigns the
            // same rule-page listener to it.
            tvAbout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nextActivity(EyjbRuleActivity.class);
                }
            });

            imageViewProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundleP = new Bundle();
                    bundleP.putString("activityId", activityId);
                    nextActivity(EyjbProductDetailActivity.class, bundleP);
                }
            });

            return view;
        }
    }

    /**
     * Pull-down reloads the whole product list; pull-up fetches nothing.
     */
    class OnListViewDragListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            loadProductData();
        }

        @Override
        public void onLoadMore() {
            //上拉加载更多
            mListView.stopLoadMore();
            // Load-more only ends the footer's loading state and sets its hint text; the list is
            // not extended.
            mListView.getmFooterView().getmHintView().setText("更多聚宝商品，敬请期待");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_transaction;
    }

    /**
     * The rotation thread notices this at its next check, which can be up to one 2000 ms sleep
     * later.
     */
    private void stopEffect() {
        runFlag = false;
    }

    /******
     * 开启后台线程，执行动画
     */
    private void startEffect() {
        // Callers set runFlag to true before calling, so this guard passes when the winner list
        // loaded or the activity resumed with winners.
        if (runFlag) {

            runFlag = true;

            new Thread(new Runnable() {
                public void run() {

                    while (runFlag) {
                        try {
                            Thread.sleep(WINER_ROLL_STEP_SPEED);
                            // Checked again after the sleep so a pause during the sleep skips the
                            // step instead of animating once more.
                            if (runFlag) {
                                // 执行动画
                                LinearLayout tvTemp = (LinearLayout) layoutNotifyBar.getChildAt(index);
                                winerRollTextHandler.obtainMessage(MOVE_ROLL_OUT, tvTemp).sendToTarget();

                                // 展示下一个
                                if (index < layoutNotifyBar.getChildCount()) {
                                    index++;
                                    if (index == layoutNotifyBar.getChildCount()) {
                                        index = 0;
                                    }
                                    LinearLayout tvTemp1 = (LinearLayout) layoutNotifyBar.getChildAt(index);
                                    winerRollTextHandler.obtainMessage(MOVE_ROLL_IN, tvTemp1).sendToTarget();
                                }
                            }
                        } catch (InterruptedException e) {
                            // 异常时，关闭循环，结束线程
                            runFlag = false;
                        }
                    }
                }
            }).start();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing runFlag ends the rotation thread after its current sleep.
        stopEffect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when winners were loaded; each call to startEffect starts a new thread
        // that resumes from the current index.
        if (miniLuckyList.size() != 0) {
            runFlag = true;
            startEffect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rotation position and running state go into the saved bundle next to the superclass
        // state; onResume works from the fields, not from this bundle.
        outState.putInt("currIndex", index);
        outState.putBoolean("runFlag", runFlag);
    }
}
