/*
 * Shows one buy-in activity: init binds the views and tabs and calls loadData, which runs
 * queryEyjbProductDetail on a background thread; on success that runnable posts initUI to the UI
 * thread. initUI fills in the status, progress, quantity picker, image pager and detail images,
 * then starts ActivityOrderTask for the first page of participation records. Each load-more from
 * the list runs the task again, and the task moves `start` to the last record's orderTime. When
 * the server gives a positive close time, a Timer ticks every REFRESH_INTERVAL ms into
 * mTimerHandler, which counts closeTime down on the main thread and switches to the pending look
 * at zero. onDestroy cancels the timer and drops any queued ticks.
 */
package com.yy.huanjubao.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.yy.huanjubao.adapter.ImageViewPagerAdapter;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.widget.XListView;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.OneKeyShareUtil;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 活动详情页
 */
public class EyjbProductDetailActivity extends BaseTradeActtivity {

    /**
     * Parsed top-level detail response, written on the worker thread before initUI is posted;
     * initUI reads its nested "activityInfo", "productDetailInfo" and "orderInfoList" strings.
     */
    private Map<String, String> productDetailData;

    // 标签切换
    private RadioButton rbTabsEyjbProductDetail, rbTabsEyjbProductRecords, rbTabsEyjbactivesRule;
    private LinearLayout layoutEyjbDetailDown, layoutEyjbOrderListDown, layoutEyjbRuleDown;
    private View viewUnderline1, viewUnderline2, viewUnderline3;
    private TimerTask timerTask;
    // 底部购买按钮
    private Button btnEyjbBuyNow;

    private ViewPager vpPager;
    private RadioGroup rgTabs;

    private XListView listViewOrderList;
    private OrderListAdapter orderListAdapter;

    private ImageViewPagerAdapter imageViewPagerAdapter;

    private TextView tvWinNikName, textViewNow;

    private EditText editProductNum;
    private ImageView ivAmountMin, ivAmountAdd;

    private ScrollView slvSv;

    TextView tvHitpeoples;

    private ImageView imageViewProduct;
    private TextView tvEyjbProductStatus, tvEyjbProductTitle;
    private ImageButton btnShare;
    private CirclePageIndicator cpIndicator;

    private RelativeLayout relativeLayoutBar;
    // 数据列表
    private List<String> listImageDetail = null;

    private TextView tvEyjbLimitdesLeft, tvEyjbLimitdesRight;

    /**
     * Remaining shares (quantity - joinedQuantity), set in initUI; the quantity box watcher caps
     * typed values at this number.
     */
    private int lessQuantity;

    private Map<String, String> eyjbProductDetailData = new HashMap<String, String>();

    /**
     * Read from the launching bundle in init; sent to both API queries and handed on to
     * EyjbBuyActivity.
     */
    private String activityId;
    // 参与记录分页查询的起点，初始为当前时间
    private Long start = System.currentTimeMillis();

    private Timer timer = null;
    /**
     * Milliseconds left before close once initUI has converted the server's seconds; only a
     * positive value starts the countdown.
     */
    private long closeTime = 0;
    /**
     * Looked up in initUI only when closeTime > 0, which is also the only case in which the timer
     * that uses it is started.
     */
    private TextView tvCloseTime = null;
    /**
     * Serves as both the timer period in ms and the amount each tick subtracts from closeTime, so
     * every tick removes 20 ms.
     */
    private static final int REFRESH_INTERVAL = 20;
    /**
     * Passed unchanged as the status filter of the order-list query.
     */
    private static final String STATUS_LIST = "1,2";
    /**
     * Page size for each order-list request.
     */
    private static final Integer ORDER_COUNT = 5;
    /**
     * Ends up holding the bigImageUrl of the last type "1" image, even when that value is blank;
     * used as the share picture.
     */
    private String shareImageUrl;

