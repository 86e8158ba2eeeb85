/*
 * Drives a bank-card form where the user picks a bank, province, city and branch from lists
 * fetched in background tasks, showing each pick in its text view and keeping it as a
 * KeyValuePair. isTWUser chooses between two flows. The default flow loads banks and provinces in
 * one request, then cities for the chosen province, then branches for the chosen province, city
 * and bank. The other flow hides province and city, and loads banks and then the chosen bank's
 * branches through one task type. Clicks are gated in order, and each new pick clears the picks
 * that depend on it.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.BankApi;
import com.yy.huanjubao.commission.model.BankAndProviceInfo;
import com.yy.huanjubao.commission.model.BankBranchInfo;
import com.yy.huanjubao.commission.model.CityInfo;
import com.yy.huanjubao.commission.model.TWBankInfo;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.ResponseResult;

/**
 * 代理设置银行卡页面基类
 */
public abstract class CommissionBaseBankCardActivity extends BaseFragmentActivity {

	protected View btnBack;
	protected View btnTakePic;

	protected TextView vBankName;
	protected TextView vProvince;
	protected TextView vCity;
	protected TextView vBranch;

	protected EditText etUserName;
	protected EditText etCardNo;

	/**
	 * Current picks: the key goes to BankApi and the value is displayed. Null means not chosen,
	 * and the click handlers test these nulls to enforce the order bank, province, city, branch.
	 */
	protected KeyValuePair curPairProvince;
	protected KeyValuePair curPairBank;
	protected KeyValuePair curPairBranch;
	protected KeyValuePair curPairCity;

