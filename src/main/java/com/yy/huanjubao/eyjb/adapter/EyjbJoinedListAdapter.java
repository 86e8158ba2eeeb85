/*
 * Shows the records a user has joined as list rows, and drives the row actions. Each ViewHolder
 * caches its child views once. On each bind it shows the panel for the record's status and enrolls
 * itself in a shared refresh set when the record's ruleType is 1. The owning activity is expected
 * to poll refreshViewHolder, which redraws the time-based rows and reports when the list should be
 * reloaded. Clicking the number row starts QueryTask, which fetches orders and shows them in a
 * dialog. Confirming receipt runs UpdateDeliver, which asks the activity to refresh on success.
 */
package com.yy.huanjubao.eyjb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.widget.ZAlertDialog;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.CommonListResponse;
import com.yy.huanjubao.eyjb.model.DeliverStatus;
import com.yy.huanjubao.eyjb.model.EyjbRecordItem;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows all use one layout; the viewType passed to getLayoutId is ignored.
 */
public class EyjbJoinedListAdapter extends ListAdapter<EyjbRecordItem, EyjbJoinedListAdapter.ViewHolder> {

	private static final int INIT_STATUS = 0;
	
	/**
	 * Status codes compared with item.getStatus() in setData; a status matching none of these
	 * changes no status-specific view.
	 */
	private static final int RUNNING_STATUS = 1;
	private static final int WAITING_SATUS = 2;
	private static final int DONE_STATUS = 3;
	private static final int CLOSE_STATUS = 4;
	
	/**
	 * The constructor casts the context, so it must be an EyjbJoinedListActivity or construction
	 * throws ClassCastException.
	 */
	private EyjbJoinedListActivity mActivity;
	private String accountId = null;
	
	public EyjbJoinedListAdapter(Context context, String accountId, List<EyjbRecordItem> viewDataList) {
		super(viewDataList, context);
		mActivity = (EyjbJoinedListActivity) context;
		this.accountId = accountId;
	}

	@Override
	protected int getLayoutId(int viewType) {
		return R.layout.eyjb_joined_list_item;
	}
	
	/**
	 * Returns, in seconds, the start time of the last item, or the current time when the list is
	 * empty; e.g. a last item started at 1700 gives 1700 regardless of the clock.
	 */
	public long getTimestamp(){
		return getItemCount() == 0 ? System.currentTimeMillis() / 1000 : getItem(getItemCount() - 1).getStartTime();
	}

	@Override
	protected ViewHolder createViewHandler(View view, Context context) {
		return new ViewHolder(view, mActivity, accountId);
	}
	
	/**
	 * Holders whose current item has ruleType 1; setData adds or removes the holder on every bind,
	 * so a recycled holder follows its latest item.
	 */
	private Set<ViewHolder> refreshHolder = new HashSet<ViewHolder>();

	private void addRefreshHolder(ViewHolder viewHolder){
	    refreshHolder.add(viewHolder);
	}
	private void removeRefreshHolder(ViewHolder viewHolder){
        refreshHolder.remove(viewHolder);
    }
	/**
	 * Must be called repeatedly by the owner. Remaining seconds decide the redraw rate: above a
	 * day, an hour or a minute, a holder redraws only within 5 seconds after each whole unit. For
	 * example, 86403 % 86400 = 3 redraws, while 90061 % 86400 = 3661 does not. Between -5 and 60
	 * seconds nothing redraws. From -6 to -240 every call redraws. Below -240 the holder is
	 * dropped and true is returned so the caller can reload.
	 */
	public boolean refreshViewHolder(){
	    boolean needReload = false;
	    Iterator<ViewHolder> tem = refreshHolder.iterator();
	    while(tem.hasNext()){
	        ViewHolder vh = tem.next();
    	    long time = vh.data.getCloseTime() - System.currentTimeMillis() / 1000;
    	    if(time > 3600*24){
    	        if(time % (3600*24) < 5){
    	            vh.updateProgress();
    	        }
    	    }else if(time > 3600){
    	        if(time % 3600 < 5){
                    vh.updateProgress();
                }
        	}else if(time > 60){
        	    if(time % 60 < 5){
                    vh.updateProgress();
                }
    		} else if(time < -60*4){
    	        needReload = true;
    	        // Removal goes through the iterator so the loop over the set keeps working while
    	        // entries are removed.
    	        tem.remove();
    	    } else if (time < -5) {
    			vh.updateProgress();
            }
	    }
	    return needReload;
	}
	
