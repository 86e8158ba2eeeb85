/*
 * Drives a home screen that shows a menu grid, a horizontal strip of activity items, an ad
 * carousel and a message badge. onCreateView inflates the layout once and init wires it. The menu
 * is drawn from config cached in shared preferences, then refreshed from the network. The activity
 * strip is fetched by loadEyjb on start, on pull-from-end and on shake. Network calls run on
 * HJBUtils' IO thread and post view updates back through UiThreadExecutor, with isLoadingEyjb
 * shared between the two threads. onCreate must run before onResume, since it builds the sensor
 * listener that onResume registers.
 */
package com.yy.huanjubao.entrance.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ApiDataCache;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.advertisement.AdModel;
import com.yy.huanjubao.common.advertisement.ScrollAdExecutor;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.QuarterScreenHeightHorizontalScrollView;
import com.yy.huanjubao.common.hjbview.QuarterScreenRelativeLayout;
import com.yy.huanjubao.common.hjbview.refleshhsv.PullToRefreshBase;
import com.yy.huanjubao.entrance.adapter.MenuViewAdapter;
import com.yy.huanjubao.entrance.manager.EyjbShakeSensorListener;
import com.yy.huanjubao.entrance.model.HomeConfigBean;
import com.yy.huanjubao.entrance.model.MenuBean;
import com.yy.huanjubao.event.EventRecPush;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbActivityListResp;
import com.yy.huanjubao.eyjb.model.SimpleActivityItem;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.eyjb.ui.EyjbProductDetailActivity;
import com.yy.huanjubao.msg.ui.HJBMessageActivity;
import com.yy.huanjubao.quickpay.ui.QuickPayActivity;
import com.yy.huanjubao.setting.api.ConfigApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are bound only once, by init, and the fragment keeps them for its whole life, so later
 * callbacks can update them even after the view is detached and re-attached.
 */
public class HomeFragment extends BaseFragment {


    private static final int START_LOAD = 1;
    private static final int LOAD_MENU_FINISH = 2;
    private static final int LOAD_EYJB_FINISH = 3;
    private static final int LOAD_AD_FINISH = 4;
    private static final int HAS_NO_LOGIN = 5;
    private TextView tvShake;
    private TextView tvEyjb;
    private View tvScanCode;
    private View tvBankCard;
    private View tvMsg;

    private QuarterScreenHeightHorizontalScrollView mHorizontalScrollView;