	/**
	 * Last successful responses. The bank/province list and the head-bank list are reused on later
	 * clicks, while the city and branch lists are fetched again on every click and only stored
	 * here.
	 */
	protected CityInfo mCityInfo;
	protected BankAndProviceInfo mBankAndProviceInfo;
	protected BankBranchInfo mBankBranchInfo;
	protected TWBankInfo mTWBankInfo;
	protected TWBankInfo mTWBranchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before baseInit, because its findViewById calls would otherwise
		// return null.
		setContentView(getLayoutId());
		baseInit();
	}

	/**
	 * The layout must contain every view id that baseInit looks up, since the listeners are
	 * attached to them without null checks.
	 */
	public abstract int getLayoutId();

	private void baseInit() {
		btnBack = findViewById(R.id.btnBack);
		btnTakePic = findViewById(R.id.btnTakePic);
		vBankName = (TextView) findViewById(R.id.vBankName);
		vProvince = (TextView) findViewById(R.id.vProvince);
		vCity = (TextView) findViewById(R.id.vCity);
		vBranch = (TextView) findViewById(R.id.vBranch);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etCardNo = (EditText) findViewById(R.id.etCardNo);

		btnBack.setOnClickListener(new ViewOnClickListener());
		btnTakePic.setOnClickListener(new ViewOnClickListener());

		vBankName.setOnClickListener(new ViewOnClickListener());

		// isTWUser is read here once during onCreate, so its answer must already hold at that
		// point and must stay the same for the hidden views to match the click branches.
		if (isTWUser()) {
			vProvince.setVisibility(View.GONE);
			vCity.setVisibility(View.GONE);
		} else {
			vProvince.setOnClickListener(new ViewOnClickListener());
			vCity.setOnClickListener(new ViewOnClickListener());
			vProvince.setVisibility(View.VISIBLE);
			vCity.setVisibility(View.VISIBLE);
		}

		vBranch.setOnClickListener(new ViewOnClickListener());
	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hiding the keyboard first keeps it from covering the list dialog or toast that
			// follows.
			hideSoftInput();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.vBankName:
				// The head-bank list is fetched only when nothing is cached or the cached fetch
				// failed; the fetch task opens the dialog itself on success.
				if (isTWUser()) {
					if (mTWBankInfo == null || !mTWBankInfo.isSuccess()) {
						new GetTWBankListTask(true).execute();
					} else {
						ListDialog.show(CommissionBaseBankCardActivity.this, mTWBankInfo.banks,
								new ListDialog.SelectItemListener() {

									@Override
									public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
										onSelectTWBank(dlg, position, pair);
									}
								});
					}
				} else {
					if (mBankAndProviceInfo == null || !mBankAndProviceInfo.isSuccess()) {
						new GetBankAndProviceTask().execute();
					} else {
						ListDialog.show(CommissionBaseBankCardActivity.this, mBankAndProviceInfo.banks, new ListDialog.SelectItemListener() {

							@Override
							public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
								onSelectBank(dlg, position, pair);
							}
						});
					}
				}
				break;
			case R.id.vProvince:
				if (!isTWUser()) {
					// Provinces arrive in the same response as banks, so until that request
					// succeeds the user is told to pick a bank first.
					if (mBankAndProviceInfo == null || !mBankAndProviceInfo.isSuccess()) {
						Toast.makeText(CommissionBaseBankCardActivity.this, "请选择银行", Toast.LENGTH_SHORT).show();
					} else {
						ListDialog.show(CommissionBaseBankCardActivity.this, mBankAndProviceInfo.provices, new ListDialog.SelectItemListener() {

							@Override
							public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
								onSelectProvince(dlg, position, pair);
							}
						});
					}
				}
				break;
			case R.id.vCity:
				if (!isTWUser()) {
					if (curPairBank == null || curPairProvince == null) {
						Toast.makeText(CommissionBaseBankCardActivity.this, "请选择省份", Toast.LENGTH_SHORT).show();
					} else {
						// This is not cached: every click fetches the cities of the current
						// province again.
						new GetCityTask().execute();
					}
				}
				break;
			case R.id.vBranch:
				// Branches here depend only on the bank, so GetTWBankListTask(false) queries with
				// the bank key.
				if (isTWUser()) {
					if (curPairBank == null) {
						Toast.makeText(CommissionBaseBankCardActivity.this, "请选择银行", Toast.LENGTH_SHORT).show();
					} else {
						new GetTWBankListTask(false).execute();
					}
				} else {
					// All three picks are needed because GetBankBranchTask sends the province,
					// city and bank keys.
					if (curPairBank == null || curPairProvince == null || curPairCity == null) {
						Toast.makeText(CommissionBaseBankCardActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
					} else {
						new GetBankBranchTask().execute();
					}
				}
				break;
			}
		}

	}

	/**
	 * False selects the province/city flow. An override is called from onCreate of this class,
	 * before the rest of a subclass onCreate runs, so it must not rely on state set there.
	 */
	public boolean isTWUser() {
		return false;
	}

	/**
	 * A new bank invalidates the province, city and branch, so their texts and pairs are reset and
	 * later requests cannot mix the new bank with old keys.
	 */
	private void onSelectBank(Dialog dlg, int position, KeyValuePair pair) {
		dlg.dismiss();
		curPairBank = pair;
		vBankName.setText(pair.value);
		vProvince.setText("请选择省份");
		vCity.setText("请选择城市");
		vBranch.setText("请选择分行");
		curPairProvince = null;
		curPairCity = null;
		curPairBranch = null;
	}

	/**
	 * A new province keeps the bank but resets the city and branch that belonged to the old
	 * province.
	 */
	private void onSelectProvince(Dialog dlg, int position, KeyValuePair pair) {
		dlg.dismiss();
		curPairProvince = pair;
		vProvince.setText(pair.value);
		vCity.setText("请选择城市");
		vBranch.setText("请选择分行");
		curPairCity = null;
		curPairBranch = null;
	}

	private void onSelectCity(Dialog dlg, int position, KeyValuePair pair) {
		dlg.dismiss();
		curPairCity = pair;
		vCity.setText(pair.value);
		vBranch.setText("请选择分行");
		curPairBranch = null;
	}

	private void onSelectBranch(Dialog dlg, int position, KeyValuePair pair) {
		dlg.dismiss();
		curPairBranch = pair;
		vBranch.setText(pair.value);
	}

	/**
	 * getCurrentFocus returns null when no view has focus; the exception that follows is swallowed
	 * so the click still gets handled.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) CommissionBaseBankCardActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(CommissionBaseBankCardActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * One request yields both banks and provinces. On success the result is cached and the bank
	 * list dialog opens at once.
	 */
	class GetBankAndProviceTask extends AsyncTask<Void, Void, BankAndProviceInfo> {

		@Override
		protected void onPreExecute() {
			showProgress("正在获取银行信息..");
		}

		@Override
		protected BankAndProviceInfo doInBackground(Void... params) {
			ResponseResult rr = BankApi.getBankAndProvice(CommissionBaseBankCardActivity.this);
			BankAndProviceInfo info = BankAndProviceInfo.from(rr);
			return info;
		}

		@Override
		protected void onPostExecute(BankAndProviceInfo result) {
			// The finally block dismisses the progress indicator even when handling the result
			// throws.
			try {
				if (result.isSuccess()) {
					mBankAndProviceInfo = result;
					ListDialog.show(CommissionBaseBankCardActivity.this, mBankAndProviceInfo.banks, new ListDialog.SelectItemListener() {

						@Override
						public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
							onSelectBank(dlg, position, pair);
						}
					});
				} else {
					Toast.makeText(CommissionBaseBankCardActivity.this, "获取银行信息失败..", Toast.LENGTH_SHORT).show();
				}
			} finally {
				dismissProgress();
			}
		}
	}

	class GetCityTask extends AsyncTask<Void, Void, CityInfo> {

		@Override
		protected void onPreExecute() {
			showProgress("正在获取城市信息..");
		}

		@Override
		protected CityInfo doInBackground(Void... params) {
			// curPairProvince is read on the background thread when the task runs; the click gate
			// guarantees it was non-null when the task started.
			ResponseResult rr = BankApi.getCity(CommissionBaseBankCardActivity.this, curPairProvince.key);
			CityInfo info = CityInfo.from(rr);
			return info;
		}

		@Override
		protected void onPostExecute(CityInfo result) {
			try {
				if (result.isSuccess()) {
					mCityInfo = result;
					ListDialog.show(CommissionBaseBankCardActivity.this, mCityInfo.citys, new ListDialog.SelectItemListener() {

						@Override
						public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
							onSelectCity(dlg, position, pair);
						}

					});
				} else {
					Toast.makeText(CommissionBaseBankCardActivity.this, "获取城市信息失败..", Toast.LENGTH_SHORT).show();
				}
			} finally {
				dismissProgress();
			}
		}
	}

	class GetBankBranchTask extends AsyncTask<Void, Void, BankBranchInfo> {

		@Override
		protected void onPreExecute() {
			showProgress("正在获取分行信息..");
		}

		@Override
		protected BankBranchInfo doInBackground(Void... params) {
			// Keys are passed in the order province, city, bank.
			ResponseResult rr = BankApi.getBankBranch(CommissionBaseBankCardActivity.this, curPairProvince.key, curPairCity.key, curPairBank.key);
			BankBranchInfo info = BankBranchInfo.from(rr);
			return info;
		}

		@Override
		protected void onPostExecute(BankBranchInfo result) {
			try {
				if (result.isSuccess()) {
					mBankBranchInfo = result;
					// A successful response can hold no branches; the toast then names the chosen
					// city and bank instead of opening an empty dialog.
					if (mBankBranchInfo.branchs.size() > 0) {
						ListDialog.show(CommissionBaseBankCardActivity.this, mBankBranchInfo.branchs, new ListDialog.SelectItemListener() {

							@Override
							public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
								onSelectBranch(dlg, position, pair);
							}

						});
					} else {
						Toast.makeText(CommissionBaseBankCardActivity.this, curPairCity.value + "没有" + curPairBank.value + "的分行", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommissionBaseBankCardActivity.this, "获取城市信息失败", Toast.LENGTH_SHORT).show();
				}
			} finally {
				dismissProgress();
			}
		}
	}

	/**
	 * One task serves both lists; isHeadBank decides the query key, the field that keeps the
	 * result, and which selection handler runs.
	 */
	class GetTWBankListTask extends AsyncTask<Void, Void, TWBankInfo> {

		private boolean isHeadBank;

		public GetTWBankListTask(boolean isHeadBank) {
			this.isHeadBank = isHeadBank;
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在获取银行信息");
		}

		@Override
		protected TWBankInfo doInBackground(Void... params) {
			ResponseResult rr;
			if (isHeadBank) {
				// Head banks are requested with an empty key instead of a bank key.
				rr = BankApi.getTWBankList(CommissionBaseBankCardActivity.this, "");
			} else {
				rr = BankApi.getTWBankList(CommissionBaseBankCardActivity.this, curPairBank.key);
			}
			TWBankInfo info = TWBankInfo.from(rr, isHeadBank);
			return info;
		}

		@Override
		protected void onPostExecute(TWBankInfo result) {
			try {
				if (result.isSuccess()) {
					// Only the head-bank result is reused later by the bank click; the branch
					// result is stored, but the branch click always fetches again.
					if (isHeadBank) {
						mTWBankInfo = result;
					} else {
						mTWBranchInfo = result;
					}
					ListDialog.show(CommissionBaseBankCardActivity.this, result.banks, new ListDialog.SelectItemListener() {
						@Override
						public void onSelectItem(Dialog dlg, int position, KeyValuePair pair) {
							if (isHeadBank) {
								onSelectTWBank(dlg, position, pair);
							} else {
								onSelectBranch(dlg, position, pair);
							}
						}
					});
				} else {
					Toast.makeText(CommissionBaseBankCardActivity.this, "获取银行信息失败", Toast.LENGTH_SHORT).show();
				}
			} finally {
				dismissProgress();
			}
		}
	}

	/**
	 * Counterpart of onSelectBank for the flow without province and city, so only the branch pick
	 * is cleared.
	 */
	private void onSelectTWBank(Dialog dlg, int position, KeyValuePair pair) {
		dlg.dismiss();
		curPairBank = pair;
		vBankName.setText(pair.value);
		vBranch.setText("请选择分行");
		curPairBranch = null;
	}

}
