/*
 * Shows the detail screen for one activity identified by the "activityId" bundle value. init wires
 * the views and calls loadData, which fetches the detail on an IO thread and then runs initUI on
 * the UI thread. initUI fills the header, progress bar, quantity picker, slideshow and detail
 * images from productDetailData, and starts a countdown when less than a day remains. Three radio
 * tabs swap a detail-image view, a paged order list or a rule layout into tabContainer through
 * selectTap. The countdown runs on a Timer that posts to mTimerHandler, and onDestroy stops both.
 */
package com.yy.huanjubao.eyjb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ImageViewPagerAdapter;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.widget.XListView;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbActivityInfo;
import com.yy.huanjubao.eyjb.model.EyjbProductDetailInfo;
import com.yy.huanjubao.eyjb.model.EyjbProductImage;
import com.yy.huanjubao.eyjb.model.EyjbQueryActivityDetailResp;
import com.yy.huanjubao.eyjb.ui.auto_release_images.BZLinearLayout;
import com.yy.huanjubao.eyjb.ui.auto_release_images.BZScrollView;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.OneKeyShareUtil;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.TimeUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member that reads productDetailData (initUI, setActivityStatus, startTimer, the timer
 * handler and the quantity watcher) needs loadData to have stored a successful response first.
 */
public class EyjbProductDetailActivity extends BaseTradeActivity {

    /**
     * Progress of the activity as a percent from 0 to 100, by elapsed time or by joined count
     * depending on the rule type.
     */
    ProgressBar barEyjbProcess;
    /**
     * Row that holds the progress bar; it is hidden once the activity has closed, sold out or is
     * pending.
     */
    private RelativeLayout relativeLayoutBar;
    private Long start = System.currentTimeMillis();

    /**
     * Non-null only while a countdown runs; stopTimerTask uses it to detect a running timer.
     */
    private Timer timer = null;
    private TimerTask timerTask;
    /**
     * Remaining time in milliseconds once startTimer has converted it; each handler tick reduces
     * it by REFRESH_INTERVAL.
     */
    private long closeTime = 0;

    // 一键分享按钮
    private ImageButton btnShare;
    // 查看中奖者昵称
    private TextView tvWinNikName;
    // 更新频率
    private static final int REFRESH_INTERVAL = 120;
    // 所剩时间
    private TextView tvCloseTime = null;

    /**
     * The three tab buttons and their underlines are recoloured together by cleanAllStytle and the
     * rgTabs listener.
     */
    private RadioButton rbTabsEyjbProductDetail;
    private RadioButton rbTabsEyjbProductRecords;
    private RadioButton rbTabsEyjbactivesRule;

    private View viewUnderline1;
    private View viewUnderline2;
    private View viewUnderline3;

    //参与网友
    TextView tvHitpeoples;
    /**
     * 图标
     */
    private ImageView imageViewProduct;
    /**
     * 标题
     */
    private TextView tvEyjbProductTitle;
    /**
     * 幻灯片
     */
    private ViewPager vpPager;

    // 幻灯片适配器类
    private ImageViewPagerAdapter imageViewPagerAdapter;
    // 圆点特效
    private CirclePageIndicator cpIndicator;

    /**
     * Read from the launching bundle in init and passed to every detail and order query and to the
     * buy screen.
     */
    private String activityId;

    private RadioGroup rgTabs;

    // 立即参与
    private Button btnEyjbBuyNow;

    // 加参与数量
    private EditText editProductNum;

    /**
     * Decrease and increase buttons for the participation count in editProductNum.
     */
    private ImageView ivAmountMin, ivAmountAdd;
    // 已参与次数
    private TextView tvEyjbLimitdesLeft;
    // 剩余次数
    private TextView tvEyjbLimitdesRight;

    /**
     * Shown while the activity is open; status 3 hides it and shows the winner bar instead.
     */
    private LinearLayout lineaLayoutLimitBar;
    private LinearLayout lineaLayoutWinBar;

    /**
     * Status filter and page size passed to each order-list query.
     */
    private final static String STATUS_LIST = "1";
    private final static Integer ORDER_COUNT = 5;

    /**
     * Link URLs of type-2 product images, shown by the detail tab; filled once by initUI.
     */
    private ArrayList<String> detailImages = new ArrayList<>();
    /**
     * Big image URL of the last type-1 image, or null before the data has loaded; used as the
     * share picture.
     */
    private String shareImageUrl;

    private EyjbQueryActivityDetailResp productDetailData;

    /**
     * Units still available (quantity minus joined) and the upper bound the quantity watcher
     * applies.
     */
    private int lessQuantity;

