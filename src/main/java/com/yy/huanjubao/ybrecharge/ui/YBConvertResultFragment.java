/*
 * Shows the finished recharge using values the earlier fragments stored on the host activity.
 * These are the account with its shortened nickname, the recharge total and the returned balance.
 * Both back and OK finish the activity. The balance row is shown only when the recharged account
 * is the logged-in user's own number.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.util.HJBStringUtils;

public class YBConvertResultFragment extends BaseFragment {
	private static final String LOG_TOG = "YBConvertResultFragment";
	private YQConvertActivity mActivity;
	private View mView;
	private View btnOk;
	private TextView tvAccount;
	private TextView tvRechargeYB;
	private TextView tvCurrentYB;
	private View rlCurrentYB;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TOG, "onAttach invoked");
		mActivity = (YQConvertActivity) activity;
		View btnBack = mActivity.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_func_yb_convert_result, null);
		btnOk = mView.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		tvAccount = (TextView) mView.findViewById(R.id.tvAccount);
		tvRechargeYB = (TextView) mView.findViewById(R.id.tvRechargeYB);
		tvCurrentYB = (TextView) mView.findViewById(R.id.tvCurrentYB);
		rlCurrentYB = mView.findViewById(R.id.rlCurrentYB);
		
		tvAccount.setText(mActivity.getRechargeYY()
				+ "("
				+ HJBStringUtils.fitLengthDisplay(mActivity.getRechargeYYNick(),
						6) + ")");
		// The total is the string set by the confirm fragment, for example "30.0".
		tvRechargeYB.setText(mActivity.getRechargeTotal());
		tvCurrentYB.setText(mActivity.getCurrentYBBalance());
		
		// getRechargeYY is set by the main fragment before confirming; comparing it with the login
		// user's number decides whether the balance row stays visible.
		if (!mActivity.getRechargeYY().equals(mHuanJuBaoApp.getLoginUser().getYyNo())) {
			rlCurrentYB.setVisibility(View.GONE);
		}
		return mView;
	}


}