    /**
     * The first tick comes after 1 s and later ticks every 20 ms. Each tick only posts message 1,
     * so the countdown and all view changes run on the main thread and not on the Timer thread.
     */
    private void startTimerTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                mTimerHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 1000, REFRESH_INTERVAL);
    }

    /**
     * The null check lets this run twice, on expiry and again in onDestroy; timerTask is non-null
     * whenever timer is, because startTimerTask sets both.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: with 90,000 ms left, one tick leaves 89,980.
                    closeTime -= REFRESH_INTERVAL;
                    // At or below zero the countdown ends for good: the timer is cancelled, the
                    // label hidden and the pending look applied.
                    if (closeTime <= 0) {
                        stopTimerTask();
                        tvCloseTime.setVisibility(View.GONE);
                        pendingStatus();
                    } else if (closeTime < 24 * 60 * 60 * 1000) {
                        tvCloseTime.setText(HJBStringUtils.getTimeFromMS(closeTime));
                        tvCloseTime.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    // 活动详情接口
    private Runnable queryEyjbProductDetail = new Runnable() {

        // Runs on a thread started by loadData. On result code 0 it stores the parsed data and
        // moves to the UI thread, because initUI touches views; any other code is passed to
        // showMessage and initUI is not called.
        @Override
        public void run() {
            final ResponseResult eyjbProductDetail = DuobaoTradeApi.queryactivityDetail(tradeActivity, activityId);
            if (eyjbProductDetail.getResultCode() == 0) {
                productDetailData = InterfaceUtils.getResponseResult(eyjbProductDetail.getJsonData());
                tradeActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initUI();
                    }
                });
            } else {
                showMessage(eyjbProductDetail.getResultCode());
            }
        }
    };

    /**
     * Gives the status label the green status-2 look and hides the bottom buy bar. It is called on
     * countdown expiry, for status 2, and for status 1 when the server close time is negative but
     * not -1.
     */
    private void pendingStatus() {
        tvEyjbProductStatus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.s_text_back_green));
        tvEyjbProductStatus.setTextColor(this.getResources().getColor(R.color.hjb_green));
        tvEyjbProductStatus.setText("" + DuobaoTradeApi.getStatusDis(2));
        relativeLayoutBar.setVisibility(View.GONE);
    }

    // 初始化UI
    private void initUI() {
        ProgressBar barEyjbProcess = (ProgressBar) findViewById(R.id.barEyjbProcess);

        LinearLayout lineaLayoutLimitBar = (LinearLayout) findViewById(R.id.lineaLayoutLimitBar);
        // This local shares the field's name and view id, so within initUI it hides the field,
        // while pendingStatus uses the field.
        TextView tvEyjbProductStatus = (TextView) findViewById(R.id.tvEyjbProductStatus);
        LinearLayout lineaLayoutWinBar = (LinearLayout) findViewById(R.id.lineaLayoutWinBar);

        slvSv = (ScrollView) findViewById(R.id.slvSv);

        ivAmountMin = (ImageView) findViewById(R.id.ivAmountMin1);
        ivAmountAdd = (ImageView) findViewById(R.id.ivAmountAdd1);
        editProductNum = (EditText) findViewById(R.id.editProductNum1);

        Map<String, String> mapActivityInfo = InterfaceUtils.getResponseResult(productDetailData.get("activityInfo"));
        Map<String, String> mapProductDetailInfo = InterfaceUtils.getResponseResult(productDetailData.get("productDetailInfo"));
        List<Map<String, String>> mapListProductImage = InterfaceUtils.getResponseResultToList(mapProductDetailInfo.get("productImage"));

        InterfaceUtils.getResponseResultToList(productDetailData.get("orderInfoList"));

        tvEyjbLimitdesLeft = (TextView) findViewById(R.id.tvEyjbLimitdesLeft);
        tvEyjbLimitdesRight = (TextView) findViewById(R.id.tvEyjbLimitdesRight);
        tvWinNikName.setText(mapActivityInfo.get("dealAccountNickName"));

        int joinedQuantity = Integer.parseInt(mapActivityInfo.get("joinedQuantity"));
        int quantity = Integer.parseInt(mapActivityInfo.get("quantity"));
        int lessQuantiy = quantity - joinedQuantity;
        // The box is preset only when the total exceeds 100, to min(5, remaining). Example:
        // quantity 200 with 197 joined leaves 3, so "3" is set; with quantity 80 the layout's own
        // text stays.
        if (quantity > 100) {
            if (lessQuantiy > 5) {
                editProductNum.setText("5");
            } else {
                editProductNum.setText(String.valueOf(lessQuantiy));
            }
        }

        // 百分比
        int progress = (joinedQuantity * 100) / quantity;
        tvHitpeoples.setText(String.valueOf(quantity - 1));

        int status = Integer.parseInt(mapActivityInfo.get("status"));

        // A finished deal (status 3) swaps the remaining-quantity bar for the winner bar that
        // shows tvWinNikName.
        if (status == 3) {
            lineaLayoutLimitBar.setVisibility(View.GONE);
            lineaLayoutWinBar.setVisibility(View.VISIBLE);
        }

        tvEyjbProductStatus.setText("" + DuobaoTradeApi.getStatusDis(status));
        // Status picks the label style. Cases 3 and 4 also hide the buy bar. Other codes keep the
        // layout's style but still get the text from getStatusDis.
        switch (status) {
            case 0:
                // 未开始
                tvEyjbProductStatus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.s_text_back_green));
                tvEyjbProductStatus.setTextColor(this.getResources().getColor(R.color.hjb_green));
                break;
            case 1:
                // 活动中
                tvEyjbProductStatus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.s_text_back_green));
                tvEyjbProductStatus.setTextColor(this.getResources().getColor(R.color.hjb_green));
                // closeTime is only stored further down, so the server value is read here directly.
                long serverCloseTime = Long.parseLong(mapActivityInfo.get("closeTime"));
                // -1 keeps the active look; any other negative value is shown as already pending.
                if (serverCloseTime < 0 && serverCloseTime != -1) {
                    pendingStatus();
                }
                break;
            case 2:
                // pending状态
                pendingStatus();
                break;
            case 3:
                // 已成交
                tvEyjbProductStatus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.s_text_back_red));
                tvEyjbProductStatus.setTextColor(this.getResources().getColor(R.color.hjb_red));
                relativeLayoutBar.setVisibility(View.GONE);
                break;
            case 4:
                // 已取消
                tvEyjbProductStatus.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.s_text_back_gray));
                tvEyjbProductStatus.setTextColor(this.getResources().getColor(R.color.hjb_red));
                relativeLayoutBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The server value is in seconds: 3600 becomes 3,600,000 ms and the countdown starts. Zero
        // or negative starts no timer. tvCloseTime is found after startTimerTask, but the first
        // tick comes only 1 s later.
        closeTime = Long.parseLong(mapActivityInfo.get("closeTime"));
        if (closeTime > 0) {
            closeTime = closeTime * 1000;
            startTimerTask();
            tvCloseTime = (TextView) findViewById(R.id.tvCloseTime);
        }
        barEyjbProcess.setProgress(progress);
        lessQuantity = quantity - joinedQuantity;

        tvEyjbProductTitle.setText("" + mapProductDetailInfo.get("productTitle"));
        // 百分比文字
        tvEyjbLimitdesLeft.setText(new StringBuilder().append("共需").append(quantity).toString());
        tvEyjbLimitdesRight.setText("剩余" + lessQuantity);

        // With nothing left the buy bar is hidden whatever the status.
        if (lessQuantity <= 0) {
            relativeLayoutBar.setVisibility(View.GONE);
        }

        // A blank box counts as 0. Only values above 1 are lowered, so this button never takes the
        // box below 1.
        ivAmountMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = String.valueOf(editProductNum.getText());
                int buyNum = 0;
                if (!HJBStringUtils.isBlank(str)) {
                    buyNum = Integer.parseInt(str);
                }
                if (buyNum > 1) {
                    buyNum = buyNum - 1;
                    editProductNum.setText(String.valueOf(buyNum));
                }
            }
        });

        // A blank box becomes "0", which the watcher then turns into "1" with a toast. This button
        // has no upper check; the watcher caps the value at lessQuantity.
        ivAmountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = String.valueOf(editProductNum.getText());
                int buyNum = 0;
                if (!HJBStringUtils.isBlank(str)) {
                    buyNum = Integer.parseInt(str) + 1;
                }
                editProductNum.setText(String.valueOf(buyNum));
            }
        });
        editProductNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // setText inside this method fires the watcher again; the second pass sees the
            // corrected value and changes nothing. Example: with lessQuantity 3, typing 7 is
            // replaced by "3"; typing 0 becomes "1" with a toast.
            @Override
            public void afterTextChanged(Editable s) {
                String str = String.valueOf(editProductNum.getText());
                if (!HJBStringUtils.isBlank(str)) {
                    int buyNum = Integer.parseInt(str);
                    if (buyNum == 0) {
                        buyNum = 1;
                        editProductNum.setText("1");
                        Toast.makeText(tradeActivity, "购买份数不能小于1份", Toast.LENGTH_SHORT).show();
                    }

                    if (buyNum > lessQuantity) {
                        editProductNum.setText(String.valueOf(lessQuantity));
                    }
                }
            }
        });


        //Fill Detail
        DisplayImageOptions options;
        // Shared by every detail image added below, with memory and disk caching on.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
                .build(); // 构建完成


        // Type "1" entries feed the top pager through bigImageUrl. Type "2" entries add an
        // ImageView to the detail tab for each non-blank linkUrl, in the response's order. Blank
        // URLs are skipped for display.
        List<String> listImageUrl = new ArrayList<String>();
        for (Map<String, String> mapProductImage : mapListProductImage) {
            if ("1".equals(mapProductImage.get("type"))) {
                String imageUrl = mapProductImage.get("bigImageUrl");
                shareImageUrl = imageUrl;
                if (!HJBStringUtils.isBlank(imageUrl)) {
                    listImageUrl.add(imageUrl);
                }
            }
            if ("2".equals(mapProductImage.get("type"))) {
                String imageUrl = mapProductImage.get("linkUrl");
                if (!HJBStringUtils.isBlank(imageUrl)) {
                    ImageView ImageViewProductDetail = new ImageView(this);
                    ImageViewProductDetail.setScaleType(ImageView.ScaleType.FIT_XY);
                    layoutEyjbDetailDown.addView(ImageViewProductDetail);
                    ImageLoader.getInstance().displayImage(imageUrl, ImageViewProductDetail, options);
                }
            }
        }

        // Starts the first page of records at `start`. The pager gets its URL list, and the
        // indicator is told to refresh so its dot count matches the new pages.
        new ActivityOrderTask().execute();
        imageViewPagerAdapter.setListImageUrl(listImageUrl);
        imageViewPagerAdapter.notifyDataSetChanged();
        cpIndicator.notifyDataSetChanged();

        // Closes the loading state that init opened with startLoading.
        finishLoding();
    }

    /**
     * Hides all three tab bodies and greys every underline and label, so the tab listener only has
     * to highlight the chosen one.
     */
    private void cleanAllStytle() {
        layoutEyjbDetailDown.setVisibility(View.GONE);
        layoutEyjbOrderListDown.setVisibility(View.GONE);
        layoutEyjbRuleDown.setVisibility(View.GONE);
        viewUnderline1.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));
        viewUnderline2.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));
        viewUnderline3.setBackgroundColor(getResources().getColor(R.color.hjb_button_dark_text));

        rbTabsEyjbProductDetail.setTextColor(this.getResources().getColor(R.color.hjb_title_bar_back));
        rbTabsEyjbProductRecords.setTextColor(this.getResources().getColor(R.color.hjb_title_bar_back));
        rbTabsEyjbactivesRule.setTextColor(this.getResources().getColor(R.color.hjb_title_bar_back));
    }

    @Override
    protected void init() {
        // The loading state stays on until initUI calls finishLoding, so a failed detail query
        // never ends it.
        startLoading();

        relativeLayoutBar = (RelativeLayout) findViewById(R.id.relativeLayoutBar);
        viewUnderline1 = (View) findViewById(R.id.viewUnderline1);
        viewUnderline2 = (View) findViewById(R.id.viewUnderline2);
        viewUnderline3 = (View) findViewById(R.id.viewUnderline3);

        textViewNow = (TextView) findViewById(R.id.TextViewNow);

        // 中奖者昵称
        tvWinNikName = (TextView) findViewById(R.id.tvWinNikName);

        rbTabsEyjbProductDetail = (RadioButton) findViewById(R.id.rbTabsEyjbProductDetail);
        rbTabsEyjbProductRecords = (RadioButton) findViewById(R.id.rbTabsEyjbProductRecords);
        rbTabsEyjbactivesRule = (RadioButton) findViewById(R.id.rbTabsEyjbactivesRule);

        listViewOrderList = (XListView) findViewById(R.id.listViewOrderList);
        // Pull-to-refresh is off and load-more is on; every load-more goes through
        // OnListViewDragListener to fetch the next page.
        orderListAdapter = new OrderListAdapter();
        listViewOrderList.setAdapter(orderListAdapter);
        listViewOrderList.setPullRefreshEnable(false);
        listViewOrderList.setPullLoadEnable(true);
        listViewOrderList.setXListViewListener(new OnListViewDragListener());
        listViewOrderList.setExpanded(true);

        tvHitpeoples = (TextView) findViewById(R.id.tvHitpeoples);

        imageViewProduct = (ImageView) findViewById(R.id.imageViewProduct);
        tvEyjbProductStatus = (TextView) findViewById(R.id.tvEyjbProductStatus);
        tvEyjbProductTitle = (TextView) findViewById(R.id.tvEyjbProductTitle);

        vpPager = (ViewPager) findViewById(R.id.vpPager);

        layoutEyjbDetailDown = (LinearLayout) findViewById(R.id.layoutEyjbDetailDown);
        layoutEyjbOrderListDown = (LinearLayout) findViewById(R.id.layoutEyjbOrderListDown);
        layoutEyjbRuleDown = (LinearLayout) findViewById(R.id.layoutEyjbRuleDown);


        imageViewPagerAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(imageViewPagerAdapter);

        cpIndicator = (CirclePageIndicator) findViewById(R.id.cpIndicator);
        cpIndicator.setFillColor(getResources().getColor(android.R.color.holo_red_light));
        cpIndicator.setViewPager(vpPager);

        // bundle comes from the base class; activityId must be read before loadData, because the
        // background query uses it.
        activityId = bundle.getString("activityId");

        rgTabs = (RadioGroup) findViewById(R.id.rgTabsEyjbProductDetail);

        btnEyjbBuyNow = (Button) findViewById(R.id.btnEyjbBuyNow);

        textViewNow.setText(TimeUtil.getNowDate());
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        // Returns at once; the detail arrives later on a worker thread, so the listeners below are
        // set before any data exists.
        loadData();

        // 马上揪入事件(跳转)
        btnEyjbBuyNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundleP = new Bundle();
                bundleP.putString("activityId", activityId);
                // Passes the raw box text; editProductNum is only found in initUI, so pressing the
                // button before the detail loads does nothing.
                if (editProductNum == null) {
                    return;
                }
                bundleP.putString("times", editProductNum.getText().toString());
                // The quantity text is passed as a string together with activityId.
                nextActivity(EyjbBuyActivity.class, bundleP);
            }
        });

        // The share title joins a fixed prefix with the title currently shown, and the image is
        // whatever shareImageUrl holds at click time, null before initUI.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyShareUtil.showShare(EyjbProductDetailActivity.this, "哇！欢聚宝还能这样玩，这东东只要1元！快来抢啊~！",
                        "http://pay.example/share.jsp",
                        "1元抢" + tvEyjbProductTitle.getText(),
                        shareImageUrl);
            }
        });

        // Only the records tab also refreshes its adapter, so rows added while it was hidden are
        // drawn when it is shown.
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("EyjbProductDetailActivity", "rgTabs checked ");
                // 切换下面
                cleanAllStytle();
                switch (checkedId) {
                    case R.id.rbTabsEyjbProductDetail:
                        layoutEyjbDetailDown.setVisibility(View.VISIBLE);
                        viewUnderline1.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                        rbTabsEyjbProductDetail.setTextColor(getResources().getColor(R.color.hjb_text_button));
                        break;
                    case R.id.rbTabsEyjbProductRecords:
                        layoutEyjbOrderListDown.setVisibility(View.VISIBLE);
                        viewUnderline2.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                        rbTabsEyjbProductRecords.setTextColor(getResources().getColor(R.color.hjb_text_button));
                        orderListAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rbTabsEyjbactivesRule:
                        layoutEyjbRuleDown.setVisibility(View.VISIBLE);
                        viewUnderline3.setBackgroundColor(getResources().getColor(R.color.hjb_orange));
                        rbTabsEyjbactivesRule.setTextColor(getResources().getColor(R.color.hjb_text_button));
                        break;
                }
            }
        });
    }

    /**
     * onRefresh does nothing because pull-to-refresh is off; onLoadMore asks for the page after
     * the current `start`.
     */
    class OnListViewDragListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            new ActivityOrderTask().execute();
        }
    }

    // 异步任务查询列表
    class ActivityOrderTask extends AsyncTask<Void, Void, ResponseResult> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(tradeActivity);
            pd.setMessage("数据加载中..");
            pd.show();
        }

        @Override
        protected ResponseResult doInBackground(Void... params) {
            // `start` is the construction time for the first page and the last record's orderTime
            // afterwards.
            return DuobaoTradeApi.activityOrderApi(tradeActivity, activityId, start, ORDER_COUNT, STATUS_LIST);
        }

        @Override
        protected void onPostExecute(ResponseResult result) {
            try {

                Log.i("listViewOrderList", result.toString());
                // Both list spinners stop before the result is checked, so the footer is reset on
                // success, empty page and failure alike.
                listViewOrderList.stopLoadMore();
                listViewOrderList.stopRefresh();
                if (result.getResultCode() == 0) {

                    Map<String, String> mapActOrd = InterfaceUtils.getResponseResult(result.getJsonData());
                    List<Map<String, String>> mapOrderInfoList = InterfaceUtils.getResponseResultToList(mapActOrd.get("orderInfoList"));
                    if (mapOrderInfoList != null && mapOrderInfoList.size() != 0) {

                        // The last record's orderTime becomes the next cursor. Example: if the
                        // page ends at orderTime 5000, the next request starts from 5000.
                        String orderTime = mapOrderInfoList.get(mapOrderInfoList.size() - 1).get("orderTime");
                        start = Long.parseLong(orderTime);

                        orderListAdapter.refresh(mapOrderInfoList);
                    } else {
                        listViewOrderList.stopLoadMore();
                        // An empty page changes only the footer hint; `start` stays the same, so a
                        // later load-more asks for the same point again.
                        listViewOrderList.getmFooterView().getmHintView().setText("没有更多了");
                    }

                } else {
                    Toast toast = Toast.makeText(tradeActivity, "数据加载失败:" + result.getMsg(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                // Any exception in parsing or in updating views is only logged; the finally block
                // still closes the dialog.
                Log.i("EyjbJoinedListActivity", "e: " + e.getLocalizedMessage());
            } finally {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }
        }

    }

    /**
     * Holds every page loaded so far; refresh appends a page and never replaces earlier ones.
     */
    class OrderListAdapter extends BaseAdapter {
        public List<Map<String, String>> orderListData = new ArrayList<Map<String, String>>();

        public void refresh(List<Map<String, String>> orderListData) {
            this.orderListData.addAll(orderListData);
            notifyDataSetChanged();
        }

        /**
         * Swaps in a new empty list without notifying the list view.
         */
        public void cleanData() {
            this.orderListData = new ArrayList<Map<String, String>>();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused.
            View view = inflater.inflate(R.layout.eyjb_item_join_record, null);
            TextView textViewNickname = (TextView) view.findViewById(R.id.textViewNickname);
            TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            TextView textViewJoinQuantity = (TextView) view.findViewById(R.id.textViewJoinQuantity);
            ImageView adImageIcon = (ImageView) view.findViewById(R.id.adImageIcon);

            Map<String, String> orderData = orderListData.get(position);

            // orderTime is parsed as a number and formatted through TimeUtil.getTimeFromUnixTime.
            long orderTime = Long.parseLong(orderData.get("orderTime"));

            textViewNickname.setText(orderData.get("yyNickName"));
            textViewTime.setText(TimeUtil.getTimeFromUnixTime(orderTime));
            textViewJoinQuantity.setText(orderData.get("orderQuantity"));

            // A null or whitespace-only logo leaves the layout's default icon in place.
            if (orderData.get("userLogo") != null && !orderData.get("userLogo").trim().equals("")) {
                // 用户头像
                ImageLoader.getInstance().displayImage(orderData.get("userLogo"), adImageIcon);
            }
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer alone leaves ticks already posted in the queue; removeMessages(1)
        // drops them, so the handler does not touch views after destroy.
        stopTimerTask();
        mTimerHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_product_detail;
    }

    private void loadData() {
        // The outer runnable only starts a second thread that runs queryEyjbProductDetail, so the
        // query never runs on the UI thread.
        CallAPIThread.excuteNewThread(new Runnable() {

            @Override
            public void run() {
                CallAPIThread.excuteNewThread(queryEyjbProductDetail, tradeActivity);
            }
        }, tradeActivity);
    }
}