    /**
     * Scroll view that forwards scrolling to the current BZLinearLayout listener; selectTap clears
     * the listener before a new tab replaces the old one.
     */
    private BZScrollView slvSv;

    /**
     * Index of the tab shown, 0 for detail, 1 for orders and 2 for rules; the default 0 makes the
     * detail tab show first.
     */
    private int showDownIndex;

    private FrameLayout tabContainer;

    /**
     * Intent extra that picks where back() goes; BACK_TO_PRE is the default when it is absent.
     */
    public static final String EXTRA_BACK_TO = "BackTo";

    public static final int BACK_TO_PRE = 0;

    public static final int BACK_TO_EYJB_MAIN = 1;

    private int backTo;

    /**
     * Loads the next page of orders when the list is dragged up; pull refresh is disabled, so
     * onRefresh has nothing to do. It keeps only weak references, so a waiting load does not keep
     * the activity, list or adapter reachable.
     */
    private static class OnListViewDragListener implements XListView.IXListViewListener {
        private WeakReference<Activity> activityRef;
        private WeakReference<XListView> listViewRef;
        private WeakReference<OrderListAdapter> adapterRef;
        private String activityId;

        public OnListViewDragListener(Activity activity, XListView listView, OrderListAdapter adapter, String activityId) {
            activityRef = new WeakReference<>(activity);
            listViewRef = new WeakReference<>(listView);
            adapterRef = new WeakReference<>(adapter);
            this.activityId = activityId;
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Each call starts a new task; the adapter's time cursor decides which page comes
            // back.
            new ActivityOrderTask(activityRef, listViewRef, adapterRef, activityId).execute();
        }

    }

    /**
     * Fetches one page of up to ORDER_COUNT orders older than the adapter's time cursor and
     * appends it to the list.
     */
    private static class ActivityOrderTask extends AsyncTask<Void, Void, ResponseResult> {
        private WeakReference<Activity> activityRef;
        private WeakReference<XListView> listViewRef;
        private WeakReference<OrderListAdapter> adapterRef;
        private String activityId;

