/*
 * Shows the trade hall: a pull-to-refresh list of activities with quantity progress and status,
 * plus a notice bar that cycles through winner entries. init wires the views and starts two
 * background loads. Each load calls a DuobaoTradeApi query off the UI thread and posts its view
 * updates back through UiThreadExecutor, skipping them once the activity is destroyed. The winner
 * load fills layoutNotifyBar with one row per entry and starts a roller thread. Every two seconds
 * that thread sends the handler a hide message for the current row and a show message for the
 * next, advancing the shared index. runFlag and rollThread gate the thread: onPause clears the
 * flag, and onResume restarts rolling once winner entries exist.
 */
package com.yy.huanjubao.eyjb.ui;

import android.app.Activity;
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
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.widget.XListView;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 惠聚宝交易（参加）大厅界面
 */
public class EyjbTransactionActivity extends BaseTradeActivity {

	/**
	 * Rows shown by the list. loadProductData replaces this field with a new list on each load,
	 * while the adapter keeps its own reference until reLoad hands it the new one.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();	
	
	private EyjbTransactionAdapter eyjbTransactionAdapter;
	
	private XListView mListView;
	
	private Button btnEjbCenter;
	
	/** 中奖滚动公告区域 */
	private LinearLayout layoutNotifyBar;
	
	/** 中奖信息存储集合*/
	List<Map<String, String>> miniLuckyList = new ArrayList<Map<String,String>>();	
	
	/** 消息主键，滚动文本中心向左 */
	public final static int MOVE_ROLL_OUT = 0;	
	/** 消息主键，滚动文本中心向右 */
	public final static int MOVE_ROLL_IN = 1;
	/** 向右滚动动画 */
	private Animation anim_in;
	/** 向左滚动动画 */
	private Animation anim_out;
	/** 中奖信息滚动的时间间隔 */
	public static final int WINER_ROLL_STEP_SPEED = 2000;
	/** 滚动开关，为true时循环执行滚动 */
	private boolean runFlag = false;
	/** 当前有效的滚动线程，旧线程发现不是自己时退出 */
	private volatile Thread rollThread;
	/**
	 * Android's no-argument Handler binds to the looper of the thread that creates it, here the
	 * thread constructing the activity, so the roller thread can drive row animation and
	 * visibility through messages; msg.obj must be the LinearLayout row to move.
	 */
	private Handler winerRollTextHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case EyjbTransactionActivity.MOVE_ROLL_OUT:					
					LinearLayout tvTemp = (LinearLayout)msg.obj;
					// The animation is started first, then visibility is switched; the incoming
					// case below mirrors this with VISIBLE.
					tvTemp.startAnimation(anim_out);
					tvTemp.setVisibility(View.GONE);
					
