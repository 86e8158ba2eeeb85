/*
 * Shows a paged list of activity items for the current catalog, three catalog shortcut tabs and a
 * rolling bar of winner notices. Product pages are fetched on an IO thread, close times are
 * converted from seconds to milliseconds, and the result is handed back on the UI thread to
 * replace or extend the adapter's list. One background effect thread ticks every REFRESH_INTERVAL
 * ms. Each tick sends the elapsed time to mTimerHandler, which counts down close times, and every
 * 20th tick it rotates the notice bar through winerRollTextHandler. EventBus events reload the
 * list when the current catalog changes and refill the tabs when catalogs arrive; registration
 * spans onCreate to onDestroy.
 */
package com.yy.huanjubao.eyjb.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.recycler.ZLoadRecyclerView;
import com.yy.huanjubao.common.hjbview.recycler.ZRefreshRecyclerView;
import com.yy.huanjubao.event.eyjb.EventEyjbCatalogLoaded;
import com.yy.huanjubao.event.eyjb.EventEyjbCurrentCatalog;
import com.yy.huanjubao.eyjb.adapter.ListAdapter;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbActivityInfo;
import com.yy.huanjubao.eyjb.model.EyjbActivityListResp;
import com.yy.huanjubao.eyjb.model.EyjbCatalog;
import com.yy.huanjubao.eyjb.model.SimpleActivityItem;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EyjbHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes read by winerRollTextHandler: 0 hides the notice being left and 1 shows the
     * next one, each with its animation.
     */
    public static final int MOVE_ROLL_OUT = 0;
    public static final int MOVE_ROLL_IN = 1;
    public static final int WINER_ROLL_STEP_SPEED = 2000;

	private Timer timer = null;
	/**
	 * 主页面对应的layout 加载到fragment的视图容器中 *
	 */
	private View mView = null;
	private ZRefreshRecyclerView recyclerView;
	private EyjbTransactionAdapter eyjbTransactionAdapter = null;
    private LinearLayout layoutNotifyBar;
    LayoutInflater inflater;

	/**
	 * Replaced as a whole on the background thread in loadWinerListData, then read on the UI
	 * thread to build the notice rows.
	 */
	List<Map<String, String>> miniLuckyList = new ArrayList<Map<String, String>>();

    /**
     * Shared between the UI thread, which sets and clears it, and the effect thread, which polls
     * it; volatile so the loop sees a stop request.
     */
    private volatile boolean runFlag = false;
    /** 当前有效的动画线程，旧线程发现不是自己时退出 */
    private volatile Thread effectThread;
	/**
	 * Child position in layoutNotifyBar of the notice now shown; only the effect thread advances
	 * it, wrapping back to 0 after the last child.
	 */
	private int index = 0;
	/**
	 * Milliseconds slept per effect tick; 20 ticks make one notice roll, about 2.4 seconds.
	 */
	private final static int REFRESH_INTERVAL = 120;
	/**
	 * Time of the last tick before the effect thread exited. A restarted thread measures its first
	 * tick from this, so time spent paused is still taken off the countdowns. Example: paused for
	 * 10 s, the first tick after resume reports about 10,120 ms.
	 */
	private long stopEffectTime;

	/**
	 * llOffical, llDigital and llGirl are the first, second and third shortcut tabs and map to
	 * tabCatalog index 0, 1 and 2; llMore opens the full catalog tab.
	 */
	ImageView ivFirstCatalog;
	TextView tvFirstCatalog;
	ImageView ivSecondCatalog;
	TextView tvSecondCatalog;
	ImageView ivThirdCatalog;
	TextView tvThirdCatalog;
	LinearLayout llOffical;
	LinearLayout llDigital;
	LinearLayout llGirl;
	LinearLayout llMore;

	private ProgressDialog progressDialog;
	private EyjbMainActivity mainActivity;
	private Animation anim_in;
	private Animation anim_out;

	/**
	 * Runs on the main thread whenever a current-catalog event is posted, including the ones this
	 * fragment posts from its own tab clicks.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventEyjbCurrentCatalog event) {
		reloadProductData();
	}


    /**
     * Keeps the activity items and, alongside them, the set of bound holders whose item has a
     * running countdown, so each tick refreshes only those rows.
     */
    private static class EyjbTransactionAdapter extends ListAdapter<SimpleActivityItem, EyjbTransactionAdapter.ViewHandler> {
        /**
         * Set to true whenever a holder starts a countdown; only removeCountDown clears it, once
         * the tracked set is empty. The effect thread reads it to decide whether to send a tick.
         */
        private volatile boolean needRefresh;

        /**
         * A HashSet, so binding the same holder again does not add it twice.
         */
        private Set<ViewHandler> countDowndHandler = new HashSet<>();

        public EyjbTransactionAdapter(Context context) {
            super(context);
        }

        public EyjbTransactionAdapter(Context context, List<SimpleActivityItem> items) {
            super(items, context);
        }

        @Override
        protected int getLayoutId(int i) {
            return R.layout.eyjb_home_product_list_item;
        }

        @Override
        protected ViewHandler createViewHandler(View view, Context context) {
            return new ViewHandler(view, context);
        }

        /**
         * Gives the start time of the last loaded item, used as the paging cursor for load-more.
         * Returns -1 when the list is empty, the same value a refresh sends for the first page.
         */
        public long getLastActivityTime(){
            long lastStartTime;
            if (getItemCount() == 0) {
                lastStartTime = -1;
            } else {
                SimpleActivityItem data = getItem(getItemCount() - 1);
                lastStartTime = data.getActivityInfo().getStartTime();
            }
            return lastStartTime;
        }

        /**
         * Takes the elapsed milliseconds off every positive close time and clamps at 0. Example:
         * 500 ms left with 620 ms elapsed gives 0, which marks the item ended. Items at 0 or
         * negative are left as they are. Then each tracked holder redraws, and a holder that
         * reports its item ended is dropped from the set.
         */
        public void updateItemForCountDown(long useTime){
            List<SimpleActivityItem> items = getItems();
            for (SimpleActivityItem one : items) {
                if (one.getActivityInfo().getCloseTime() > 0) {
                    long time = one.getActivityInfo().getCloseTime() - useTime;
                    one.getActivityInfo().setCloseTime(time > 0 ? time : 0);
                }
            }
            for (Iterator<ViewHandler> iterator = countDowndHandler.iterator(); iterator.hasNext(); ) {
                ViewHandler viewHandler = iterator.next();
                if (viewHandler.updateCountDowndTime()) {
                    iterator.remove();
                }
            }
        }

        private void addCountDown(ViewHandler handler) {
            countDowndHandler.add(handler);
            needRefresh = true;
        }

        private void removeCountDown(ViewHandler handler) {
            countDowndHandler.remove(handler);
            if (countDowndHandler.isEmpty()) {
                needRefresh = false;
            }
        }

        public boolean isNeedRefresh() {
            return needRefresh;
        }

        /**
         * Binds one list row. The whole cell opens the detail screen and the buy button opens the
         * buy screen.
         */
        public class ViewHandler extends ListAdapter.ViewHolder<SimpleActivityItem> implements View.OnClickListener {
            private Context context;
            private ImageView imageViewProduct;
            private TextView tvEyjbProductTitle;
            private Button btEyjbBuyNow;
            private TextView tvEyjbProgress;
            private ProgressBar barEyjbProcess;
            private TextView tvCloseTime;
            private View cellView;
            private SimpleActivityItem data;

            public ViewHandler(View view, Context context) {
                super(view, context);
                this.context = context;
                this.cellView = view;
                imageViewProduct = (ImageView) view.findViewById(R.id.imageViewProduct);
                tvEyjbProductTitle = (TextView) view.findViewById(R.id.tvEyjbProductTitle);
                btEyjbBuyNow = (Button) view.findViewById(R.id.btEyjbBuyNow);
                tvEyjbProgress = (TextView) view.findViewById(R.id.tvEyjbProgress);
                barEyjbProcess = (ProgressBar) view.findViewById(R.id.barEyjbProcess);
                tvCloseTime = (TextView) view.findViewById(R.id.tvCloseTime);
                btEyjbBuyNow.setOnClickListener(this);
                view.setOnClickListener(this);
            }

            @Override
            public void showData(SimpleActivityItem data) {
                this.data = data;
                EyjbActivityInfo activityInfo = data.getActivityInfo();
                if (data.getProductSimpleInfo() != null) {
                    if (data.getProductSimpleInfo().getSmallImage() != null) {
                        if (!HJBStringUtils
                                .isBlank(data.getProductSimpleInfo()
                                        .getSmallImage().getBigImageUrl())) {
                            Glide.with(context)
                                    .load(data.getProductSimpleInfo().getSmallImage().getBigImageUrl())
                                    .fitCenter()
                                    .crossFade()
                                    .into(imageViewProduct);
                        } else if (!HJBStringUtils.isBlank(data
                                .getProductSimpleInfo().getSmallImage()
                                .getSmallImageUrl())) {
                            Glide.with(context)
                                    .load(data.getProductSimpleInfo().getSmallImage().getSmallImageUrl())
                                    .fitCenter()
                                    .crossFade()
                                    .into(imageViewProduct);
                        }
                    }
                    tvEyjbProductTitle.setText(data.getProductSimpleInfo().getProductTitle());
                }
                if (activityInfo != null) {
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    // Rule type 1 is time based: progress is elapsed time since start divided by
                    // elapsed plus remaining time. startTime is in seconds and closeTime is
                    // remaining ms. Example: started 1,800,000 ms ago with 5,400,000 ms left gives
                    // 1,800,000*100/7,200,000 = 25%.
                    if (data.getRuleInfo().getRuleType() == 1) {
                        long curTime = System.currentTimeMillis();
                        long progress = (curTime - activityInfo.getStartTime() * 1000) * 100 / (curTime - activityInfo.getStartTime() * 1000 + activityInfo.getCloseTime());
                        Logger.i("by time:" + progress + "  start:" + activityInfo.getStartTime() + "   stop:" + activityInfo.getCloseTime() + "   end:" + (activityInfo.getStartTime() * 1000 + activityInfo.getCloseTime()) + "   cur" + curTime);
                        // Clamps to 0..100 so clock skew against the start time cannot push the
                        // bar out of range.
                        progress = Math.max(Math.min(progress, 100), 0);
                        barEyjbProcess.setProgress((int) progress);
                        tvEyjbProgress.setText(progress + "%");
                    } else if (activityInfo.getQuantity() > 0) {
                        // Quantity based: integer percent of places joined, guarded by quantity >
                        // 0. Example: 37 of 50 gives 74.
                        long progress = (activityInfo.getJoinedQuantity() * 100 / activityInfo.getQuantity());
                        barEyjbProcess.setProgress((int) progress);
                        tvEyjbProgress.setText(progress + "%");
                    }
                    // A positive close time means a running countdown: the row is tracked for
                    // ticks, and the text is shown at bind time only when 24 hours (86,400,000 ms)
                    // or less remain.
                    if (activityInfo.getCloseTime() > 0) {
                        addCountDown(this);
                        if (activityInfo.getCloseTime() <= 24 * 60 * 60 * 1000) {
                            updateCountDowndTime();
                        } else {
                            tvCloseTime.setVisibility(View.INVISIBLE);
                        }
                    } else if (activityInfo.getCloseTime() == 0) {
                        removeCountDown(this);
                        tvCloseTime.setText("已结束");
                    } else {
                        removeCountDown(this);
                        tvCloseTime.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                if (cellView == view) {
                    Bundle bundleP = new Bundle();
                    bundleP.putString("activityId",
                            String.valueOf(data.getActivityInfo()
                                    .getActivityId()));
                    Intent intent = new Intent(context, EyjbProductDetailActivity.class);
                    intent.putExtras(bundleP);
                    if (context instanceof BaseTradeActivity) {
                        BaseTradeActivity.addActivity((BaseTradeActivity) context);
                    }
                    context.startActivity(intent);
                } else if (view == btEyjbBuyNow) {
                    Bundle bundleP = new Bundle();
                    bundleP.putString("activityId",
                            String.valueOf(data.getActivityInfo().getActivityId()));
                    Intent intent = new Intent(context, EyjbBuyActivity.class);
                    intent.putExtras(bundleP);
                    if (context instanceof BaseTradeActivity) {
                        BaseTradeActivity.addActivity((BaseTradeActivity) context);
                    }
                    context.startActivity(intent);
                }
            }

            /**
             * Called on every tick for tracked rows. Returns true once the close time has reached
             * 0, so the caller stops tracking the row. Otherwise it formats the remaining ms and,
             * for rule type 1, recomputes the time progress the same way showData does.
             */
            public boolean updateCountDowndTime() {
                if (tvCloseTime.getVisibility() != View.VISIBLE) {
                    tvCloseTime.setVisibility(View.VISIBLE);
                }
                if (data.getActivityInfo().getCloseTime() == 0) {
                    tvCloseTime.setText("已结束");
                    if (data.getRuleInfo().getRuleType() == 1) {
                        barEyjbProcess.setProgress(100);
                        tvEyjbProgress.setText("100%");
                    }
                    return true;
                } else {
                    tvCloseTime.setText(HJBStringUtils.getTimeFromMS(data.getActivityInfo().getCloseTime()));
                    if (data.getRuleInfo().getRuleType() == 1) {
                        long curTime = System.currentTimeMillis();
                        long progress = curTime - getData().getActivityInfo().getStartTime() * 1000;
                        progress = progress * 100 / (curTime - getData().getActivityInfo().getStartTime() * 1000 + getData().getActivityInfo().getCloseTime());
                        progress = Math.max(Math.min(progress, 100), 0);
                        barEyjbProcess.setProgress((int) progress);
                        tvEyjbProgress.setText(progress + "%");
                    }
                }
                return false;
            }

            public SimpleActivityItem getData() {
                return data;
            }
        }
    }

	/**
	 * Runs on the main thread so the effect thread never touches views; what 1 carries the elapsed
	 * ms in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				eyjbTransactionAdapter.updateItemForCountDown(msg.arg1);
			}
				break;
			}
		}
	};

	private TimerTask timerTask;
	/**
	 * Holds at most the first three catalogs, in the order used by the shortcut tabs.
	 */
	private List<EyjbCatalog> tabCatalog = new ArrayList<EyjbCatalog>(3);

	/**
	 * Page size sent as a string with every activity list request.
	 */
	private static final String ONE_PAGE = "12";

	/**
	 * Plays the roll animation on the notice row in msg.obj; a null row is ignored.
	 */
	private Handler winerRollTextHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MOVE_ROLL_OUT: {
				LinearLayout tvTemp = (LinearLayout) msg.obj;
				if (null != tvTemp) {
					tvTemp.startAnimation(anim_out);
					tvTemp.setVisibility(View.GONE);
				}
			}
				break;
			case MOVE_ROLL_IN: {
				LinearLayout tvTemp = (LinearLayout) msg.obj;
				if (null != tvTemp) {
					tvTemp.startAnimation(anim_in);
					tvTemp.setVisibility(View.VISIBLE);
				}
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mainActivity = (EyjbMainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reuses the view built earlier: it is detached from its old parent, because a view may
		// have only one parent, and init is not run again, so listeners and loaded data carry
		// over.
		if (null != mView) {
			if (mView.getParent() != null) {
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
			}
			return mView;
		}
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.eyjb_home_fragment, null);

		init(mView);
		return mView;
	}

	/**
	 * The adapter must be attached before reloadProductData, which resets the adapter and touches
	 * recyclerView. Catalog tabs are then filled from what the main activity already holds, and
	 * the winner list is requested.
	 */
	protected void init(View view) {
        layoutNotifyBar = (LinearLayout) view.findViewById(R.id.layoutNotifyBar);

        anim_in = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.anim_tv_marquee_in);
        anim_out = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.anim_tv_marquee_out);
		recyclerView = (ZRefreshRecyclerView) view.findViewById(R.id.vRecycler);
		eyjbTransactionAdapter = new EyjbTransactionAdapter(view.getContext());
		recyclerView.setAdapter(eyjbTransactionAdapter);
		recyclerView.setRefreshListener(new ZRefreshRecyclerView.IRefreshListener() {
			@Override
			public void refreshData(ZRefreshRecyclerView recyclerView) {
				// Pull-to-refresh uses type 1 (replace from the first page); load-more uses type 2
				// (append after the last item).
				loadProductData(recyclerView, 1);
			}
		});
		recyclerView.setLoadMoreListener(new ZLoadRecyclerView.ILoadMoreListener() {
			@Override
			public void loadMore(ZLoadRecyclerView recyclerView) {
				loadProductData((ZRefreshRecyclerView) recyclerView, 2);
			}
		});
		ivFirstCatalog = (ImageView) view.findViewById(R.id.ivFirstCatalog);
		tvFirstCatalog = (TextView)view.findViewById(R.id.tvFirstCatalog);
		ivSecondCatalog = (ImageView) view.findViewById(R.id.ivSecondCatalog);
		tvSecondCatalog = (TextView)view.findViewById(R.id.tvSecondCatalog);
		ivThirdCatalog = (ImageView) view.findViewById(R.id.ivThirdCatalog);
		tvThirdCatalog = (TextView) view.findViewById(R.id.tvThirdCatalog);
		llOffical = (LinearLayout) view.findViewById(R.id.llOffical);
		llDigital = (LinearLayout) view.findViewById(R.id.llDigital);
		llGirl = (LinearLayout) view.findViewById(R.id.llGirl);
		llMore = (LinearLayout) view.findViewById(R.id.llMore);

		llOffical.setOnClickListener(this);
		llDigital.setOnClickListener(this);
		llGirl.setOnClickListener(this);
		llMore.setOnClickListener(this);
		reloadProductData();
		// 加载商品列表数据

		loadCatalogSuccess(mainActivity.getAllCatalog());

		loadWinerListData();
	}



	/**
	 * Fetches winner notices off the UI thread. A non-zero result code or a blank list string
	 * returns early, leaving the previous list and notice bar as they were. Otherwise the bar is
	 * rebuilt on the UI thread with one row per winner.
	 */
	private void loadWinerListData(){
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				// 加载中奖数据
				ResponseResult result = DuobaoTradeApi.queryminiluckylist(getmActivity());
				final List<Map<String, String>> tempLuckyList = new ArrayList<Map<String, String>>();
				if(result.getResultCode()==0){
					Map<String, String> data = InterfaceUtils.getResponseResult(result.getJsonData());
					String tempLuckyListStr = data.get("miniLuckyList");
					if(!HJBStringUtils.isBlank(tempLuckyListStr)){
						tempLuckyList.addAll(InterfaceUtils.getResponseResultToList(tempLuckyListStr));
					}else{
						return;
					}
					miniLuckyList = tempLuckyList;
				}else{
					return;
				}
				if(miniLuckyList.size() > 0) {
					UiThreadExecutor.runTask(new Runnable() {
						@Override
						public void run() {
							// Skips the UI work if the fragment was destroyed while the request
							// ran.
							if(!isFragmentDestroyed()) {
								layoutNotifyBar.removeAllViews();
								//循环滚动的中奖内容
								if (miniLuckyList.size() > 0) {
									layoutNotifyBar.setVisibility(View.VISIBLE);
									for (int i = 0; i < miniLuckyList.size(); i++) {
										Map<String, String> luckyItem = miniLuckyList.get(i);
										// Uses the inflater saved in onCreateView; the nickname is
										// cut to 6 and the product name to 10 display units by
										// changeLengthDisplay.
										View winerRoll = inflater.inflate(R.layout.eyjb_item_winer_roll, null);
										TextView tvWinContent = (TextView) winerRoll.findViewById(R.id.tvWinContent);
										TextView tvNickName = (TextView) winerRoll.findViewById(R.id.tvNickName);
										String showName = luckyItem.get("yyNickName");
										showName = HJBStringUtils.changeLengthDisplay(showName, 6);
										tvNickName.setText(showName);
										showName = luckyItem.get("productName");
										showName = HJBStringUtils.changeLengthDisplay(showName, 10);
										tvWinContent.setText(showName);
										layoutNotifyBar.addView(winerRoll);
										// 设置第一个可见
										if (i == 0) {
											winerRoll.setVisibility(View.VISIBLE);
										}
									}
									runFlag = true;
									startEffect();
								}
							}
						}
					});
				}
			}
		},getActivity());
	}

	/**
	 * Returns a value from 1 to 1000 inclusive, since nextInt(1000) yields 0..999.
	 */
	private int getRandomCloseTime() {
		Random random = new Random();
		return random.nextInt(1000) + 1;
	}

	/**
	 * Does nothing while no catalog is current. The cursor is -1 for type 1 and the last item's
	 * start time otherwise. The catalog id is captured before the request so that a response
	 * arriving after a catalog switch can be recognized.
	 */
	private void loadProductData(final ZRefreshRecyclerView pullToRefreshLayout, final int type) {
		if (mainActivity.getCurrentCatalog() != null) {
			HJBUtils.getIoThread().execute(new Runnable() {
                @Override
                public void run() {
						final List<SimpleActivityItem> data = new ArrayList<SimpleActivityItem>();
                        long lastTime;
                        if (type == 1) {
                            lastTime = -1;
						} else {
                            lastTime = eyjbTransactionAdapter.getLastActivityTime();
                        }
						final String catalogId = mainActivity.getCurrentCatalog().getCatalogId();
						final BaseReturn<EyjbActivityListResp> result = DuobaoTradeApi.queryActivityList(getmActivity(), null, String.valueOf(lastTime)
                                , ONE_PAGE, "1,2", catalogId);
						// Converts positive close times from seconds to ms on success, for example
						// 90 becomes 90,000. Zero and negative values keep their ended and
						// no-deadline meanings.
						if (result.getCode() == 0 && result.getResult() != null && result.getResult().getSimpleList() != null) {
                            List<SimpleActivityItem> lst = result.getResult().getSimpleList();
                            for (SimpleActivityItem item : lst) {
                                long time = item.getActivityInfo().getCloseTime();
                                if (time > 0) {
                                    item.getActivityInfo().setCloseTime(1000 * time);
                                }
                            }
                        }
						UiThreadExecutor.runTask(new Runnable() {
                            @Override
							public void run() {
								if (!isFragmentDestroyed()) {
                                    onLoadProductData(pullToRefreshLayout, result, type, catalogId);
                                }
                            }
                        });
                    }
                });
        }
	}

	/**
	 * Type 1 replaces the list and ends the refresh. Type 2 appends, or marks no more data when
	 * the page is empty or missing. A null layout, as used by reloadProductData, appends to the
	 * adapter just reset. On failure the matching refresh or load state is ended and the result's
	 * message is shown.
	 */
	private void onLoadProductData(ZRefreshRecyclerView pullToRefreshLayout, BaseReturn<EyjbActivityListResp> result, int type, String catalogId) {
		if (result.getCode() == 0) {
			// Drops the response if the catalog changed while the request ran, so a fast tab
			// switch cannot mix lists from two catalogs.
			if (mainActivity.getCurrentCatalog() == null || catalogId != mainActivity.getCurrentCatalog().getCatalogId()) {
				return;
			}
			if (pullToRefreshLayout != null && 1 == type) {
				pullToRefreshLayout.refreshFinish();
				if (result.getResult() != null) {
					eyjbTransactionAdapter.setItems(result.getResult().getSimpleList());
				}
			} else if (pullToRefreshLayout != null && 2 == type) {
				if (result.getResult() != null) {
					if (result.getResult().getSimpleList() == null || result.getResult().getSimpleList().isEmpty()) {
						pullToRefreshLayout.loadNoMoreData();
					} else {
						pullToRefreshLayout.loadSuccess();
						eyjbTransactionAdapter.addItems(result.getResult().getSimpleList());
					}
				} else {
						pullToRefreshLayout.loadNoMoreData();
				}
			} else if (pullToRefreshLayout == null) {
				if(result.getResult() != null) {
                    eyjbTransactionAdapter.addItems(result.getResult().getSimpleList());
                }
			}
		} else {
			if (pullToRefreshLayout != null && 1 == type) {
				pullToRefreshLayout.refreshFinish();
			} else if (pullToRefreshLayout != null && 2 == type) {
				pullToRefreshLayout.loadFail();
			}
			ShowMessageUtil.showMessage(getActivity(), result);
		}
	}

    /**
     * 停止 动画
     */
    private void stopEffect() {
        // Only clears the flag; the thread leaves after its current sleep and records
        // stopEffectTime on the way out.
        runFlag = false;
    }

    /**
     * 开启动画
     */
    private void startEffect() {
        // Does nothing while already running. The new thread is stored in effectThread, so an
        // older thread still asleep sees it has been replaced and exits instead of ticking twice.
        if (!runFlag) {
            runFlag = true;
            effectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int rollCount = 0;
                    long lastRefresTime = stopEffectTime == 0 ? System.currentTimeMillis() : stopEffectTime;
                    while (runFlag && effectThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(REFRESH_INTERVAL);
                            if (runFlag && effectThread == Thread.currentThread()) {
                                // Elapsed time is measured between real ticks rather than assumed
                                // to be REFRESH_INTERVAL, so sleep drift does not build up in the
                                // countdowns.
                                long useTime = System.currentTimeMillis() - lastRefresTime;
                                lastRefresTime = System.currentTimeMillis();
                                if (eyjbTransactionAdapter.isNeedRefresh()) {
                                    mTimerHandler.sendMessage(mTimerHandler.obtainMessage(1, (int) useTime, 0));
                                }
                                rollCount++;
                                // Every 20th tick hides the row at index and shows the next,
                                // wrapping around. Example with 3 rows: index 2 becomes 3, which
                                // equals the child count, so it is reset to 0.
                                if (rollCount >= 20) {
                                    // getChildAt returns null when the bar has no rows; the
                                    // handler ignores a null row.
                                    LinearLayout tvTemp = (LinearLayout) layoutNotifyBar
                                            .getChildAt(index);
                                    winerRollTextHandler.obtainMessage(0, tvTemp).sendToTarget();
                                    if (index < layoutNotifyBar.getChildCount()) {
                                        index++;
                                        if (index == layoutNotifyBar.getChildCount())
                                            index = 0;
                                        LinearLayout tvTempNext = (LinearLayout) layoutNotifyBar
                                                .getChildAt(index);
                                        winerRollTextHandler.obtainMessage(1,
                                                tvTempNext).sendToTarget();
                                        rollCount = 0;
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop the same way stopEffect does.
                            runFlag = false;
                        }
                    }
                    stopEffectTime = lastRefresTime;
                }
            });
            effectThread.start();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		stopEffect();
	}

	@Override
	public void onResume() {
		super.onResume();
		startEffect();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llOffical) {
			EventBus.getDefault().post(new EventEyjbCurrentCatalog(tabCatalog.get(0)));
		} else if (id == R.id.llDigital) {
			EventBus.getDefault().post(new EventEyjbCurrentCatalog(tabCatalog.get(1)));
		} else if (id == R.id.llGirl) {
			EventBus.getDefault().post(new EventEyjbCurrentCatalog(tabCatalog.get(2)));
		} else if (id == R.id.llMore) {
			showAllCatalog();
		}
	}

	/**
	 * Empties the adapter, fetches the first page with no refresh layout (type 0), and clears the
	 * no-more state so load-more works again for the new catalog.
	 */
	private void reloadProductData() {
		eyjbTransactionAdapter.reset();
		loadProductData(null, 0);
		recyclerView.setNoMore(false);
	}

	private void showAllCatalog() {
		EyjbMainActivity mainActivity = (EyjbMainActivity) getActivity();
		mainActivity.getmTabHost().setCurrentTabByTag("Catalog");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void catalogLoaded(EventEyjbCatalogLoaded event){
		loadCatalogSuccess(event.getCatalogs());
	}

	/**
	 * A null or empty list keeps the current tabs; otherwise the first three catalogs at most
	 * replace them.
	 */
	private void loadCatalogSuccess(List<EyjbCatalog> catalogs) {
		if (catalogs == null || catalogs.isEmpty()) {
			return;
		}
		tabCatalog.clear();
		for (int i = 0; i < 3 && i < catalogs.size(); i++) {
			tabCatalog.add(catalogs.get(i));
		}
		refreshTabCatalog();
	}

	/**
	 * Hides all three tabs first, then shows one per available catalog. Example: with two catalogs
	 * the third tab stays invisible; llMore is never hidden here.
	 */
	private void refreshTabCatalog() {
		llOffical.setVisibility(View.INVISIBLE);
		llDigital.setVisibility(View.INVISIBLE);
		llGirl.setVisibility(View.INVISIBLE);
		if (tabCatalog.size() > 0) {
			EyjbCatalog catalog = tabCatalog.get(0);
			tvFirstCatalog.setText(catalog.getCatalogName());
			ImageLoader.getInstance().displayImage(catalog.getCatalogLogo(), ivFirstCatalog);
			llOffical.setVisibility(View.VISIBLE);
		}
		if (tabCatalog.size() > 1) {
			EyjbCatalog catalog = tabCatalog.get(1);
			tvSecondCatalog.setText(catalog.getCatalogName());
			ImageLoader.getInstance().displayImage(catalog.getCatalogLogo(), ivSecondCatalog);
			llDigital.setVisibility(View.VISIBLE);
		}
		if (tabCatalog.size() > 2) {
			EyjbCatalog catalog = tabCatalog.get(2);
			tvThirdCatalog.setText(catalog.getCatalogName());
			ImageLoader.getInstance().displayImage(catalog.getCatalogLogo(), ivThirdCatalog);
			llGirl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dismisses any dialog still showing before opening a new one, so only one is on screen; bool
	 * sets whether the user can cancel it.
	 */
	public void showLoading(String message, boolean bool) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(message);
		progressDialog.setCancelable(bool);
		progressDialog.show();
	}

	/**
	 * Also clears the reference, so a later showLoading starts fresh.
	 */
	public void finishLoding() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