        public ActivityOrderTask(WeakReference<Activity> activityRef, WeakReference<XListView> listViewRef,
                                 WeakReference<OrderListAdapter> adapterRef, String activityId) {
            this.activityRef = activityRef;
            this.listViewRef = listViewRef;
            this.adapterRef = adapterRef;
            this.activityId = activityId;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ResponseResult doInBackground(Void... voids) {
            Activity activity = activityRef.get();
            XListView listView = listViewRef.get();
            OrderListAdapter adapter = adapterRef.get();
            // If any referent has been collected the task returns null without calling the API,
            // and onPostExecute then returns early on the same check.
            return (activity == null || listView == null || adapter == null) ? null
                    : DuobaoTradeApi.activityOrderApi(
                    activity, activityId, adapter.getTimeStamp(), ORDER_COUNT, STATUS_LIST);
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            Activity activity = activityRef.get();
            XListView listView = listViewRef.get();
            OrderListAdapter adapter = adapterRef.get();
            if (activity == null || listView == null || adapter == null) {
                return;
            }
            try {
                Log.i("listViewOrderList", result.toString());
                // The footer's loading state is cleared before the result is looked at, so it
                // stops spinning on success, empty and error alike.
                listView.stopLoadMore();
                listView.stopRefresh();
                if (result.getResultCode() == 0) {
                    String orderInfoList = InterfaceUtils.getResponseResult(result.getJsonData()).get
                            ("orderInfoList");
                    List<Map<String, String>> mapOrderInfoList = InterfaceUtils.getResponseResultToList
                            (orderInfoList);

                    // An empty page ends paging: the footer text is set to "no more" and the
                    // adapter is left unchanged.
                    if (mapOrderInfoList == null || mapOrderInfoList.size() == 0) {
                        listView.stopLoadMore();
                        listView.getmFooterView().getmHintView().setText("没有更多了");
                        return;
                    }

                    adapter.refresh(mapOrderInfoList);
                } else {
                    Toast toast = Toast
                            .makeText(activity, "数据加载失败:" + result.getMsg(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                Log.i("EyjbJoinedListActivity", "e: " + e.getLocalizedMessage());

            }

        }
    }

    /**
     * Runs on the main thread and handles each timer tick; onDestroy removes queued messages so no
     * tick reaches the views after destroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // REFRESH_INTERVAL is both the timer period and the amount taken off here, so
                // closeTime follows wall time in milliseconds; for example 10 s becomes 10000 ms
                // and reaches zero after about 84 ticks.
                closeTime = closeTime - REFRESH_INTERVAL;
                // At zero the timer is stopped, the label hidden, the time-based bar filled, and
                // the title flagged as pending.
                if (closeTime <= 0) {// 计时结束
                    stopTimerTask();
                    tvCloseTime.setVisibility(View.GONE);
                    if (productDetailData.getRuleInfo().getRuleType() == 1) {
                        tvEyjbLimitdesRight.setText("剩余0秒");
                        barEyjbProcess.setProgress(100);
                    }
                    pendingStatus();
                } else {
                    // The hh:mm:ss style label is shown only within the last day.
                    if (closeTime < 24 * 60 * 60 * 1000) {
                        tvCloseTime.setText(HJBStringUtils.getTimeFromMS(closeTime));
                        tvCloseTime.setVisibility(View.VISIBLE);
                    }
                    if (productDetailData.getRuleInfo().getRuleType() == 1) {
                        EyjbActivityInfo mapActivityInfo = productDetailData.getActivityInfo();
                        long cur = System.currentTimeMillis();
                        // Elapsed over total time, where total is elapsed plus remaining;
                        // startTime is in seconds, hence the times 1000. Example: 600000 ms
                        // elapsed and closeTime 200000 give 600000*100/800000 = 75.
                        long process = Math.min(
                                (cur - mapActivityInfo.getStartTime() * 1000) * 100 / (closeTime + cur - mapActivityInfo.getStartTime() * 1000),
                                100);
                        barEyjbProcess.setProgress((int) process);
                        // Picks the coarsest whole unit: 90000000 ms shows 1 day, 7200000 ms shows
                        // 2 hours, 125000 ms shows 2 minutes, and 45000 ms shows 45 seconds.
                        if (closeTime >= 24 * 60 * 60 * 1000) {
                            tvEyjbLimitdesRight.setText("剩余" + closeTime / (24 * 60 * 60 * 1000) + "天");
                        } else if (closeTime >= 60 * 60 * 1000) {
                            tvEyjbLimitdesRight.setText("剩余" + closeTime / (60 * 60 * 1000) + "小时");
                        } else if (closeTime > 60 * 1000) {
                            tvEyjbLimitdesRight.setText("剩余" + closeTime / (60 * 1000) + "分钟");
                        } else {
                            long remainTime = closeTime < 0 ? 0 : closeTime;

                            tvEyjbLimitdesRight.setText("剩余" + remainTime / 1000 + "秒");
                        }
                        if (closeTime <= 0) {
                            relativeLayoutBar.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    };

    /**
     * Posts message 1 every REFRESH_INTERVAL ms after a one-second delay; the TimerTask runs on
     * the Timer's thread, so all view work happens in mTimerHandler.
     */
    private void startTimerTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                mTimerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 1000, REFRESH_INTERVAL);
    }

    /**
     * Cancels both the Timer and its task and clears the fields; once timer is null a later call
     * does nothing, so the handler and onDestroy may both call it.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Puts the status-2 flag to the left of the title and hides the progress row; bounds are set
     * because setCompoundDrawables draws a drawable at its bounds and does not size it.
     */
    private void pendingStatus() {
        Drawable drawable = AndroidUtils.getDrawable(EyjbProductDetailActivity.this, DuobaoTradeApi
                .getStatusFlagSourceID(2));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvEyjbProductTitle.setCompoundDrawables(drawable, null, null, null);
        relativeLayoutBar.setVisibility(View.GONE);
    }

    /**
     * Builds the screen from productDetailData; runs on the UI thread after a successful load and
     * ends the loading dialog opened in init.
     */
    private void initUI() {
        barEyjbProcess = (ProgressBar) findViewById(R.id.barEyjbProcess);
        EyjbActivityInfo mapActivityInfo = productDetailData.getActivityInfo();
        EyjbProductDetailInfo mapProductDetailInfo = productDetailData.getProductDetailInfo();
        List<EyjbProductImage> mapListProductImage = mapProductDetailInfo.getProductImage();
        productDetailData.getOrderInfoList();

        tvWinNikName.setText(mapActivityInfo.getDealAccountNickName());
        // Rule type 1 measures progress by time, and closeTime is in seconds here; any other rule
        // type measures progress by units joined.
        if (productDetailData.getRuleInfo().getRuleType() == 1) {
            long joinedQuantity = mapActivityInfo.getJoinedQuantity();
            editProductNum.setText("1");
            long cur = System.currentTimeMillis() / 1000;
            // Example: cur 1000, startTime 400 and closeTime 200 give 600*100/800 = 75 percent.
            long process = (cur - mapActivityInfo.getStartTime()) * 100 /
                    (mapActivityInfo.getCloseTime() + cur - mapActivityInfo.getStartTime());
            tvHitpeoples.setText(String.valueOf(joinedQuantity - 1));
            long status = mapActivityInfo.getStatus();
            // Called before lessQuantity is set; the status may start the countdown through
            // startTimer.
            setActivityStatus((int) status);
            lessQuantity = (int) (mapActivityInfo.getQuantity() - joinedQuantity);
            barEyjbProcess.setProgress((int) process);
            tvEyjbProductTitle.setText("" + mapProductDetailInfo.getProductTitle());
            tvEyjbLimitdesLeft.setText("已参与" + joinedQuantity + "次");

            // Same unit choice as the timer handler but in seconds; times of a day or more are
            // shown only here, because startTimer does not run a timer for them.
            if (mapActivityInfo.getCloseTime() >= 24 * 60 * 60) {
                tvEyjbLimitdesRight.setText("剩余" + mapActivityInfo.getCloseTime() / (24 * 60 * 60) + "天");
            } else if (mapActivityInfo.getCloseTime() >= 60 * 60) {
                tvEyjbLimitdesRight.setText("剩余" + mapActivityInfo.getCloseTime() / (60 * 60) + "小时");
            } else if (mapActivityInfo.getCloseTime() > 60) {
                tvEyjbLimitdesRight.setText("剩余" + mapActivityInfo.getCloseTime() / 60 + "分钟");
            } else {
                long remainTime = mapActivityInfo.getCloseTime() < 0 ? 0 : mapActivityInfo.getCloseTime();
                tvEyjbLimitdesRight.setText("剩余" + remainTime + "秒");
            }
            if (mapActivityInfo.getCloseTime() <= 0) {
                relativeLayoutBar.setVisibility(View.GONE);
            }
        } else {
            long joinedQuantity = mapActivityInfo.getJoinedQuantity();
            long quantity = mapActivityInfo.getQuantity();
            long lessQuantiy = quantity - joinedQuantity;
            // Only activities needing more than 100 units preset a count: 5, or the remainder when
            // fewer than 5 are left. Example: quantity 200 with 197 joined gives "3".
            if (quantity > 100) {
                if (lessQuantiy > 5) {
                    editProductNum.setText("5");
                } else {
                    editProductNum.setText(String.valueOf(lessQuantiy));
                }
            }
            // Example: 150 joined out of 200 gives 75 percent and a remainder of 50.
            long process = 100 * joinedQuantity / quantity;
            tvHitpeoples.setText(String.valueOf(quantity - 1));
            long status = mapActivityInfo.getStatus();
            setActivityStatus((int) status);
            barEyjbProcess.setProgress((int) process);
            lessQuantity = (int) (quantity - joinedQuantity);
            tvEyjbProductTitle.setText("" + mapProductDetailInfo.getProductTitle());
            tvEyjbLimitdesLeft.setText("共需" + quantity);
            tvEyjbLimitdesRight.setText("剩余" + lessQuantity);
            if (lessQuantity <= 0) {
                relativeLayoutBar.setVisibility(View.GONE);
            }
        }

        // Blank text counts as 0 and the value never goes below 1.
        ivAmountMin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String code = String.valueOf(editProductNum.getText());
                int intCode = 0;
                if (!HJBStringUtils.isBlank(code)) {
                    intCode = Integer.parseInt(code);
                }
                if (intCode > 1) {
                    intCode = intCode - 1;
                    editProductNum.setText(String.valueOf(intCode));
                }
            }
        });