	/**
	 * Binds one record; child views are looked up once in the constructor and reused on every
	 * bind.
	 */
	public class ViewHolder extends ListAdapter.ViewHolder<EyjbRecordItem> implements View.OnClickListener {

		/**
		 * Compared with the record's dealAccountId in viewOfDone to decide whether this user is
		 * the winner.
		 */
		private String accountId = null;
		private EyjbRecordItem data;
		
		//general
		private ImageView ivProduct;
		private TextView tvProductTitle;
		private TextView tvActivityStatus;	// 进行中、 等待开奖、已开奖、超时退款
		private TextView tvJointCount;
		private TextView tvOpenTime;
		private TextView tvShowNumber;
		
		//活动进行中
		private LinearLayout laProgress;
		private TextView tvTotal;
		private TextView tvAvail;
		
		//等待开奖
		private TextView tvOpenTips;
		private ProgressBar progressBar;
		
		//已开奖
		private LinearLayout laLucker;
		private TextView tvLucker;
		private TextView tvLuckerDetail;
		private TextView tvBuyCount;
		private TextView tvBuyCountUnit;
		private TextView tvDealNumber;
		private TextView tvDealTime;
		private TextView tvConfirmGot;
		
		//超时退款
		private TextView tvActivityCloseTips;
		
		private EyjbJoinedListActivity activity;

		public ViewHolder(View view, EyjbJoinedListActivity activity, String accountId) {
			super(view, activity);
			
			//general
			ivProduct = (ImageView) view.findViewById(R.id.ivProduct);
			tvProductTitle = (TextView) view.findViewById(R.id.tvProductTitle);
			tvActivityStatus = (TextView) view.findViewById(R.id.tvActivityStatus);
			tvJointCount = (TextView) view.findViewById(R.id.tvJointCount);
			tvOpenTime = (TextView) view.findViewById(R.id.tvOpenTime);
			tvShowNumber = (TextView) view.findViewById(R.id.tvShowNumber);
			
			//活动进行中
			laProgress = (LinearLayout) view.findViewById(R.id.laProgress);
			tvTotal = (TextView) view.findViewById(R.id.tvTotal);
			tvAvail = (TextView) view.findViewById(R.id.tvAvail);
			
			//等待开奖
			tvOpenTips = (TextView) view.findViewById(R.id.tvOpenTips);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			//已开奖
			laLucker = (LinearLayout) view.findViewById(R.id.laLucker);
			tvLucker = (TextView) view.findViewById(R.id.tvLucker);
			tvLuckerDetail = (TextView) view.findViewById(R.id.tvLuckerDetail);
			tvBuyCount = (TextView) view.findViewById(R.id.tvBuyCount);
			tvBuyCountUnit = (TextView) view.findViewById(R.id.tvBuyCountUnit);
			tvDealNumber = (TextView) view.findViewById(R.id.tvDealNumber);
			tvDealTime = (TextView) view.findViewById(R.id.tvDealTime);
			tvConfirmGot = (TextView) view.findViewById(R.id.tvConfirmGot);

			//超时退款
			tvActivityCloseTips = (TextView) view.findViewById(R.id.tvActivityCloseTips);
			
			this.activity = activity;
			this.accountId = accountId;
			// Clicks on the whole row go to onClick, which then opens the order detail.
			view.setOnClickListener(this);
		}
		