					break;
				case EyjbTransactionActivity.MOVE_ROLL_IN:					
					LinearLayout tvTemp2 = (LinearLayout)msg.obj;
					tvTemp2.startAnimation(anim_in);
					tvTemp2.setVisibility(View.VISIBLE);
					
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Rule link view. Its click listener is set again in every getView call of the adapter, each
	 * time to the same rules screen, so it gets a listener only once the list has drawn a row.
	 */
	private View tvAbout;
	/** 中奖信息的滚动条的移动序号指针 */
	private int index = 0;
	
	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void init() {
		tvAbout = findViewById(R.id.tvAbout);
		layoutNotifyBar = (LinearLayout) this.findViewById(R.id.layoutNotifyBar);
		anim_in = AnimationUtils.loadAnimation(EyjbTransactionActivity.this, R.anim.anim_tv_marquee_in);
		anim_out = AnimationUtils.loadAnimation(EyjbTransactionActivity.this, R.anim.anim_tv_marquee_out);
		
		mListView = (XListView) this.findViewById(R.id.listView);
		// Pull-to-refresh reloads the products; pull-to-load only shows a hint, as
		// OnListViewDragListener below handles both.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new OnListViewDragListener());
				
		// The adapter starts with the empty list; loadProductData later swaps in the fetched one.
		eyjbTransactionAdapter = new EyjbTransactionAdapter(this, dataList);
		mListView.setAdapter(eyjbTransactionAdapter);
		
		btnEjbCenter = (Button) this.findViewById(R.id.btnEjbCenter);
		
		btnEjbCenter.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// bundle is an inherited field, overwritten on each click; the logged-in user's
				// account id is passed to the joined-list screen.
				bundle = new Bundle();
				bundle.putString("accountId", mHuanJuBaoApp.getLoginUser()
						.getAccountId());
				nextActivity(EyjbJoinedListActivity.class, bundle);
			}
		});
		
		// loadProductData's thread dismisses this progress after queuing its list update; the
		// winner load does not touch it.
		showProgress();
		
		// Both loads run on their own threads, so their results can arrive in either order.
		loadProductData();
		loadWinerListData();
	}

	/**
	 *  滚动展示中奖信息加载
	 */
	private void loadWinerListData() {
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the background thread. Only resultCode 0 proceeds; any other code, a
				// blank miniLuckyList string or an empty parsed list leaves the notice bar as it
				// is.
				ResponseResult miniLuckyResult = DuobaoTradeApi
						.queryminiluckylist(tradeActivity);
				if (miniLuckyResult.getResultCode() == 0) {
					String miniLuckyListStr = InterfaceUtils.getResponseResult(
							miniLuckyResult.getJsonData()).get("miniLuckyList");
					if (!HJBStringUtils.isBlank(miniLuckyListStr)) {
						// The field is replaced here, off the UI thread; onResume reads its size
						// to decide whether to restart rolling.
						miniLuckyList = InterfaceUtils
								.getResponseResultToList(miniLuckyListStr);
						if (miniLuckyList.size()>0) {
							UiThreadExecutor.runTask(new Runnable() {	
								@Override
								public void run() {
									if (!isActivityDestroyed()) {
										// Clearing first makes a repeated load rebuild the bar
										// instead of appending to it; index is not reset, so
										// rolling continues from its current position.
										layoutNotifyBar.removeAllViews();
										if (miniLuckyList.size() > 0) {
											layoutNotifyBar.setVisibility(View.VISIBLE);
											for (int i = 0;i<miniLuckyList.size();i++) {
												Map<String, String> miniLuckyData = miniLuckyList.get(i);
												// One row per winner, with the nickname cut to 6 and
												// the product name cut to 10 via
												// changeLengthDisplay.
												View winerRoll = inflater.inflate(R.layout.eyjb_item_winer_roll, null);
												TextView tvWinContent = (TextView) winerRoll.findViewById(R.id.tvWinContent);
												TextView tvNickName = (TextView) winerRoll.findViewById(R.id.tvNickName);
												String yyNickName = HJBStringUtils.changeLengthDisplay(miniLuckyData.get("yyNickName"), 6);
												tvNickName.setText(yyNickName);
												tvWinContent.setText(HJBStringUtils.changeLengthDisplay(miniLuckyData.get("productName"), 10));
												layoutNotifyBar.addView(winerRoll);
												// Only the first row is made visible here; the rest
												// keep the visibility the row layout gives them
												// until the roller shows them.
												if (i==0) {
													winerRoll.setVisibility(View.VISIBLE);
												}
											}
											// startEffect only starts a thread when runFlag is
											// already true, so the flag must be set first.
											runFlag = true;
											startEffect();
										}
									}
								}
							});
				}
			}
			}
			}
		}, this);
	}

	private void loadProductData() {
		CallAPIThread.excuteNewThread(new Runnable() {
			@Override
			public void run() {
				// A new list is built off the UI thread and assigned to the field, so the adapter
				// keeps showing its old list until the posted task calls reLoad.
				dataList = new ArrayList<Map<String,String>>();
				
				// queryactivity gets null as its second argument; the result code is not checked,
				// and the simpleList JSON string is parsed into one map per activity.
				ResponseResult simpleResultForm = DuobaoTradeApi.queryactivity(tradeActivity,null);
				String jsonSimpleListData = InterfaceUtils.getResponseResult(simpleResultForm.getJsonData()).get("simpleList");
				List<Map<String,String>> listMapsimpleData = InterfaceUtils.getResponseResultToList(jsonSimpleListData);
				for (Map<String,String> data : listMapsimpleData) {
					dataList.add(data);
				}
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						if (!isActivityDestroyed()) {
							eyjbTransactionAdapter.reLoad(dataList);
							eyjbTransactionAdapter.notifyDataSetChanged();	
							// Ends the pull-to-refresh header state when this load was started by
							// onRefresh.
							mListView.stopRefresh();
						}
					}
				});
				// Called on the background thread right after the UI task is queued, not after
				// that task runs.
				dismissProgress();
			}
		}, tradeActivity);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected int getLayoutId() {
		return R.layout.a_eyjb_transaction;
	}
	
	/**
	 * Adapter over the activity maps; each map holds nested JSON strings that getView parses for
	 * every row.
	 */
	private class EyjbTransactionAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Activity context;
		private List<Map<String, String>> dataList;
		public EyjbTransactionAdapter(Activity context, List<Map<String, String>> dataList){
			this.context = context;
			this.dataList = dataList;
			this.inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Swaps only the reference; the caller must then call notifyDataSetChanged, as
		 * loadProductData does.
		 */
		public void reLoad(List<Map<String, String>> dataList){						
			this.dataList = dataList;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so no
			// visibility or listener from an earlier row carries over; a hidden buy button or a
			// status-3 win bar applies only to its own row.
			View view = inflater.inflate(R.layout.eyjb_item_product_list, null);
			ImageView imageViewProduct = (ImageView) view.findViewById(R.id.imageViewProduct);
			LinearLayout lineaLayoutLimitBar = (LinearLayout) view.findViewById(R.id.lineaLayoutLimitBar);
			LinearLayout lineaLayoutWinBar = (LinearLayout) view.findViewById(R.id.lineaLayoutWinBar);
			
			TextView tvProductTitle = (TextView) view.findViewById(R.id.tvEyjbProductTitle);
			TextView tvWinNikName = (TextView) view.findViewById(R.id.tvWinNikName);
			TextView tvEyjbProductStatus = (TextView) view.findViewById(R.id.tvEyjbProductStatus);
			TextView tvHitpeoples = (TextView) view.findViewById(R.id.tvHitpeoples);
			Button btEyjbBuyNow = (Button) view.findViewById(R.id.btEyjbBuyNow);
			ProgressBar barEyjbProcess = (ProgressBar) view.findViewById(R.id.barEyjbProcess);
			TextView tvEyjbLimitdesLeft = (TextView) view.findViewById(R.id.tvEyjbLimitdesLeft);
			TextView tvEyjbLimitdesRight = (TextView) view.findViewById(R.id.tvEyjbLimitdesRight);
			
			
			Map<String, String> data = dataList.get(position);
			// activityInfo and productSimpleInfo are JSON strings inside the row map; smallImage
			// sits one more level down, inside productSimpleInfo.
			Map<String, String> mapActivityInfo = InterfaceUtils.getResponseResult(data.get("activityInfo"));
			InterfaceUtils.getResponseResult(data.get("ruleInfo"));
			Map<String, String> mapProductSimpleInfo = InterfaceUtils.getResponseResult(data.get("productSimpleInfo"));
			Map<String, String> mapSmallImage = InterfaceUtils.getResponseResult(mapProductSimpleInfo.get("smallImage"));
			
			// Prefixed with four full-width (U+3000) spaces.
			tvProductTitle.setText("　　　　" + mapProductSimpleInfo.get("productTitle"));
			
			// quantity and joinedQuantity must be integer strings; Integer.parseInt throws on
			// anything else, including null.
			int totalQuantity = Integer.parseInt(mapActivityInfo.get("quantity"));
			int joinedQuantity = Integer.parseInt(mapActivityInfo.get("joinedQuantity"));
			
			
			tvEyjbLimitdesLeft.setText("共需"+totalQuantity);
			// Example: quantity 50 and joinedQuantity 50 give 0 remaining, so the buy button is
			// hidden; 50 and 17 give 33 remaining and the button stays.
			int lessQuantity = totalQuantity - joinedQuantity;
			tvEyjbLimitdesRight.setText("剩余"+lessQuantity);
			if(lessQuantity <= 0){
				//无法参与
				btEyjbBuyNow.setVisibility(View.GONE);
			}
			// Integer percent, truncated: 17 joined of 50 gives 1700 / 50 = 34.
			int progress = joinedQuantity*100/totalQuantity; 
			
			// Shows quantity minus one, for example 49 for a quantity of 50.
			tvHitpeoples.setText(String.valueOf(totalQuantity-1));
			barEyjbProcess.setProgress(progress);
			
			
			tvWinNikName.setText(HJBStringUtils.changeLengthDisplay(
					mapActivityInfo.get("dealAccountNickName"), 8));

			String imageUrl = mapSmallImage.get("bigImageUrl");
			// status drives both the bars and the label style: 3 swaps the limit bar for the win
			// bar, 0 to 2 are green, 3 is red, 4 is gray, and any other value keeps the layout's
			// default style.
			int status = Integer.parseInt(mapActivityInfo.get("status"));
			if(status==3){
				lineaLayoutLimitBar.setVisibility(View.GONE);
				lineaLayoutWinBar.setVisibility(View.VISIBLE);
			}
			tvEyjbProductStatus.setText(""+DuobaoTradeApi.getStatusDis(status));
			
			switch (status) {
			case 0:
				tvEyjbProductStatus
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.s_text_back_green));
				tvEyjbProductStatus.setTextColor(getResources().getColor(
						R.color.hjb_green));

				break;
			case 1:
				tvEyjbProductStatus
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.s_text_back_green));
				tvEyjbProductStatus.setTextColor(getResources().getColor(
						R.color.hjb_green));

				break;
			case 2:
				tvEyjbProductStatus
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.s_text_back_green));
				tvEyjbProductStatus.setTextColor(getResources().getColor(
						R.color.hjb_green));

				break;
			case 3:
				tvEyjbProductStatus
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.s_text_back_red));
				tvEyjbProductStatus.setTextColor(getResources().getColor(
						R.color.hjb_red));

				break;
			case 4:
				tvEyjbProductStatus
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.s_text_back_gray));
				tvEyjbProductStatus.setTextColor(getResources().getColor(
						R.color.hjb_editText_background));

				break;
			default:
				break;
			}
			
			// Final so the click listeners below can capture it; both the buy button and the
			// product image pass it on as activityId.
			final String activityId = mapActivityInfo.get("activityId");
			
			// The URL comes from bigImageUrl inside smallImage; a blank URL skips loading and
			// leaves the image view as the layout defines it.
			if(!HJBStringUtils.isBlank(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl, imageViewProduct);
			}
			
			// 立即购买
			btEyjbBuyNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundleP = new Bundle();
					bundleP.putString("activityId", activityId);
					nextActivity(EyjbBuyActivity.class, bundleP);
				}
			});
			
			// 商品购买规则页面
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
	 * 拉动刷新列表数据监听内部类
	 */
	class OnListViewDragListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Reruns the whole product load, which replaces the list and stops the refresh header.
			loadProductData();
		}

		@Override
		public void onLoadMore() {
			// There is no paging: load-more stops at once and replaces the footer hint with a
			// fixed message.
			mListView.stopLoadMore();
			mListView.getmFooterView().getmHintView().setText("更多聚宝商品，敬请期待");
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////中奖信息滚动条启动控制
	/**
	 * 中奖公告滚动条停止控制方法
	 */
	private void stopEffect() {
		// The roller thread is not interrupted; it reads the flag after its current sleep and
		// exits without moving a row.
		runFlag = false;
	}
	
	/**
	 * 中奖公告滚动条启动控制方法
	 */
	private void startEffect() {
		// Guard only; the flag is set by the caller. Each call while the flag is already true
		// starts a new roller thread, and any older one ends at its next check.
		if (runFlag) {
			runFlag = true;
			rollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Both this condition and the check after the sleep require the flag and that
					// this thread is still rollThread; the second check is needed because either
					// can change during the sleep.
					while (runFlag && rollThread == Thread.currentThread()) {
						try {
							// WINER_ROLL_STEP_SPEED is in milliseconds, so one row moves every two
							// seconds.
							Thread.sleep(WINER_ROLL_STEP_SPEED);
							if (runFlag && rollThread == Thread.currentThread()) {
								//将当前这条中奖文字移出并设置为GONE
								LinearLayout tvTemp = (LinearLayout) layoutNotifyBar.getChildAt(index);	
								// The rows are read from this background thread, but their
								// animation and visibility change only inside the handler.
								winerRollTextHandler.obtainMessage(MOVE_ROLL_OUT, tvTemp).sendToTarget();
								// When index is at or past childCount, the step is skipped and
								// index stays as it is.
								if (index >= layoutNotifyBar.getChildCount()) {
									continue;
								} else {
									//移到下一个滚动条，到末尾时回到第一个
									index++;
									// Wraps around: with 3 rows and index 2, index becomes 3,
									// equals the count and resets to 0, so row 2 goes out and row
									// 0 comes in.
									if (index == layoutNotifyBar.getChildCount()) {
										index = 0;
									}
									LinearLayout tvTemp1 = (LinearLayout) layoutNotifyBar.getChildAt(index);
									winerRollTextHandler.obtainMessage(MOVE_ROLL_IN, tvTemp1).sendToTarget();
								}
							}

						} catch (InterruptedException e) {
							// An interrupt clears the shared flag, which ends rolling for every
							// roller thread, not just this one.
							runFlag = false;
						}	
					}
				}
			});
			rollThread.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops rolling while the screen is hidden; onResume starts a new thread.
		stopEffect();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list stays empty until the winner load fills it, so nothing starts here before then;
		// that load's UI task starts rolling itself.
		if (miniLuckyList.size() == 0) {
			return;
		} else {
			// Any thread that survived onPause is replaced, since the new one becomes rollThread.
			runFlag = true;
			startEffect();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the rolling position and flag under the keys currIndex and runFlag.
		outState.putInt("currIndex", index);
		outState.putBoolean("runFlag", runFlag);
	}
}
