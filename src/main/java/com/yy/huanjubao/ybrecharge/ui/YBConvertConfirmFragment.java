/*
 * Shows the cards that passed verification with their amounts and the total, then submits the card
 * numbers and passwords for recharge. Everything it shows comes from state on the host
 * YQConvertActivity. That state is the getData rows (index 0 card number, 1 password, 2 amount)
 * plus the recharge account and nickname. It writes the total and the server's balance back there
 * for the result fragment. The edit and back buttons return to the main fragment. A successful
 * commit replaces this fragment with the result fragment. The main fragment's VerifyCardTask must
 * have stored each row's amount before this view is built.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.ybrecharge.model.CardConvert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class YBConvertConfirmFragment extends Fragment {
	private static final String LOG_TOG = "YBConvertCon";
	private RelativeLayout rlresultText;
	private YQConvertActivity mActivity;
	private View mView;
	private Button btnEdit;
	private Button btnCommit;
	private TextView tvSumYb;
	private TextView tvAccount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TOG, "onAttach invoked");
		// The cast requires the host to be YQConvertActivity; any other activity throws
		// ClassCastException here.
		mActivity = (YQConvertActivity) activity;
		// btnBack belongs to the activity layout shared by all three fragments, so each fragment's
		// onAttach replaces its listener; here it returns to the main fragment, whose rows are
		// still kept in the activity's data.
		View btnBack = mActivity.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.a_yb_convert,
								mActivity.getyBConvertMainFragment()).commit();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_func_yb_convert_confirm, null);
		rlresultText = (RelativeLayout) mView
				.findViewById(R.id.rlresultText);
		tvSumYb = (TextView) mView.findViewById(R.id.tvSumYb);
		tvAccount = (TextView) mView.findViewById(R.id.tvAccount);
		btnEdit = (Button) mView.findViewById(R.id.btnEdit);
		btnCommit = (Button) mView.findViewById(R.id.btnCommit);

		// The nickname is passed through fitLengthDisplay with length 6 before being wrapped in
		// parentheses after the account.
		tvAccount.setText(mActivity.getRechargeYY()
				+ "("
				+ HJBStringUtils.fitLengthDisplay(mActivity.getRechargeYYNick(),
						6) + ")");
		double sumYb = 0;  
		
		// 根据数据动态添加TextView
		for (int i = 0; i < mActivity.getData().size(); i++) {
			List<String> data = mActivity.getData().get(i);
			String cardId = data.get(0);
			// Each row must already hold index 2, which VerifyCardTask fills for verified rows;
			// Double.parseDouble throws on a non-numeric amount.
			double amount = Double.parseDouble(data.get(2));
			sumYb = sumYb + amount;
			// For example, the first row with amount "10" and card "123" shows "1.    10Y币
			// 123".
			String showText = String.valueOf((i + 1)) + ".    "
					+ data.get(2) + "Y币       " + cardId;
			TextView tv = new TextView(mActivity);
			tv.setText(showText);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is the value of RelativeLayout.TRUE, so the rule is switched on.
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			// Rows have no relative rules, so they are stacked by top margin alone: the third row
			// (i = 2) sits 86 px down.
			layoutParams.setMargins(0, i * 43, 0, 0);

			tv.setLayoutParams(layoutParams);
			int myColor = mActivity.getResources()
					.getColor(R.color.hjb_plain_text);
			tv.setTextColor(myColor);

			// 往RelativeLayout容器中添加TextView
			rlresultText.addView(tv);
		}
		// The double sum is formatted through a BigDecimal built from it; amounts 10 and 20.5 give
		// 30.5.
		tvSumYb.setText(DecimalUtil.getFMTAmount(new BigDecimal(sumYb)));
		// The total is stored as String.valueOf(double), so 10 plus 20 is kept as "30.0", and the
		// result fragment shows it as is.
		mActivity.setRechargeTotal(String.valueOf(sumYb));
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.a_yb_convert,
								mActivity.getyBConvertMainFragment()).commit();
			}
		});

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only number and password are sent; rows with fewer than two entries are skipped.
				List<CardConvert> lsCard = new ArrayList<CardConvert>();
				for (List<String> ls : mActivity.getData()) {
					if (ls.size() >= 2) {
						CardConvert c = new CardConvert();
						c.setCardNo(ls.get(0));
						c.setCardPwd(ls.get(1));
						lsCard.add(c);
					}
				}
				
				new CommitTask().execute(lsCard);
			}
		});
		return mView;
	}

	class CommitTask extends AsyncTask<List<CardConvert>, Void, ResponseResult> {

		@Override
		protected void onPreExecute() {
			// The dialog is kept on the activity so onPostExecute can dismiss it; being
			// cancelable, the user can close it while the task keeps running.
			mActivity.mProgressDialog = new ProgressDialog(mActivity);
			mActivity.mProgressDialog.setMessage("正在提交...");
			mActivity.mProgressDialog.setCancelable(true);
			mActivity.mProgressDialog.show();
		}

		@Override
		protected ResponseResult doInBackground(List<CardConvert>... params) {
			return TradeApi.cardConvertRecharge(mActivity, "1",
					mActivity.getRechargeYY(), params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			Log.i(LOG_TOG, "result:" + result);
			try {
				// Result code 0 is success; the returned JSON data is stored as the current
				// balance before switching to the result fragment.
				if (result.getResultCode() == 0) {
					mActivity.setCurrentYBBalance(result.getJsonData());
					mActivity
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.a_yb_convert,
									mActivity.getyBConvertResultFragment())
							.commit();
				} else {
					Toast toast = Toast.makeText(mActivity, "数据加载失败:"
							+ result.getMsg(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(mActivity,
						"数据加载失败:" + e.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} finally {
				// The dialog is dismissed on every path, after success, server error or exception.
				if (mActivity.mProgressDialog != null
						&& mActivity.mProgressDialog.isShowing()) {
					mActivity.mProgressDialog.dismiss();
				}
			}
		}
	}
}