		//reset view to default
		public void resetAll(){
			tvOpenTime.setVisibility(View.GONE);
			tvOpenTime.setVisibility(View.GONE);
			laProgress.setVisibility(View.GONE);
			tvTotal.setVisibility(View.GONE);
			tvAvail.setVisibility(View.GONE);
			tvOpenTips.setVisibility(View.GONE);
			laLucker.setVisibility(View.GONE);
			tvLuckerDetail.setVisibility(View.GONE);
			tvBuyCount.setVisibility(View.GONE);
			tvBuyCountUnit.setVisibility(View.GONE);
			tvConfirmGot.setVisibility(View.GONE);
			tvActivityCloseTips.setVisibility(View.GONE);
		}
		
		/**
		 * The record is stored first because updateProgress, onClick and the button listeners read
		 * this.data later.
		 */
		public void setData(EyjbRecordItem item) {
			this.data = item;
			//ruleType 为 1 时需要定时刷新进度条
			if(item.getRuleType() == 1){
			    EyjbJoinedListAdapter.this.addRefreshHolder(this);
			}else{
			    EyjbJoinedListAdapter.this.removeRefreshHolder(this);
			}
			ImageLoader.getInstance().displayImage(getProductSmallUrl(item), ivProduct);
			String productTitle = HJBStringUtils.fitLengthDisplay(item
					.getProductTitle(), 20);
			tvProductTitle.setText(productTitle);
			
			// The joined count adds both quantities, e.g. 3 kept plus 2 refunded shows "本期参与：5次".
			tvJointCount.setText("本期参与："+(data.getMyQuantity()+data.getMyRefundQuantity())+"次");
			tvShowNumber.setOnClickListener(this);

			int activityStatus = item.getStatus();
			switch (activityStatus) {
			case RUNNING_STATUS:
				viewOfRunning();
				break;
			case WAITING_SATUS:
				viewOfWating();
				break;
			case DONE_STATUS:
				viewOfDone();
				break;
			case CLOSE_STATUS:
				viewOfClosed();
				break;
			}
		}
		
		/**
		 * Yields an empty string when either the image object or its URL is null, so the image
		 * loader never receives null.
		 */
		private String getProductSmallUrl(EyjbRecordItem item){
			return item.getSmallImage() != null && item.getSmallImage().getSmallImageUrl() != null ? item.getSmallImage().getSmallImageUrl():"";
		}

		@Override
		public void onClick(View view) {
			// For ruleType 1 the second parameter is null, which makes the dialog omit the total;
			// otherwise the record's quantity becomes the total shown.
			if(view == tvShowNumber){
				if(data.getRuleType() == 1){
					new QueryTask(activity).execute(new String[] {
							String.valueOf(data.getActivityId()), null });
				}else{
					new QueryTask(activity).execute(new String[] {
							String.valueOf(data.getActivityId()), String.valueOf(data.getQuantity()) });
				}
			}else if(view == itemView){
				onItemClick();
			}
		}
		
		/**
		 * Every extra is sent as a String, including the activity id and the summed joined count.
		 */
		public void onItemClick(){
			Intent i = new Intent(mActivity, EyjbOrderDetailActivity.class);
			i.putExtra("accountId", accountId);
			i.putExtra("activityId", String.valueOf(data.getActivityId()));
			i.putExtra("productName", data.getProductTitle());
			i.putExtra("invokedTimes", "" + (data.getMyQuantity()+data.getMyRefundQuantity()));
			String smallImageUrl = data.getSmallImage() != null ? data.getSmallImage().getSmallImageUrl() : "";
			i.putExtra("productImageUrl", smallImageUrl != null ? smallImageUrl : "");
			mActivity.startActivity(i);
		}
		
		/**
		 * Remaining slots are quantity minus applyQuantity, e.g. 100 - 37 gives "63".
		 */
		private String getAvailQuantity(EyjbRecordItem item){
			int avail = item.getQuantity() - item.getApplyQuantity();
			return String.valueOf(avail);
		}
		
		/**
		 * Keeps only the largest whole unit, truncating: 90000 gives "1天", 7200 gives "2小时", 61
		 * gives "1分钟", exactly 60 gives "60秒", and a negative value gives "0秒".
		 */
		private String formatTime(long time) {
			if (time >= 24 * 3600) {//xx天
				return time / (24 * 3600) + "天";
			} else if (time >= 3600) {//xx小时
				return time / 3600 + "小时";
			} else if (time > 60) {// xx分
				return time / (60) + "分钟";
			} else {// xx秒
				time = time < 0 ? 0 : time;
				return time + "秒";
			}

		}
		
