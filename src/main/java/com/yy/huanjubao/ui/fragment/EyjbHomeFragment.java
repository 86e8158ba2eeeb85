/*
 * Shows a paged grid of sale activities fetched through DuobaoTradeApi, a rolling bar of recent
 * winners, and a per-item countdown that appears only when under a day remains. Product pages are
 * fetched on a background thread through CallAPIThread, paged by the start time of the last loaded
 * item, and appended to the adapter's list on the UI thread. Pull-down clears and refetches, and
 * pull-up appends. A java.util.Timer posts a tick every 20 ms to mTimerHandler, which subtracts
 * the real elapsed time from each item's "closeTime" in milliseconds and redraws visible
 * countdowns. A separate thread cycles the winner rows every 2 seconds through
 * winerRollTextHandler while runFlag is true, and the category buttons store a catalog id in the
 * host activity and reload the grid from it.
 */
package com.yy.huanjubao.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.api.DuobaoTradeApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.EyjbBuyActivity;
import com.yy.huanjubao.ui.EyjbMainActivity;
import com.yy.huanjubao.ui.EyjbProductDetailActivity;
import com.yy.huanjubao.ui.pullableview.PullToRefreshLayout;
import com.yy.huanjubao.ui.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class EyjbHomeFragment extends BaseFragment implements OnClickListener {

	/**
	 * 记录处理数据的时间
	 */
	private long lastRefresTime;
	/**
	 * Host activity, cast in onCreate; it holds the catalog id that onClick writes and
	 * getNewCatalogId reads.
	 */
	private EyjbMainActivity mainActivity;

	/**
	 * 定时器
	 */
	private Timer timer = null;
	/**
	 * 定时任务
	 */
	private TimerTask timerTask;

	/**
	 * Inflated once and kept; later onCreateView calls return this same instance, so init runs
	 * only for the first inflation.
	 */
	private View mView = null;
	private GridView gridView;

	private EyjbTransactionAdapter eyjbTransactionAdapter = null;

	/**
	 * Snapshot of the host's catalog id taken in init and reloadProductData; the loader reads this
	 * field, not the activity, so a fetch uses the id captured at reload time.
	 */
	private String currentCatalog = "";
	/**
	 * 每页加载的数量
	 * */
	private static final String ONE_PAGE = "12";
	private LinearLayout layoutNotifyBar;
	// 得到该页面的额布局管理
	LayoutInflater inflater;
	/**
	 * Replaced by the winner loader on its background thread, then read on the UI thread to build
	 * the rows.
	 */
	List<Map<String, String>> miniLuckyList = new ArrayList<Map<String, String>>();
	/**
	 * 每次滚动的间隔
	 */
	public final static int WINER_ROLL_STEP_SPEED = 2000;
	/**
	 * 标识是否滚动
	 */
	private volatile boolean runFlag = false;
	/**
	 * Position of the winner row currently shown in layoutNotifyBar, advanced by the rolling
	 * thread and wrapped back to 0.
	 */
	private int index = 0;

	/**
	 * 刷新界面的时间间隔，单位为毫秒。
	 */
	private static final int REFRESH_INTERVAL = 20;

	/***
	 * 定时刷新
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MOVE_ROLL_IN doubles as the tick code here; only ticks update the countdowns, but
			// lastRefresTime is reset for any message.
			if (msg.what == MOVE_ROLL_IN) {
				// 记录距离上一次刷新的时间。
				long usedMs = System.currentTimeMillis() - lastRefresTime;
				// Each tick subtracts the measured elapsed time, not the nominal 20 ms, so late or
				// bunched ticks do not make the countdown drift; e.g. "5000" with usedMs 23
				// becomes "4977".
				for (int i = 0; i < eyjbTransactionAdapter.getCount(); i++) {
					// 更新itemadapter中的数据
					Map<String, String> data = (Map<String, String>) eyjbTransactionAdapter
							.getItem(i);
					String temp = data.get("closeTime");
					// The value lives in the item map as a string, so every tick parses it and
					// writes it back; a non-numeric value throws NumberFormatException here.
					long closeTime = Long.parseLong(temp);
					// Items at 0 or below are skipped, so a finished countdown stays at 0 and is
					// not redrawn again.
					if (closeTime > 0) {
						closeTime = closeTime - usedMs;
						// Clamping means an overshoot on the last tick stores exactly 0.
						if (closeTime < 0) {
							closeTime = 0;
						}
						data.put("closeTime", String.valueOf(closeTime));
						// 1000*60*60*24 is 86,400,000 ms. Longer countdowns are still decremented
						// but not redrawn; a value that just reached 0 is redrawn once, which
						// hides the label in showCountDown.
						if (closeTime < 1000 * 60 * 60 * 24) {
							// 如果还有不到一天的时间，更新ui
							eyjbTransactionAdapter.updateItemForCountDown(i);
						}
					}
				}
			}
			// Resetting the baseline after every message makes the next tick measure only its own
			// interval.
			lastRefresTime = System.currentTimeMillis();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取宿主Activity
		mainActivity = (EyjbMainActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled first so no new ticks are posted, then queued ticks are dropped
		// from the handler.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mTimerHandler.removeCallbacksAndMessages(null);
		// Clearing runFlag lets the rolling thread exit after its current sleep; the roll messages
		// it already queued are removed next.
		stopEffect();
		winerRollTextHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化定时器
	 */
	private void initTimerTask() {
		// Baseline is set before scheduling, so the first tick, one second later, subtracts the
		// time elapsed since here.
		lastRefresTime = System.currentTimeMillis();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so it only posts a message and
				// leaves all list and view work to mTimerHandler.
				Message message = Message.obtain();
				message.what = MOVE_ROLL_IN;
				mTimerHandler.sendMessage(message);
			}
		};
		// First tick after 1000 ms, then one every REFRESH_INTERVAL (20 ms).
		timer.schedule(timerTask, 1000, REFRESH_INTERVAL);

	}

	/**
	 * 用户访问新推荐的页面，获取对应catalogId
	 */
	private String getNewCatalogId() {
		// onClick stores the new id in the host activity before calling reloadProductData, which
		// reads it back here.
		return mainActivity.getCatalogId();
	}

	private String getCatalogId() {
		return currentCatalog;
	}

	/**
	 * 页面的动态效果部分-------------start
	 */

	public static final int MOVE_ROLL_OUT = 0;
	public static final int MOVE_ROLL_IN = 1;

	private Animation anim_in;
	private Animation anim_out;

	/**
	 * Receives the row view in msg.obj and applies the animation and visibility change on the
	 * handler's thread, so the rolling thread never touches views itself; null rows are ignored.
	 */
	private Handler winerRollTextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MOVE_ROLL_OUT:
				LinearLayout tvTemp = (LinearLayout) msg.obj;
				if (tvTemp != null) {
					tvTemp.startAnimation(anim_out);
					tvTemp.setVisibility(View.GONE);
				}
				break;
			case MOVE_ROLL_IN:
				LinearLayout tvTemp2 = (LinearLayout) msg.obj;
				if (tvTemp2 != null) {
					tvTemp2.startAnimation(anim_in);
					tvTemp2.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached before being returned, and
		// the grid is reloaded from the host's current catalog id.
		if (mView != null) {
			// mView已有父容器，需先从父容器中移除再返回.
			((ViewGroup) mView.getParent()).removeView(mView);
			reloadProductData();
		} else {
			this.inflater = inflater;
			mView = inflater.inflate(R.layout.eyjb_home_fragment, null);
			// 初始化当前页面.
			init(mView);
		}

		return mView;
	}

	/**
	 * 初始化当前的页面
	 */
	protected void init(final View view) {

		layoutNotifyBar = (LinearLayout) view.findViewById(R.id.layoutNotifyBar);
		anim_in = AnimationUtils.loadAnimation(view.getContext(),
				R.layout.anim_tv_marquee_in);
		anim_out = AnimationUtils.loadAnimation(view.getContext(),
				R.layout.anim_tv_marquee_out);

		/** 下推刷新 */
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		// Pull-down and pull-up gestures both go to OnListViewDragListener, which tells them apart
		// by calling loadProductData with type 1 or 2.
		refreshLayout.setOnRefreshListener(new OnListViewDragListener());
		gridView = (GridView) view.findViewById(R.id.content_view);
		// The adapter starts empty; loadProductData appends to its list.
		eyjbTransactionAdapter = new EyjbTransactionAdapter(view.getContext(),
				new ArrayList<Map<String, String>>());
		gridView.setAdapter(eyjbTransactionAdapter);
		view.findViewById(R.id.btnOffical).setOnClickListener(this);
		view.findViewById(R.id.btnDigital).setOnClickListener(this);
		view.findViewById(R.id.btnGirl).setOnClickListener(this);
		view.findViewById(R.id.btnMore).setOnClickListener(this);

		// The catalog id must be captured before the first load, because the loader reads
		// currentCatalog.
		currentCatalog = getNewCatalogId();
		// A null layout with type 0 means no refresh or load-more finish call is made.
		loadProductData(null, 0);
		loadWinerListData();

		if (timer == null) {
			initTimerTask();
		}
	}

	/**
	 * 加载中奖名单列表
	 */
	private void loadWinerListData() {
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				
				// Runs on the background thread; only result code 0 is handled, otherwise the bar
				// is left as it was.
				ResponseResult result = DuobaoTradeApi.queryminiluckylist(getmActivity());
				if(result.getResultCode() == 0)
				{
					Map<String, String> responseResultMap = InterfaceUtils.getResponseResult(result.getJsonData());
				    String miniLuckyListStr = responseResultMap.get("miniLuckyList");
				    if(!HJBStringUtils.isBlank(miniLuckyListStr))
				    {
				    	miniLuckyList = InterfaceUtils.getResponseResultToList(miniLuckyListStr);
				    	if(miniLuckyList.size()>0)
				    	{
				    		getmActivity().runOnUiThread(new Runnable() {
				    			
				    			@Override
				    			public void run() {
				    				// Existing rows are removed first so repeated loads do not
				    				// stack duplicate winners.
				    				layoutNotifyBar.removeAllViews();
				    				if(miniLuckyList.size()>0)
				    				{
				    					layoutNotifyBar.setVisibility(View.VISIBLE);
				    					//加载中奖滚动项目
				    					for(int i=0;i<miniLuckyList.size();i++)
				    					{

				    						Map<String, String> miniLuckyData = miniLuckyList.get(i);
				    						View winerRoll = inflater.inflate(R.layout.eyjb_item_winer_roll, null);
				    						TextView tvWinContent = (TextView)winerRoll.findViewById(R.id.tvWinContent);
				    						TextView tvNickName = (TextView)winerRoll.findViewById(R.id.tvNickName);
				    						String yyNickName = HJBStringUtils.changeLengthDisplay(miniLuckyData.get("yyNickName"),6);
				    						tvNickName.setText(yyNickName);
				    						tvWinContent.setText(HJBStringUtils.changeLengthDisplay(miniLuckyData.get("productName"),10));
				    						layoutNotifyBar.addView(winerRoll);
				    						// Only the first row is set visible here; the rest
				    						// keep the visibility of the row layout until the
				    						// rolling thread shows them.
				    						if(i == 0)
				    						{
				    							winerRoll.setVisibility(View.VISIBLE);
				    						}
				    					}
				    					//头部开始滚动
				    					runFlag = true;
				    					// runFlag must be set before startEffect, which does
				    					// nothing while it is false.
				    					startEffect();
				    				}
				    			}
				    		});		    		
				    	}
				    }
				}			
				
			}
		}, getActivity());
	}

	/**
	 * 获取1-1000之间随机数
	 */
	private int getRandomCloseTime() {
		Random r = new Random();
		int value = r.nextInt(1000) + 1;
		return value;

	}

	/**
	 * Type 1 finishes a pull-down refresh, type 2 finishes a load-more, and any other type, such
	 * as 0, makes no finish call. Each call requests up to ONE_PAGE items for the captured catalog
	 * id.
	 */
	private void loadProductData(final PullToRefreshLayout pullToRefreshLayout,
			final int type) {
		CallAPIThread.excuteNewThread(new Runnable() {

			@Override
			public void run() {
				// The list reference is taken on the background thread, but it is only changed
				// later inside the UI-thread Runnable.
				final List<Map<String, String>> dataList = eyjbTransactionAdapter
						.getDataList();
				final List<Map<String, String>> listProductInfo = new ArrayList<Map<String, String>>();
				// The paging cursor is the last item's startTime, or the current Unix time when
				// the list is empty, so a load after clearing starts from now.
				ResponseResult result = DuobaoTradeApi.queryactivityPage(
						getmActivity(),
						null,
						eyjbTransactionAdapter.getLastActivityTime(), ONE_PAGE,
						"1,2", getCatalogId());
				Map<String, String> mapResponseData = InterfaceUtils
						.getResponseResult(result.getJsonData());
				String jsonSimpleListData = mapResponseData.get("simpleList");
				List<Map<String, String>> listMapsimpleData = InterfaceUtils
						.getResponseResultToList(jsonSimpleListData);
				// When parsing yields null, nothing is appended and the load is reported as
				// failed.
				if (listMapsimpleData != null) {
					for (Map<String, String> data : listMapsimpleData) {
						String s = data.get("activityInfo");
						Map<String, String> mapActivityInfo = InterfaceUtils
								.getResponseResult(data.get("activityInfo"));
						// A positive close time is multiplied by 1000 to match the millisecond
						// countdown; e.g. 3600 becomes 3,600,000, which is under a day, so the
						// countdown shows. Values at 0 or below are kept, so the timer skips them.
						long closeTime = Long.parseLong(mapActivityInfo
								.get("closeTime"));
						if (closeTime > 0) {
							closeTime = closeTime * 1000;
						}
						// The converted value is stored on the item map itself, where
						// mTimerHandler and showCountDown both read it.
						data.put("closeTime", String.valueOf(closeTime));
						listProductInfo.add(data);
					}
				}

				// 1 when the list could not be parsed and 0 otherwise, passed to refreshFinish or
				// loadmoreFinish.
				final int loadResult = listMapsimpleData == null ? 1 : 0;
				getmActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Appending and notifying together on the UI thread keeps the adapter
						// count in step with what the GridView has been told.
						dataList.addAll(listProductInfo);
						eyjbTransactionAdapter.notifyDataSetChanged();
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

	private void stopEffect() {
		runFlag = false;
	}

	private void startEffect() {
		if (runFlag) {
			runFlag = true;
			new Thread(new Runnable() {
				public void run() {
					// Each pass sleeps 2 seconds, sends OUT for the current row, advances index
					// and sends IN for the next; with 3 rows index runs 0, 1, 2, 0.
					while (runFlag) {
						try {
							Thread.sleep(WINER_ROLL_STEP_SPEED);
							if (runFlag) {
								// getChildAt returns null for an index outside the bar, and the
								// handler ignores a null row.
								LinearLayout tvTemp = (LinearLayout) layoutNotifyBar
										.getChildAt(index);
								// 向handler发送消息(out)
								winerRollTextHandler.obtainMessage(
										MOVE_ROLL_OUT, tvTemp).sendToTarget();
								// index advances only while it is below the child count, and it
								// wraps to 0 on reaching it.
								if (index < layoutNotifyBar.getChildCount()) {
									index++;
									if (index == layoutNotifyBar.getChildCount()) {
										index = 0;
									}
									LinearLayout tvTemp1 = (LinearLayout) layoutNotifyBar
											.getChildAt(index);
									// 向handler发送消息(in)
									winerRollTextHandler.obtainMessage(
											MOVE_ROLL_IN, tvTemp1)
											.sendToTarget();
								}
							}
						} catch (InterruptedException e) {
							// 中断时退出while循环,让滚动线程结束
							runFlag = false;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 页面的动态效果部分-------------end
	 */

	class OnListViewDragListener implements OnRefreshListener {

		/**
		 * 下拉执行刷新数据操作
		 */
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Clearing first makes the paging cursor fall back to the current time, so the refetch
			// replaces the grid instead of extending it.
			eyjbTransactionAdapter.cleanDataList();
			loadProductData(pullToRefreshLayout, 1);
		};

		/**
		 * 上拉执行加载数据操作
		 */
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Without clearing, the cursor is the last item's startTime, and the next page is
			// appended.
			loadProductData(pullToRefreshLayout, 2);
		}
	}

	/**
	 * Each item is a map holding JSON strings under "activityInfo", "ruleInfo" and
	 * "productSimpleInfo", plus the millisecond "closeTime" added by the loader.
	 */
	private class EyjbTransactionAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<Map<String, String>> dataList;
		private View itemView;

		@SuppressLint("HandlerLeak")
		private Handler countdownHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateItemForCountDown(msg.arg1);

			}

		};

		public EyjbTransactionAdapter(Context context,
				List<Map<String, String>> dataList) {
			super();
			this.context = context;
			this.dataList = dataList;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * GridView children exist only for visible positions and are indexed from the first
		 * visible one; e.g. with first visible 6, position 8 is child 2.
		 */
		public void updateItemForCountDown(int position) {
			int firstPosition = gridView.getFirstVisiblePosition();
			int lastPosition = gridView.getLastVisiblePosition();
			// 判断item可见才更新ui
			if (position >= firstPosition && position <= lastPosition) {
				// 子控件下标相对第一个可见项
				View view = gridView.getChildAt(position - firstPosition);
				showCountDown(position, view);
			}
		}

		public List<Map<String, String>> getDataList() {
			return dataList;
		}

		/**
		 * Notifying right after clearing empties the grid at once.
		 */
		public void cleanDataList() {
			this.dataList.clear();
			notifyDataSetChanged();
		}

		public void updateItemData(int position) {
			Message msg = Message.obtain();
			msg.arg1 = position;
			countdownHandle.sendMessage(msg);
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

		public String getLastActivityTime() {
			if (dataList.size() == 0) {
				return String.valueOf(TimeUtil.getUnixTime());
			} else {
				return InterfaceUtils.getResponseResult(
						dataList.get(dataList.size() - 1).get("activityInfo"))
						.get("startTime");
			}
		}

		private void showCountDown(int position, View view) {
			// Guards against a missing view and against a position left stale after the list was
			// cleared.
			if (view != null && position < dataList.size()) {
				Map<String, String> data = dataList.get(position);
				// 显示倒计时的控件
				TextView tvCloseTime = (TextView) view
						.findViewById(R.id.tvCloseTime);
				// 获取剩余描述 毫秒
				long closeTime = Long.parseLong(data.get("closeTime"));
				// 少于24小时开启倒计时显示
				if (closeTime > 0 && closeTime < 1000 * 60 * 60 * 24) {
					tvCloseTime.setVisibility(View.VISIBLE);
					tvCloseTime.setText(HJBStringUtils
							.getTimeFromMS(closeTime));
				} else {
					// INVISIBLE keeps the label's space in the layout and also resets a recycled
					// view that showed a countdown before.
					tvCloseTime.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// convertView is reused, so every per-item field and visibility below is set on each
			// call.
			if (view == null) {
				view = inflater.inflate(R.layout.eyjb_home_product_list_item,
						null);
			}
			ImageView imageViewProduct = (ImageView) view
					.findViewById(R.id.imageViewProduct);
			TextView tvProductTitle = (TextView) view
					.findViewById(R.id.tvEyjbProductTitle);
			Button btEyjbBuyNow = (Button) view.findViewById(R.id.btEyjbBuyNow);
			// barEyjbProcess
			ProgressBar barEyjbProcess = (ProgressBar) view
					.findViewById(R.id.barEyjbProcess);

			// 显示进度
			Map<String, String> data = dataList.get(position);
			// activityInfo
			Map<String, String> mapActivityInfo = InterfaceUtils
					.getResponseResult(data.get("activityInfo"));
			// ruleInfo
			InterfaceUtils.getResponseResult(data.get("ruleInfo"));
			// productSimpleInfo
			Map<String, String> mapProductSimpleInfo = InterfaceUtils
					.getResponseResult(data.get("productSimpleInfo"));
			// smallImage
			Map<String, String> mapSmallImage = InterfaceUtils
					.getResponseResult(mapProductSimpleInfo.get("smallImage"));
			// title
			String productTitle = HJBStringUtils
					.fitLengthDisplay(mapProductSimpleInfo
							.get("productTitle"), 20);
			tvProductTitle.setText(productTitle);
			showCountDown(position, view);

			// Both counts come from activityInfo; a missing or non-numeric value throws
			// NumberFormatException.
			int totalQuantity = Integer.parseInt(mapActivityInfo.get("quantity"));
			int joinedQuantity = Integer.parseInt(mapActivityInfo
					.get("joinedQuantity"));
			if (totalQuantity > 0) {
				// Integer percentage; e.g. 37 joined of 120 gives 3700 / 120 = 30%.
				int rate = (joinedQuantity * 100) / totalQuantity;
				TextView tvProcess = (TextView) view
						.findViewById(R.id.tvEyjbProgress);
				tvProcess.setText(rate + "%");
			}
			// The buy button is hidden once the quantity is all joined, and shown otherwise so a
			// recycled convertView is reset.
			if (joinedQuantity >= totalQuantity) {
				btEyjbBuyNow.setVisibility(Button.GONE);
			} else {
				btEyjbBuyNow.setVisibility(Button.VISIBLE);
			}
			// Same percentage for the bar, with 0 when the total is 0 so there is no division by
			// zero.
			int progress = totalQuantity > 0 ? (joinedQuantity * 100) / totalQuantity : 0;
			barEyjbProcess.setProgress(progress);

			// 设置图片
			String imageUrl = mapSmallImage.get("bigImageUrl");
			// Final so both click listeners below can pass it under "activityId" to the buy and
			// detail screens.
			final String activityId = mapActivityInfo.get("activityId");
			if (!HJBStringUtils.isBlank(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl,
						imageViewProduct);
			}
			// 立即购买 动作
			btEyjbBuyNow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundleP = new Bundle();
					bundleP.putString("activityId", activityId);
					nextActivity(EyjbBuyActivity.class, bundleP);
				}
			});
			// 查看产品详细信息
			imageViewProduct.setOnClickListener(new OnClickListener() {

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOffical:
			mainActivity.setCatalogId("100");
			reloadProductData();
			break;
		case R.id.btnDigital:
			mainActivity.setCatalogId("200");
			reloadProductData();
			break;
		case R.id.btnGirl:
			mainActivity.setCatalogId("300");
			reloadProductData();
			break;
		case R.id.btnMore:
			loadCatalogData();
			break;
		default:
			break;
		}
	}

	private void reloadProductData() {
		// The order matters: the new id is read first, then the list is cleared so the paging
		// cursor restarts from the current time, then the first page is loaded.
		currentCatalog = getNewCatalogId();
		eyjbTransactionAdapter.cleanDataList();
		loadProductData(null, 0);
	}

	/**
	 * 加载分类
	 */
	private void loadCatalogData() {
		// Switches the host's tab host to the tab tagged "Catalog", casting getActivity again
		// rather than using the mainActivity field.
		EyjbMainActivity mainActivity = (EyjbMainActivity) this.getActivity();
		mainActivity.getmTabHost().setCurrentTabByTag("Catalog");
	}
}