    private GridView gv;
    private View vEyjbContainer;
    private LinearLayout llEyjb;
    private MenuViewAdapter menuViewAdapter;
    private SensorManager mSensorManager;
    /**
     * Set to true on the IO thread when a strip request starts and back to false on the UI thread
     * once the result is handled; both loadEyjb and the shake callback skip work while it is true.
     */
    private boolean isLoadingEyjb = false;
    private EyjbShakeSensorListener mEyjbShakeSensorListener;
    private ScrollAdExecutor adExecutor;
    /**
     * At most one timer is kept: beginScrollAd replaces it and onDestroy cancels it.
     */
    Timer adTimer;
    /**
     * Captured once in onCreate and used by loadEyjb, whereas queryMessageCount reads the login
     * user again on each call.
     */
    private String accountId;
    /**
     * Kept across view recreation so the inflated layout and whatever it has loaded are reused
     * rather than rebuilt.
     */
    private View mView;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = mHuanJuBaoApp.getLoginUser().getAccountId();
        // Paired with the unregister in onDestroy, so each instance is registered exactly once for
        // its lifetime.
        EventBus.getDefault().register(this);
        //注册传感器
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        // The callback returns true only when it actually starts a reload; it returns false while
        // a load is in flight or while the strip container is hidden.
        mEyjbShakeSensorListener = new EyjbShakeSensorListener(mActivity, new EyjbShakeSensorListener.EyjbRefleshRecommendListener() {

            @Override
            public boolean onRefleshRecommend() {
                Log.i("HomeFragment", "trigger reflesh..");
                if (!isLoadingEyjb && vEyjbContainer.getVisibility() == View.VISIBLE) {
                    loadEyjb();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view may have only one parent, and Android throws if a child that still has one is
        // added, so the cached view is detached first; init is not run again, which keeps
        // listeners and the ad executor from being duplicated.
        if (mView != null) {
            //删除第一次生成的view
            if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        }
        // Inflated with no parent so that the same instance can be handed back and attached to a
        // new container later.
        mView = inflater.inflate(R.layout.f_home, null);
        init();
        return mView;
    }

    private void init() {

        FragmentActivity mActivity = (FragmentActivity) this.mActivity;
        llEyjb = (LinearLayout) mView.findViewById(R.id.llEyjb);

        tvShake = (TextView) mView.findViewById(R.id.tvShake);
        tvEyjb = (TextView) mView.findViewById(R.id.tvEyjb);
        tvScanCode = mView.findViewById(R.id.tvScanCode);
        tvBankCard = mView.findViewById(R.id.tvBankCard);
        tvMsg = mView.findViewById(R.id.tvMsg);
        // The badge stays cleared until queryMessageCount finds messages or a push event arrives.
        tvMsg.setSelected(false);

        vEyjbContainer = mView.findViewById(R.id.vEyjbContainer);

        gv = (GridView) mView.findViewById(R.id.gv);
        mHorizontalScrollView = (QuarterScreenHeightHorizontalScrollView) mView.findViewById(R.id.hsv);
        // Only pulling past the end triggers a refresh; the handler closes the indicator at once
        // and then reloads, so the indicator does not wait for the network.
        mHorizontalScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mHorizontalScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HorizontalScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
                mHorizontalScrollView.onRefreshComplete();
                loadEyjb();
            }
        });
        tvShake.setText("\"摇一摇\"更新");
        menuViewAdapter = new MenuViewAdapter(getContext());
        gv.setAdapter(menuViewAdapter);
        // Every clickable view gets its own listener instance, and the listener dispatches on the
        // view id.
        tvMsg.setOnClickListener(new ViewOnClickListener());
        tvScanCode.setOnClickListener(new ViewOnClickListener());
        tvBankCard.setOnClickListener(new ViewOnClickListener());
        tvEyjb.setOnClickListener(new ViewOnClickListener());
        // The cached menu is applied first so the grid fills immediately; a true result makes load
        // skip the progress dialog.
        boolean b = loadHomeConfigCache();
        load(b);
        adExecutor = new ScrollAdExecutor("firstPage", getActivity(), (ViewGroup) mView.findViewById(R.id.vAdContainer), new ScrollAdExecutor.AdListener() {
            @Override
            public void onAdLoaded(ScrollAdExecutor adExecutor, List<AdModel> adModel) {
                // Auto-scrolling starts only when there are at least two ads and the pager was
                // built, which it is not for a screen that is finishing or gone. The first scroll
                // comes after 8 seconds, then one every 5 seconds, each run on the UI thread.
                if (adModel != null && adModel.size() > 1 && isAdded() && !getActivity().isFinishing()) {
                    beginScrollAd();
                }
            }

            @Override
            public void onAdLoadError(ScrollAdExecutor adExecutor) {

            }

            @Override
            public void onAdClicked(ScrollAdExecutor adExecutor, AdModel adModel) {

            }
        });
        // Requested only after the listener is in place, so onAdLoaded can start auto-scrolling.
        adExecutor.requestAd();
    }
    /**
     * Runs the count query on the IO thread and posts the result to the UI thread; the badge
     * changes only when the code is 0, so any other code leaves it as it was.
     */
    private void queryMessageCount(){
         HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {

                final BaseReturn<Integer> ret = UserApi.queryMessageCount(getActivity(), mHuanJuBaoApp.getLoginUser().getAccountId());
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        if(ret.getCode()==0){
                            if (ret.getResult()> 0) {
                                tvMsg.setSelected(true);
                            } else {
                                tvMsg.setSelected(false);
                            }

                        }
                    }
                });

            }
        });
    }
    /**
     * Any earlier timer is cancelled first, so repeated onAdLoaded calls never leave two timers
     * scrolling the carousel.
     */
    private void beginScrollAd() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new Timer();
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each scroll is posted to the UI thread
                // before it touches the carousel.
                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        adExecutor.smoothScrollToNext();
                    }
                });
            }
        }, 8000l, 5000l);
    }

    /**
     * Returns true only when the stored JSON parses into a bean with a non-null menu; an empty
     * value, malformed JSON or any exception while parsing or applying gives false.
     */
    private boolean loadHomeConfigCache() {
        String temp = SharedPreferencesUtil.get(getContext(), "home_config");
        if (!HJBStringUtils.isEmpty(temp)) {
            try {

                HomeConfigBean homeConfigBean = HJBUtils.gson.fromJson(temp, new TypeToken<HomeConfigBean>() {
                }.getType());
                if (homeConfigBean != null && homeConfigBean.getMenu() != null) {
                    applyConfig(homeConfigBean);
                    return true;
                }
            } catch (Throwable e) {
            }

        }
        return false;
    }


    private void load(boolean hasCache) {
        // Without a cache (hasCache false) the progress dialog is shown, because the grid would
        // otherwise be empty until the network responds.
        loadHomeConfig(!hasCache);
        loadEyjb();

    }

    /**
     * Skipped entirely while a load is running; the query is sent with fixed string arguments and
     * the account captured in onCreate.
     */
    void loadEyjb() {
        if (!isLoadingEyjb) {
            HJBUtils.getIoThread().execute(new Runnable() {


                // Kept as a field of the runnable so that the nested UI runnable can read it after
                // the IO call returns.
                BaseReturn<EyjbActivityListResp> resultResponse;

                @Override
                public void run() {
                    isLoadingEyjb = true;
                    resultResponse = DuobaoTradeApi.queryActivityList(mActivity, accountId, "0", "4", "1", "0");
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingEyjb = false;
                            try {
                                if (resultResponse != null && resultResponse.isSuccess()) {
                                    // A successful response is stored as JSON under the
                                    // HOME_EYJB_CACHE key before the UI is updated.
                                    ApiDataCache.cache(mActivity, "HOME_EYJB_CACHE", HJBUtils.gson.toJson(resultResponse));
                                    // An empty list hides the container, and a hidden container
                                    // also makes the shake callback return false until a later
                                    // load shows it again.
                                    if (resultResponse.getResult().getSimpleList().isEmpty()) {
                                        vEyjbContainer.setVisibility(View.GONE);
                                    } else {
                                        vEyjbContainer.setVisibility(View.VISIBLE);
                                        updateEyjbUI(resultResponse);
                                    }

                                } else {
                                    // On a null or failed response the container is hidden; views
                                    // from a previous load stay inside llEyjb but are not shown.
                                    vEyjbContainer.setVisibility(View.GONE);
                                }
                                Log.i("HomeFragment", "updateEyjbUI");
                            } catch (Throwable e) {
                                Logger.e(e);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * The progress dialog is shown only when asked; only a code 0 with a non-null result is
     * persisted and applied, and otherwise the cache and the grid stay as they were.
     */
    private void loadHomeConfig(final boolean showLoading) {
        if (showLoading) {
            showProgress();
        }
        HJBUtils.getIoThread().execute(new Runnable() {

            @Override
            public void run() {
                final BaseReturn<HomeConfigBean> baseReturn = ConfigApi.queryHomeMenu(getActivity());
                if (showLoading) {
                    dismissProgress();
                }
                if (baseReturn.getCode() == 0 && baseReturn.getResult() != null) {
                    try {
                        // Saved before it is applied, so the next launch's loadHomeConfigCache
                        // sees the newest menu.
                        String json = HJBUtils.gson.toJson(baseReturn.getResult());
                        SharedPreferencesUtil.put(getActivity(), "home_config", json);
                        UiThreadExecutor.runTask(new Runnable() {
                            @Override
                            public void run() {
                                applyConfig(baseReturn.getResult());
                            }
                        });
                    } catch (Throwable e) {

                    }

                }
            }
        });

    }

    /**
     * The grid gets padded with blank MenuBeans up to a multiple of four, working on a copy so the
     * config's own list is untouched: 6 items give 6 % 4 = 2, so 2 blanks are added for 8 in all,
     * while 8 items give 0 and none are added.
     */
    private void applyConfig(HomeConfigBean config) {
        List<MenuBean> menuBeen = new ArrayList<>(config.getMenu());
        int len = menuBeen.size() % 4;
        if (len > 0) {
            MenuBean blank;
            for (int i = 0; i < 4 - len; i++) {
                blank = new MenuBean();
                menuBeen.add(blank);
            }
        }
        menuViewAdapter.setItems(menuBeen);
        menuViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further scroll tasks from being posted once the fragment is
        // gone.
        if (adTimer != null) {
            adTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册传感器
        mSensorManager.registerListener(mEyjbShakeSensorListener,
                mSensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        queryMessageCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        //取消注册传感器
        mSensorManager.unregisterListener(mEyjbShakeSensorListener);
    }

    /**
     * 更新夺宝广场界面
     */
    private void updateEyjbUI(BaseReturn<EyjbActivityListResp> baseReturn) {
        if (baseReturn.isSuccess()) {
            EyjbActivityListResp resp = baseReturn.getResult();
            final List<SimpleActivityItem> result = resp.getSimpleList();
            if (result.size() > 0) {
                llEyjb.removeAllViews();
                for (int i = 0; i < result.size(); i++) {
                    final SimpleActivityItem info = result.get(i);
                    // Close time is turned from seconds to milliseconds in place, and the start
                    // time is scaled the same way in the progress formula.
                    info.getActivityInfo().setCloseTime(info.getActivityInfo().getCloseTime() * 1000l);
                    View itemView = new QuarterScreenRelativeLayout(mActivity);
                    llEyjb.addView(itemView);
                    TextView tvRemainCount = (TextView) itemView.findViewById(R.id.tvRemainCount);
                    ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.pbProcess);
                    // With rule type 1 the progress is based on time; otherwise it is based on the
                    // joined quantity out of the total quantity.
                    if(info.getRuleInfo()!=null&&info.getRuleInfo().getRuleType()==1) {
                        long curTime = System.currentTimeMillis();
                        // Progress is elapsed / (elapsed + closeTime) × 100 in whole percent: 1
                        // hour elapsed (3,600,000 ms) with a closeTime of 3,600,000 gives 50; the
                        // result is then clamped to 0–100.
                        long progress = (curTime - info.getActivityInfo().getStartTime()*1000l)*100l/((curTime - info.getActivityInfo().getStartTime()*1000l)+info.getActivityInfo().getCloseTime());
                        progress = Math.min(progress,100l);
                        pb.setProgress((int) Math.max(progress,0));
                        // The largest whole unit is chosen: closeTime 90,000,000 ms is at least
                        // 86,400,000, so it shows 1 day; 59,000 ms falls through to 59 seconds,
                        // and a negative value shows 0 seconds.
                        if (info.getActivityInfo().getCloseTime() >= 86400000l) {
                            tvRemainCount.setText("剩余" + info.getActivityInfo().getCloseTime() / 86400000l + "天");
                        } else if (info.getActivityInfo().getCloseTime() >= 3600000l) {
                            tvRemainCount.setText("剩余" + info.getActivityInfo().getCloseTime() / 3600000l + "小时");
                        } else if (info.getActivityInfo().getCloseTime() > 60000l) {
                            tvRemainCount.setText("剩余" + info.getActivityInfo().getCloseTime() / 60000l + "分钟");
                        } else {
                            long l = info.getActivityInfo().getCloseTime() < 0 ? 0 : info.getActivityInfo().getCloseTime()/1000l;
                            tvRemainCount.setText("剩余" + l + "秒");
                        }
                    }else{
                        // The remaining count is quantity minus joined; the bar's max is the
                        // quantity and its progress is the joined count, both cast to int.
                        tvRemainCount.setText("剩余:" + (info.getActivityInfo().getQuantity() - info.getActivityInfo().getJoinedQuantity()));
                        pb.setMax((int) info.getActivityInfo().getQuantity());
                        pb.setProgress((int) info.getActivityInfo().getJoinedQuantity());
                    }
                    ImageView iv = (ImageView) itemView.findViewById(R.id.ivIcon);
                    // The placeholder image covers loading, failure and an empty URI alike, and
                    // downloaded images are cached in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.eyjb_moren)
                            .showImageOnFail(R.drawable.eyjb_moren)
                            .showImageForEmptyUri(R.drawable.eyjb_moren)
                            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                            .considerExifParams(true)
                            .displayer(new RoundedBitmapDisplayer(0)) // 是否设置为圆角，弧度为多少
                            .build();
                    ImageLoader.getInstance().displayImage(info.getFirstProductImageUrl(), iv, options);
                    // A click opens the detail screen with the activity id passed as a string and
                    // BackTo set to 1.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("activityId", String.valueOf(info.getActivityInfo().getActivityId()));
                            bundle.putInt("BackTo", 1);
                            Intent intent = new Intent(mActivity, EyjbProductDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Both the in-memory login user and the persisted mobile value are updated, so they stay in
     * step.
     */
    public void onMobileChanged(String mobile) {
        mHuanJuBaoApp.getLoginUser().setMobile(mobile);
        SharedPreferencesUtil.put(mActivity, "mobile", mobile);
    }

    /**
     * Delivered on the main thread, where views may be touched; any push marks the badge, whatever
     * its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedPush(EventRecPush push) {
        tvMsg.setSelected(true);
    }

    /**
     * Dispatches on the clicked view's id; each case opens its screen with an empty bundle, except
     * the tvSetting case, which only logs.
     */
    class ViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bundle;
            int i = v.getId();
            switch (i) {
                case R.id.tvMsg:
                    // The badge is cleared before the message list opens, and it stays cleared
                    // until the next query or push.
                    tvMsg.setSelected(false);
                    intent = new Intent(mActivity, HJBMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvScanCode:
                    intent = new Intent(mActivity, ScanPayActivity.class);
                    bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tvBankCard:
                    intent = new Intent(mActivity, QuickPayActivity.class);
                    bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tvEyjb:
                    intent = new Intent(mActivity, EyjbMainActivity.class);
                    bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tvSetting:
                    Log.i("HomeFragment", "tvSetting");
                    break;

            }
        }
    }
}
