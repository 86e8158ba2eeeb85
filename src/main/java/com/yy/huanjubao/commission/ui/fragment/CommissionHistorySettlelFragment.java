/*
 * Shows the logged-in user's commission withdrawal record for the current month in a
 * pull-to-refresh scroll view. onCreateView builds the view once, init binds the text views and
 * computes month, and InitTask then queries that month and shows either the data panel or the
 * empty panel. Each pull-down reruns InitTask with the month fixed in init.
 */
package com.yy.huanjubao.commission.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.CommissionSettleInfo;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.refleshhsv.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.refleshhsv.PullToRefreshScrollView;
import com.yy.huanjubao.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class CommissionHistorySettlelFragment extends BaseFragment {
	private View mView;
	private View vData;
	private View vEmpty;
	private TextView tvMonth;
	private TextView tvStatus;
	private TextView tvName;
	private TextView tvBankName;
	private TextView tvCardNo;
	private TextView tvTime;
	private TextView tvAmount;
	private String month;
	private boolean isInited = false;
	private PullToRefreshScrollView mPullRefreshScrollView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view keeps its fields and month from the first creation and starts
		// no new query; it is first removed from its previous parent, since a View can have only
		// one.
		if (mView != null) {
			if (mView.getParent() != null && mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			return mView;
		}
		mView = inflater.inflate(R.layout.f_commission_history_settle, null);
		init();
		// The task starts after init because onPostExecute writes to the views and month that init
		// sets up.
		new InitTask().execute();
		return mView;
	}

	private void init() {
		mPullRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.prsv);
		vData = mView.findViewById(R.id.vData);
		vEmpty = mView.findViewById(R.id.vEmpty);
		tvMonth = (TextView) mView.findViewById(R.id.tvMonth);
		tvStatus = (TextView) mView.findViewById(R.id.tvStatus);
		tvName = (TextView) mView.findViewById(R.id.tvName);
		tvBankName = (TextView) mView.findViewById(R.id.tvBankName);
		tvCardNo = (TextView) mView.findViewById(R.id.tvCardNo);
		tvTime = (TextView) mView.findViewById(R.id.tvTime);
		tvAmount = (TextView) mView.findViewById(R.id.tvAmount);
		
		Calendar c = Calendar.getInstance();  
        c.setTime(new Date());  
        c.add(Calendar.MONTH, 0);  
        // month is four year digits followed by two month digits, computed once, so a fragment
        // kept open into the next month keeps querying the month it was created in.
        month = TimeUtil.format(c.getTime(), "yyyyMM");
        tvMonth.setText(month);
        
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new InitTask().execute();
			}
		});
	}
	
	class InitTask extends
			AsyncTask<Void, Void, CommissionSettleInfo> {

		@Override
		protected void onPreExecute() {
			// Only the first query blocks with the progress dialog; refreshes show just the scroll
			// view's own indicator.
			if (!isInited) {
				showProgress("正在查询佣金提现信息..");
			}
		}

		@Override
		protected CommissionSettleInfo doInBackground(Void... params) {
			String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
			ResponseResult responseResult = CommissionApi.querySettle(mActivity,
					yyuid, month);
			CommissionSettleInfo info = CommissionSettleInfo
					.from(responseResult);
			return info;
		}

		@Override
		protected void onPostExecute(CommissionSettleInfo result) {
			try {
				isInited = true;
				if (result.isSuccess()) {
					// A successful response may still carry no record; that case and a failed
					// response both show the empty panel, with no error message.
					if(result.hasData){
						tvMonth.setText(month);
						tvStatus.setText(result.status);
						tvName.setText(result.accountName);
						tvBankName.setText(result.bankCN);
						tvCardNo.setText(result.bankAccount);
						tvTime.setText(result.createDate);
						tvAmount.setText(result.withdrawPoint+"元");
						// The status text takes one color when isSetteled is true and another
						// otherwise.
						if(result.isSetteled()){
							tvStatus.setTextColor(mActivity.getResources().getColor(R.color.C_F85645));
						}else{
							tvStatus.setTextColor(mActivity.getResources().getColor(R.color.C_66B34E));
						}
						vData.setVisibility(View.VISIBLE);
						vEmpty.setVisibility(View.GONE);
					}else{
						vData.setVisibility(View.GONE);
						vEmpty.setVisibility(View.VISIBLE);
					}
				} else {
					vData.setVisibility(View.GONE);
					vEmpty.setVisibility(View.VISIBLE);
				}
			} finally {
				// Run in finally so the refresh animation and progress dialog end even if filling
				// the views throws.
				mPullRefreshScrollView.onRefreshComplete();
				dismissProgress();
			}
		}
	}
}