		/**
		 * Used only for ruleType 1. The bar shows the elapsed share of the start-to-close window,
		 * clamped to 0–100; e.g. start 1000, close 2000 and now 1250 give 25. The texts are
		 * updated even when closeTime is not positive, but the bar is not.
		 */
		private void updateProgress(){
			if(data.getRuleType() == 1){
				tvTotal.setText("已参与"+data.getJoinedQuantity()+"次");
				tvAvail.setText("剩余"+formatTime(data.getCloseTime() - System.currentTimeMillis() / 1000));
				if(data.getCloseTime() > 0){
    				progressBar.setMax(100);
    				long curTime = System.currentTimeMillis() / 1000;
    				int cur = (int) ((curTime - data.getStartTime()) * 100/ (data.getCloseTime() - data.getStartTime()));
    				cur = Math.max(cur, 0);
    				cur = Math.min(cur, 100);
    				progressBar.setProgress(cur);
				}
			}
		}
		
		/**
		 * Two progress modes: ruleType 1 is driven by time through updateProgress; other records
		 * are driven by quantity, with max set to quantity and progress to applyQuantity.
		 */
		private void viewOfRunning(){
			tvOpenTime.setVisibility(View.GONE);
			laProgress.setVisibility(View.VISIBLE);
			tvTotal.setVisibility(View.VISIBLE);
			tvAvail.setVisibility(View.VISIBLE);
			tvOpenTips.setVisibility(View.GONE);
			laLucker.setVisibility(View.GONE);
			tvActivityCloseTips.setVisibility(View.GONE);
			tvActivityStatus.setText("正在聚宝");
			tvActivityStatus.setTextColor(Color.rgb(0, 255, 0));
			if(data.getRuleType() == 1){
				updateProgress();
			}else{
				String avail = getAvailQuantity(data);
				tvTotal.setText("共需"+data.getQuantity());
				tvAvail.setText("剩余"+avail);
				progressBar.setMax(data.getQuantity());
				progressBar.setProgress(data.getApplyQuantity());
			}
		}
		
		/**
		 * A waiting record of ruleType 1 shows a full bar, 100 of 100; other records keep the
		 * quantity-based bar.
		 */
		private void viewOfWating(){
			tvOpenTime.setVisibility(View.VISIBLE);
			tvTotal.setVisibility(View.GONE);
			tvAvail.setVisibility(View.GONE);
			tvOpenTips.setVisibility(View.VISIBLE);
			laLucker.setVisibility(View.GONE);
			tvActivityCloseTips.setVisibility(View.GONE);
			laProgress.setVisibility(View.VISIBLE);
			tvActivityStatus.setText("即将揭晓");
			tvActivityStatus.setTextColor(Color.rgb(255, 128, 00));
			if(data.getRuleType() == 1){
				progressBar.setMax(100);
				progressBar.setProgress(100);
			}else{
				progressBar.setMax(data.getQuantity());
				progressBar.setProgress(data.getApplyQuantity());
			}
		}
		