        // On blank text this writes "0", which the text watcher then turns into "1" with a toast.
        ivAmountAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String code = String.valueOf(editProductNum.getText());
                int intCode = 0;
                if (!HJBStringUtils.isBlank(code)) {
                    intCode = Integer.parseInt(code);
                    intCode = intCode + 1;
                }
                editProductNum.setText(String.valueOf(intCode));
            }
        });

        editProductNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any change, typed or set by the buttons, passes through here; the setText calls
            // below run this method again with the corrected value.
            @Override
            public void afterTextChanged(Editable s) {
                String code = String.valueOf(editProductNum.getText());
                if (!HJBStringUtils.isBlank(code)) {
                    int intCode = Integer.parseInt(code);
                    if (intCode == 0) {
                        intCode = 1;
                        editProductNum.setText("1");
                        Toast.makeText(EyjbProductDetailActivity.this.tradeActivity, "购买份数不能小于1份", Toast
                                .LENGTH_SHORT).show();
                    }
                    // The cap is the remaining count, or the smaller of it and the rule's per-user
                    // limit when that limit is positive. Example: 50 left with limit 10 turns a
                    // typed 12 into 10.
                    int limit = lessQuantity;
                    if (productDetailData.getRuleInfo() != null && productDetailData.getRuleInfo()
                            .getLimit() > 0) {
                        limit = (int) Math.min(
                                productDetailData.getRuleInfo().getLimit(), lessQuantity);
                    }
                    if (intCode > limit) {
                        editProductNum.setText(String.valueOf(limit));
                    }
                }

            }
        });

        List<String> listImageUrl = new ArrayList<String>();
        // Type-1 images feed the slideshow and type-2 images feed the detail tab; other types are
        // ignored.
        for (EyjbProductImage mapProductImage : mapListProductImage) {
            if (1 == mapProductImage.getType()) {
                String imageUrl;
                imageUrl = mapProductImage.getBigImageUrl();
                // Assigned before the blank check, so the last type-1 image wins even if its URL
                // is blank.
                shareImageUrl = imageUrl;
                if (!HJBStringUtils.isBlank(imageUrl)) {
                    listImageUrl.add(imageUrl);
                }
            }
            if (2 == mapProductImage.getType()) {
                String imageUrl = mapProductImage.getLinkUrl();
                if (!HJBStringUtils.isBlank(imageUrl)) {
                    detailImages.add(imageUrl);
                }
            }
        }

        // onResume may already have built the detail tab while detailImages was empty; clearing
        // the container makes selectTap rebuild it with the loaded images.
        if (showDownIndex == 0) {
            tabContainer.removeAllViews();
            selectTap(0);
        }

        imageViewPagerAdapter.setListImageUrl(listImageUrl);
        imageViewPagerAdapter.notifyDataSetChanged();
        cpIndicator.notifyDataSetChanged();
        dismissProgress();
    }

    /**
     * Swaps the content of tabContainer to the tab at index; reselecting the shown tab does
     * nothing unless the container is empty, as it is after onPause.
     */
    private void selectTap(int index) {
        if (index == showDownIndex && tabContainer.getChildCount() > 0) {
            return;
        }
        showDownIndex = index;
        tabContainer.removeAllViews();
        // Detaches the old detail view from the scroll listener; only createDetailView attaches a
        // new one.
        slvSv.setListener(null);
        View subView = null;
        switch (index) {
            case 0:
                subView = createDetailView();
                break;
            case 1:
                subView = createOrderListView();
                break;
            case 2:
                subView = LayoutInflater.from(this).inflate(R.layout.eyjb_rule, null);
                break;
        }

        // Full width and wrapped height, so the scroll view scrolls over the whole tab content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tabContainer.addView(subView, params);
    }

    /**
     * Each build gets a new adapter whose time cursor starts at the current time, so the list
     * reloads from the newest orders.
     */
    private View createOrderListView() {
        View subView = LayoutInflater.from(this).inflate(R.layout.eyjb_order_list_down, null);
        XListView listViewOrderList = (XListView) subView.findViewById(R.id.listViewOrderList);
        TextView textViewNow = (TextView) subView.findViewById(R.id.TextViewNow);
        textViewNow.setText(TimeUtil.getNowDate());
        //1.为Listview设置适配器
        OrderListAdapter orderListAdapter = new OrderListAdapter(this);
        listViewOrderList.setAdapter(orderListAdapter);
        listViewOrderList.setPullRefreshEnable(false);
        listViewOrderList.setPullLoadEnable(true);
        // The drag listener shares the same list, adapter and activityId as the first load, so
        // later pages continue from that adapter's cursor.
        listViewOrderList.setXListViewListener(new OnListViewDragListener(
                this, listViewOrderList, orderListAdapter, activityId));
        listViewOrderList.setExpanded(true);
        //2.异步加载数据
        new ActivityOrderTask(new WeakReference<>(this), new WeakReference<>(listViewOrderList),
                new WeakReference<>(orderListAdapter), activityId).execute();
        return subView;
    }

    /**
     * Gives the detail images to a BZLinearLayout, hooked to the scroll view, together with the
     * screen height.
     */
    private View createDetailView() {
        BZLinearLayout parent = new BZLinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        slvSv.setListener(parent);

        parent.showImages(detailImages, getWindowManager().getDefaultDisplay().getHeight());
        return parent;
    }

    /**
     * Clearing the tab content here forces onResume to rebuild it through selectTap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        tabContainer.removeAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectTap(showDownIndex);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no new messages arrive, then queued ticks are removed.
        stopTimerTask();
        mTimerHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Counts down only when between 0 and one day in seconds remain, converting to milliseconds;
     * otherwise the static text from initUI stays.
     */
    private void startTimer() {
        closeTime = productDetailData.getActivityInfo().getCloseTime();
        if (closeTime > 0 && closeTime < 24 * 60 * 60) {
            closeTime = closeTime * 1000;
            startTimerTask();
        }
    }

    /**
     * Sets the title's status flag from the activity status; 1 may start the countdown, 2 and 4
     * hide the progress row, 3 switches to the winner bar, and any other value uses the unknown
     * flag.
     */
    private void setActivityStatus(int status) {
        switch (status) {
            case 0:
                Drawable drawableYet = AndroidUtils.getDrawable(
                        this, DuobaoTradeApi.getStatusFlagSourceID(0));
                drawableYet.setBounds(0, 0, drawableYet.getMinimumWidth(), drawableYet.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawableYet, null, null, null);
                break;
            case 1:
                Drawable drawableG = AndroidUtils.getDrawable(this, DuobaoTradeApi.
                        getStatusFlagSourceID(1));
                drawableG.setBounds(0, 0, drawableG.getMinimumWidth(), drawableG.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawableG, null, null, null);
                // Local seconds value that hides the closeTime field. Zero or a negative value
                // other than -1 means closed, so it shows pending; -1 goes to startTimer, which
                // ignores it, and so no countdown runs.
                long closeTime = productDetailData.getActivityInfo().getCloseTime();
                if (closeTime <= 0 && closeTime != -1) {
                    pendingStatus();
                } else {
                    startTimer();
                }
                break;
            case 2:
                // Sets the same flag as the lines below and also hides the progress row.
                pendingStatus();
                Drawable drawablePending = AndroidUtils.getDrawable(
                        this, DuobaoTradeApi.getStatusFlagSourceID(2));
                drawablePending.setBounds(0, 0, drawablePending.getMinimumWidth(), drawablePending.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawablePending, null, null, null);
                break;
            case 3:
                lineaLayoutLimitBar.setVisibility(View.GONE);
                lineaLayoutWinBar.setVisibility(View.VISIBLE);
                tvCloseTime.setVisibility(View.GONE);
                relativeLayoutBar.setVisibility(View.GONE);
                Drawable drawableB = AndroidUtils.getDrawable(this, DuobaoTradeApi.getStatusFlagSourceID(3));
                drawableB.setBounds(0, 0, drawableB.getMinimumWidth(), drawableB.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawableB, null, null, null);
                break;
            case 4:
                Drawable drawableC = AndroidUtils.getDrawable(this, DuobaoTradeApi
                        .getStatusFlagSourceID(4));
                drawableC.setBounds(0, 0, drawableC.getMinimumWidth(), drawableC.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawableC, null, null, null);
                relativeLayoutBar.setVisibility(View.GONE);
                break;
            default:
                Drawable drawableUnknow = AndroidUtils.getDrawable(this, R.drawable.eyjb_state_unknow);
                drawableUnknow.setBounds(0, 0,
                                         drawableUnknow.getMinimumWidth(), drawableUnknow.getMinimumHeight());
                tvEyjbProductTitle.setCompoundDrawables(drawableUnknow, null, null, null);
                break;
        }
    }

    /**
     * Holds the order rows and the time cursor used for paging.
     */
    private static class OrderListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public List<Map<String, String>> orderListData = new ArrayList<Map<String, String>>();
        private long timeStamp;

        public OrderListAdapter(Context context) {
            // The cursor starts at the current time, so the first query asks for the newest
            // orders.
            timeStamp = System.currentTimeMillis();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends a page only when its last orderTime is below the cursor, then moves the cursor
         * to that time; a page that does not go further back is dropped, so rows are not appended
         * twice.
         */
        public void refresh(List<Map<String, String>> orderListData) {
            if (orderListData == null || orderListData.isEmpty()) {
                return;
            }

            // Uses the last entry as the page's oldest time; a missing or non-numeric orderTime
            // throws here, and ActivityOrderTask catches that.
            String orderTime = orderListData.get(orderListData.size() - 1).get("orderTime");
            long t = Long.parseLong(orderTime);
            if (t < timeStamp) {
                timeStamp = t;
                this.orderListData.addAll(orderListData);
                notifyDataSetChanged();
            }
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void cleanData() {
            orderListData = new ArrayList<Map<String, String>>();
        }

        @Override
        public int getCount() {
            return orderListData.size();
        }

        @Override
        public Object getItem(int position) {
            return orderListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row each time and fills it from the order map at position.
            View view = inflater.inflate(R.layout.eyjb_item_join_record, null);

            TextView textViewNickname = (TextView) view.findViewById(R.id.textViewNickname);
            TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            TextView textViewJoinQuantity = (TextView) view.findViewById(R.id.textViewJoinQuantity);
            ImageView adImageIcon = (ImageView) view.findViewById(R.id.adImageIcon);

            Map<String, String> orderData = orderListData.get(position);

            long orderTime = Long.parseLong(orderData.get("orderTime"));

            textViewNickname.setText(orderData.get("yyNickName"));
            textViewTime.setText(TimeUtil.getTimeFromUnixTime(orderTime));
            textViewJoinQuantity.setText(orderData.get("orderQuantity"));

            // The avatar is loaded only for a non-blank logo URL; otherwise the layout's default
            // image stays.
            if (orderData.get("userLogo") != null && !orderData.get("userLogo").trim().equals("")) {
                ImageLoader.getInstance().displayImage(orderData.get("userLogo"), adImageIcon);
            }

            return view;
        }
    }

    /**
     * Resets every underline and tab text to the unselected colours before the listener highlights
     * the chosen tab.
     */
    private void cleanAllStytle() {
        viewUnderline1.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));
        viewUnderline2.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));
        viewUnderline3.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));
        rbTabsEyjbProductDetail.setTextColor(getResources().getColor(R.color.hjb_title_bar_back));
        rbTabsEyjbProductRecords.setTextColor(getResources().getColor(R.color.hjb_title_bar_back));
        rbTabsEyjbactivesRule.setTextColor(getResources().getColor(R.color.hjb_title_bar_back));
    }

    private boolean isSetTvEyjbRule;

    /**
     * Binds views and listeners, then starts loadData; the loading dialog opened here is closed by
     * initUI or by the error path in loadData.
     */
    @Override
    protected void init() {
        // Missing or unknown values fall back to BACK_TO_PRE through the default branch in back().
        backTo = getIntent().getIntExtra(EXTRA_BACK_TO, BACK_TO_PRE);
        showProgress();
        relativeLayoutBar = (RelativeLayout) findViewById(R.id.relativeLayoutBar);

        viewUnderline1 = findViewById(R.id.viewUnderline1);
        viewUnderline2 = findViewById(R.id.viewUnderline2);
        viewUnderline3 = findViewById(R.id.viewUnderline3);

        ivAmountMin = (ImageView) findViewById(R.id.ivAmountMin1);
        ivAmountAdd = (ImageView) findViewById(R.id.ivAmountAdd1);
        editProductNum = (EditText) findViewById(R.id.editProductNum1);

        // 显示到计时器
        tvCloseTime = (TextView) findViewById(R.id.tvCloseTime);

        tabContainer = (FrameLayout) findViewById(R.id.tabContainer);

        lineaLayoutLimitBar = (LinearLayout) findViewById(R.id.lineaLayoutLimitBar);
        lineaLayoutWinBar = (LinearLayout) findViewById(R.id.lineaLayoutWinBar);

        slvSv = (BZScrollView) findViewById(R.id.slvSv);

        tvEyjbLimitdesLeft = (TextView) findViewById(R.id.tvEyjbLimitdesLeft);
        tvEyjbLimitdesRight = (TextView) findViewById(R.id.tvEyjbLimitdesRight);

        tvWinNikName = (TextView) findViewById(R.id.tvWinNikName);

        rbTabsEyjbProductDetail = (RadioButton) findViewById(R.id.rbTabsEyjbProductDetail);
        rbTabsEyjbProductRecords = (RadioButton) findViewById(R.id.rbTabsEyjbProductRecords);
        rbTabsEyjbactivesRule = (RadioButton) findViewById(R.id.rbTabsEyjbactivesRule);

        tvHitpeoples = (TextView) findViewById(R.id.tvHitpeoples);

        imageViewProduct = (ImageView) findViewById(R.id.imageViewProduct);

        tvEyjbProductTitle = (TextView) findViewById(R.id.tvEyjbProductTitle);

        // 幻灯片
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        // 获取到实例
        imageViewPagerAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
        // The pager starts empty; initUI supplies the image URLs and refreshes both the adapter
        // and the indicator.
        vpPager.setAdapter(imageViewPagerAdapter);
        // 圆点特效
        cpIndicator = (CirclePageIndicator) findViewById(R.id.cpIndicator);
        // 设置圆点的颜色
        cpIndicator.setFillColor(getResources().getColor(android.R.color.holo_red_light));
        cpIndicator.setViewPager(vpPager);

        // 取得activityId
        activityId = bundle.getString("activityId");

        rgTabs = (RadioGroup) findViewById(R.id.rgTabsEyjbProductDetail);

        // 立即参与
        btnEyjbBuyNow = (Button) findViewById(R.id.btnEyjbBuyNow);

        // 一键分享按钮
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        // 加载数据
        loadData();

        // 跳转
        btnEyjbBuyNow.setOnClickListener(new View.OnClickListener() {
            // Passes the activityId and the count typed in editProductNum, as text, to the buy
            // screen.
            public void onClick(View v) {
                Bundle bundleP = new Bundle();
                bundleP.putString("activityId", activityId);
                bundleP.putString("times", editProductNum.getText().toString());
                nextActivity(EyjbBuyActivity.class, bundleP);
            }
        });

        // 一键分享按钮
        btnShare.setOnClickListener(new View.OnClickListener() {
            // Sends a fixed message and link, "1元抢" followed by the product title, and the share
            // image, which is null if the data has not loaded yet.
            public void onClick(View v) {
                OneKeyShareUtil.showShare(EyjbProductDetailActivity.this, "哇！欢聚宝还能这样玩，这东东只要1元！快来抢啊~！",
                        "http://pay.example/yyjb/share.jsp", "1元抢" + tvEyjbProductTitle.getText(),
                        shareImageUrl);
            }
        });

        // Each check change resets all styles, switches the tab content and then highlights the
        // chosen tab.
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("Eyjb", "EyjbProductDetailActivity rgTabs checked ");
                cleanAllStytle();

                if (checkedId == R.id.rbTabsEyjbProductDetail) {
                    selectTap(0);
                    viewUnderline1.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                    rbTabsEyjbProductDetail
                            .setTextColor(getResources().getColor(R.color.hjb_text_button));
                } else if (checkedId == R.id.rbTabsEyjbProductRecords) {
                    selectTap(1);
                    viewUnderline2.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                    rbTabsEyjbProductRecords
                            .setTextColor(getResources().getColor(R.color.hjb_text_button));

                } else if (checkedId == R.id.rbTabsEyjbactivesRule) {
                    selectTap(2);
                    viewUnderline3.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                    rbTabsEyjbactivesRule
                            .setTextColor(getResources().getColor(R.color.hjb_text_button));
                }
            }

        });

    }

    /**
     * Runs the detail query on the IO thread; the response is stored there and initUI is posted to
     * the UI thread, so productDetailData is set before initUI reads it.
     */
    private void loadData() {
        // 异步加载
        HJBUtils.getIoThread().execute(new Runnable() {
            public void run() {
                final BaseReturn<EyjbQueryActivityDetailResp> responseResult = DuobaoTradeApi
                        .queryactivityDetail(tradeActivity, activityId);
                // A non-zero code leaves productDetailData null, so initUI and the timer never
                // run; only the error message is shown.
                if (responseResult.getCode() == 0) {
                    productDetailData = responseResult.getResult();
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may arrive after the activity is gone; the check keeps
                            // initUI from touching destroyed views.
                            if (!isActivityDestroyed()) {
                                initUI();
                            }
                        }
                    });
                } else {
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityDestroyed()) {
                                dismissProgress();
                                ShowMessageUtil.showMessage(EyjbProductDetailActivity.this, responseResult);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_product_detail;
    }

    /**
     * Glide target that scales a loaded bitmap to the view's width, keeping its aspect ratio,
     * before showing it.
     */
    private class ProductDetailTarget extends ViewTarget<ImageView, Bitmap> {

        public ProductDetailTarget(ImageView view) {
            super(view);
        }

        @Override
        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            // The width is read on the UI thread before work moves to the IO thread, where the
            // view should not be touched.
            final int outWidth = getView().getWidth();

            HJBUtils.getIoThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Example: view width 720 and a 1000x500 bitmap give a height of 720*500/1000
                    // = 360.
                    final int outHeight = outWidth * bitmap.getHeight() / bitmap.getWidth();
                    final Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(result);
                    Paint paint = new Paint();
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rect dst = new Rect(0, 0, outWidth, outHeight);
                    canvas.drawBitmap(bitmap, src, dst, paint);

                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // The scaled bitmap is dropped if the activity was destroyed while it
                            // was being drawn.
                            if (!EyjbProductDetailActivity.this.isActivityDestroyed()) {
                                ProductDetailTarget.this.getView().setImageBitmap(result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * BACK_TO_EYJB_MAIN opens the main screen with FLAG_ACTIVITY_CLEAR_TOP, which removes
     * activities stacked above an existing main screen, and finishes this one; every other value
     * uses the default back behaviour.
     */
    @Override
    protected void back() {
        switch (backTo) {
            case BACK_TO_EYJB_MAIN: {
                Intent intent = new Intent(this, EyjbMainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case BACK_TO_PRE: {
                super.back();
                break;
            }
            default: {
                super.back();
                break;
            }
        }
    }
}