		/**
		 * Winner check compares the adapter's accountId with the deal account id turned into text.
		 * The winner gets a delivery button whose text and action follow the delivery status.
		 * Anyone else sees the winner's nickname and deal quantity.
		 */
		private void viewOfDone(){
			tvOpenTime.setVisibility(View.GONE);
			laProgress.setVisibility(View.GONE);
			laLucker.setVisibility(View.VISIBLE);
			tvActivityCloseTips.setVisibility(View.GONE);
			
			String dealAccountId = ""+data.getDealAccountId();
			// Built by string concatenation, so this value is never null; the blank check below
			// only matters for an empty text.
			String deliverStatus = ""+data.getDeliver_status();
			String activityId = String.valueOf(data.getActivityId());
			String productTitle = data.getProductTitle();
			boolean isYb = HJBStringUtils.isYbProduct(productTitle);
			Log.i("viewOfDone",data.toString());
			if(accountId.equals(dealAccountId)){
				tvLuckerDetail.setVisibility(View.GONE);
				tvBuyCount.setVisibility(View.GONE);
				tvBuyCountUnit.setVisibility(View.GONE);
				
				tvConfirmGot.setVisibility(View.VISIBLE);
				tvLucker.setText("恭喜你成功聚宝！");
				tvActivityStatus.setText("聚宝成功");
				tvActivityStatus.setTextColor(Color.rgb(255, 0, 0));
				if(deliverStatus != null && !deliverStatus.trim().equals("")){
					// getObjectByCode may return null, in which case the button keeps its previous
					// text and listener.
					DeliverStatus d = DeliverStatus.getObjectByCode(Integer.parseInt(deliverStatus));
					if(d != null){
						switch(d){
						// In a switch over an enum these labels name DeliverStatus constants, not
						// the adapter's int status constants.
						case INIT_STATUS:
							// For the yb product the button is cleared, so a recycled holder keeps
							// no earlier text or listener.
							if(!isYb){//非元宝商品，需要绑定送货地址
								tvConfirmGot.setText("请确认收货地址");
								tvConfirmGot.setClickable(true);
								tvConfirmGot.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(activity, EyjbOrderDetailActivity.class);
										i.putExtra("accountId", accountId);
										i.putExtra("activityId", String.valueOf(data.getActivityId()));
										i.putExtra("productName", data.getProductTitle());
										i.putExtra("invokedTimes", "" + (data.getMyQuantity()+data.getMyRefundQuantity()));
										String smallImageUrl = getProductSmallUrl(data);
										i.putExtra("productImageUrl", smallImageUrl);
										activity.startActivity(i);
									}
								});
							}else{
								tvConfirmGot.setText("");
								tvConfirmGot.setOnClickListener(null);
								tvConfirmGot.setClickable(false);
							}
							break;
						// These four delivery states all show the same "发货中" text and a button
						// that cannot be clicked.
						case BIND_ADDRESS:
							tvConfirmGot.setText("发货中");
							tvConfirmGot.setClickable(false);
							break;
						case DELIVERING://发货中
							tvConfirmGot.setText("发货中");
							tvConfirmGot.setClickable(false);;
							break;
						case DELIVER_SUCC:
							tvConfirmGot.setText("发货中");
							tvConfirmGot.setClickable(false);;
							break;
						case DELIVER_FAIL:
							tvConfirmGot.setText("发货中");
							tvConfirmGot.setClickable(false);;
							break;
						// The button opens a confirmation dialog. The buttons are passed as
						// (cancel, confirm), so index 1 is the confirm button and starts
						// UpdateDeliver with the status code "4".
						case NOTIFY_USER:
							tvConfirmGot.setText("确认收货");//确认收货
							tvConfirmGot.setClickable(true);
							tvConfirmGot.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Resources resources = mActivity.getResources();
									String title = resources.getString(R.string.dialog_goods_got_title);
									String content = resources.getString(R.string.dialog_goods_got_content);
									String confirmBtn = resources.getString(R.string.dialog_commit);
									String cancelBtn = resources.getString(R.string.dialog_cancel);
									ZAlertDialog.Builder builder = new ZAlertDialog.Builder(mActivity);
									ZAlertDialog dialog = builder
											.setTitle(title)
											.setMessage(content)
											.setButtons(cancelBtn, confirmBtn)
									        .setListener(new DialogInterface.OnClickListener() {
									          public void onClick(
									              DialogInterface dialogInterface, int i) {
									            if (i == 1) {//确认收货
									            	// The progress is dismissed in
									            	// UpdateDeliver.onPostExecute once a response
									            	// arrives.
									            	mActivity.showProgress("正在提交..");
									            	String[] params = new String[]{String.valueOf(data.getActivityId()),"4"};
									            	new EyjbJoinedListAdapter.UpdateDeliver(mActivity).execute(params);
									            }
									          	// Runs for either button, so the dialog always
									          	// closes after a choice.
									          	dialogInterface.dismiss();
									          }
									        }).build();
									dialog.show();
								}
							});
							break;
						case USER_CONFIRM:
							tvConfirmGot.setText("已收货");
							tvConfirmGot.setClickable(false);;
							break;
						}
					}
				}
				
			}else{
				// Not the winner: show who won and how many times they joined, and keep the button
				// invisible while it still takes up its space.
				tvLuckerDetail.setVisibility(View.VISIBLE);
				tvBuyCount.setVisibility(View.VISIBLE);
				tvBuyCountUnit.setVisibility(View.VISIBLE);
				tvConfirmGot.setVisibility(View.INVISIBLE);
				String dealAccountNickname = data.getDealAccountNickname();
				String dealQuantity = "" + data.getDealQuantity();
				tvLucker.setText(dealAccountNickname);
				tvBuyCount.setText(dealQuantity);
				tvActivityStatus.setText("未获得");
				tvActivityStatus.setTextColor(Color.rgb(0, 0, 0));
			}
			String dealNumber = String.valueOf(data.getDealNumber());
			tvDealNumber.setText(dealNumber);
			// dealTime is multiplied by 1000 to turn seconds into milliseconds for TimeUtil.
			String dealTime = TimeUtil.getTimestampString(data.getDealTime()*1000);
			tvDealTime.setText(dealTime);
		}

		private void viewOfClosed(){
			tvOpenTime.setVisibility(View.GONE);
			laProgress.setVisibility(View.GONE);
			laLucker.setVisibility(View.GONE);
			tvActivityCloseTips.setVisibility(View.VISIBLE);
			tvActivityStatus.setText("超时退款");
			tvActivityStatus.setTextColor(Color.rgb(0, 0, 0));
			
			// Sets the same summed joined count as setData.
			tvJointCount.setText("本期参与："+(data.getMyQuantity()+data.getMyRefundQuantity())+"次");
			tvActivityCloseTips.setText("因参与人数不足，超过期限无法开奖。\n已退款至您欢聚宝账号余额，请参与其他聚宝活动。");
		}

		/**
		 * Binding entry point used by the base adapter; it simply delegates to setData.
		 */
		@Override
		public void showData(EyjbRecordItem data) {
			setData(data);
		}

	}

	/**
	 * Static, and holding the activity only weakly, so a running request keeps no reference to the
	 * adapter and does not keep the activity alive. The expected params are the activity id and a
	 * delivery status code.
	 */
	public static class UpdateDeliver extends AsyncTask<String, Void, ResponseResult> {
		String myActivityId = null;
		WeakReference<EyjbJoinedListActivity> contextRef ;
		public UpdateDeliver(EyjbJoinedListActivity context) {
			this.contextRef = new WeakReference<EyjbJoinedListActivity>(context);
		}
		@Override
		protected ResponseResult doInBackground(String... params) {
			myActivityId = params[0];
			Activity context = contextRef.get();
			// If the activity is already gone, no request is made and null is returned.
			if(context!=null){
				return DuobaoTradeApi.updateDelierApi(context, myActivityId, null, params[1]);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ResponseResult res) {
			EyjbJoinedListActivity context = contextRef.get();
			// On a null result nothing happens, including no dismissal of the progress.
			if(context!=null && res!=null){
				context.dismissProgress();
				Log.i("EyjbJoinedListAdapter", res.toString());
				// Success needs both result code 0 and non-null JSON data; then the activity
				// reloads its list.
				if(res.getResultCode() == 0 && res.getJsonData() != null){
					context.refresh();
				}else{
					Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Params are the activity id and the total quantity to show, which may be null. The result
	 * carries the code and message, and on success the parsed order list.
	 */
	public static class QueryTask extends AsyncTask<String, String, CommonListResponse> {

		String totalQuantity;
		private WeakReference<Context> contextRef ;
		public QueryTask(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		protected CommonListResponse doInBackground(String... params) {
			CommonListResponse info = null;
			ResponseResult responseResult = new ResponseResult();
			
			// Saved for onPostExecute, which runs later on the UI thread.
			totalQuantity = params[1];
			Context context = contextRef.get();
			if(context == null)
				return info;
			
			// The stored context is cast to Activity, so QueryTask must be built with an Activity.
			responseResult = DuobaoTradeApi.queryYyjbOrderApi((Activity)context, params[0]);
			Log.i("queryYyjbOrderApi",responseResult.toString());
			info = new CommonListResponse();
			info.code = responseResult.getResultCode();
			info.msg = responseResult.getMsg();
			String orderInfoList = null;
			// The list is filled only on code 0; onPostExecute reads result.list only in that same
			// case.
			if(responseResult.getResultCode() == 0){
				orderInfoList = InterfaceUtils.getResponseResult(responseResult.getJsonData()).get("orderInfoList");
				info.list = InterfaceUtils.getResponseResultToList(orderInfoList);
				info.data = orderInfoList;
			}
			
			return info;
		}

		/**
		 * Flattens orders into tagged strings for EyjbNumberAdapter. Each order gives a "time…"
		 * entry, one "no…" entry per number and a closing "line" separator; the last separator is
		 * removed. Orders with status "0" or with no numberList are skipped. For example
		 * "[101,102]" gives "no101" and "no102" and adds 2 to the count. The result is {count,
		 * list}.
		 */
		private Object[] getShowList(List<Map<String, String>> orderList) {
			List<String> list = new ArrayList<String>();
			int count = 0;
			for (Map<String, String> itemMap : orderList) {
				String numberListStr = itemMap.get("numberList");
				String orderStatus = itemMap.get("orderStatus");
				if ("0".equals(orderStatus)||numberListStr == null) {
					continue;
				}
				String[] numbers = numberListStr.replaceAll("\\[", "")
						.replaceAll("\\]", "").split(",");
				if (numbers.length > 0) {
					String orderTime = itemMap.get("orderTime");
					// orderTime must parse as a long; it is passed to TimeUtil without scaling.
					list.add("time" + TimeUtil.getTimestampString(Long.parseLong(orderTime)));
				}
				for (int i = 0; i < numbers.length; i++) {
					list.add("no" + numbers[i]);
					++count;
				}
				list.add("line");
			}
			if (list.size() > 0) {
				list.remove(list.size() - 1);
			}
			Object[] ret = new Object[] { count, list };
			return ret;
		}

		protected void onPostExecute(CommonListResponse result) {
			// A null result means the context was gone when doInBackground ran.
			if (result == null)
				return;
			Context context = contextRef.get();
			if(context == null){
				return;
			}
			if (result.code == 0) {
				// An empty successful list shows a centred toast instead of a dialog.
				if (result.list.size() == 0) {
					Toast toast = Toast.makeText(context, "没有任何记录呢~",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Object[] temp = getShowList(result.list);
					List<String> showList = (List<String>) temp[1];
					int numberCount = (Integer) temp[0];
					showAlertDialog(showList, totalQuantity, numberCount);
				}
			} else {
				Toast toast = Toast.makeText(context,
						"数据加载失败:" + result.msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		/**
		 * Detail text depends on whether a total was passed; e.g. total "50" and 3 numbers give
		 * "共50个宝号，本期参与3次", and without a total it is "本期参与3次".
		 */
		private void showAlertDialog(List<String> showList,
				String totalQuantity, int numberCount) {
			Context context = contextRef.get();
			if(context == null){
				return;
			}
			EyjbNumberAdapter adapter = new EyjbNumberAdapter(showList);
			String detail;
			
			if(totalQuantity != null){
				detail = "共" + totalQuantity + "个宝号，本期参与"+ numberCount+ "次";
			}else{
				detail = "本期参与"+ numberCount+ "次";
			}
			
			ZAlertDialog dialog = new ZAlertDialog.Builder(context)
					.setAdapter(adapter)
					.setDetail(detail)
					.setTitle("我的所有宝号")
					.setListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Both buttons only dismiss the dialog.
							dialogInterface.dismiss();
						}
					}).setButtons("取消", "确定").build();
			dialog.show();
		}
	}
}
