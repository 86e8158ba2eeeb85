/*
 * Form for adding a new address for the logged-in account. Tapping save runs checkInfo, then shows
 * mProgressDialog and starts AddAddress, which sends the four fields and accountId to
 * DuobaoAddressApi.add. Its onPostExecute dismisses the dialog and reports the result. On success
 * the screen closes about two seconds later. A TextWatcher strips line breaks from the address
 * field as they are typed.
 */
package com.yy.huanjubao.user.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.eyjb.api.DuobaoAddressApi;
import com.yy.huanjubao.util.ParameterUtils;

public class AddressAddActivity extends BaseFragmentActivity {

	private static String LOG_TAG = "AddressAddActivity";

	private FragmentActivity mActivity;
	private View btnAddAddrLBack;
	private View tvAddrSave;
	protected String accountId;
	private EditText etUserName;
	private EditText etUserMobile;
	private EditText etAddrCode;
	private EditText etAddr;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		accountId = mHuanJuBaoApp.getLoginUser().getAccountId();

		setContentView(R.layout.a_address_add);

		btnAddAddrLBack = findViewById(R.id.btnAddAddrLBack);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserMobile = (EditText) findViewById(R.id.etUserMobile);
		etAddrCode = (EditText) findViewById(R.id.etAddrCode);
		etAddr = (EditText) findViewById(R.id.etAddr);
		tvAddrSave = findViewById(R.id.tvAddrSave);

		etAddr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// removes the last line break; the edit re-triggers this until none is left
			@Override
			public void afterTextChanged(Editable s) {
				for (int i = s.length() - 1; i >= 0; i--) {
					if (s.charAt(i) == '\n') {
						s.delete(i, i + 1);
						break;
					}
				}
			}
		});
		btnAddAddrLBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		tvAddrSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "tvAddrSave onClick");
				if (checkInfo(etUserName.getText().toString(), etUserMobile.getText().toString(), etAddr.getText().toString(), etAddrCode.getText().toString())) {
					// show loading dialog
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setMessage("正在保存...");
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();

					new AddAddress().execute();
				}
			}
		});

	}

	/**
	 * Checks run in a fixed order and the first failure shows its own toast and returns false. For
	 * example, a name of only spaces fails the first check even if every other field is also
	 * empty. The name is checked again at the end for real-name format.
	 */
	private boolean checkInfo(String name, String mobile, String address, String postcode) {
		if (name == null || name.trim().equals("")) {
			Toast.makeText(mActivity, "请输入真实姓名", 0).show();
			return false;
		}

		if (postcode == null || postcode.trim().equals("")) {
			Toast.makeText(mActivity, "请输入邮政编码", 0).show();
			return false;
		}

		if (address == null || address.trim().equals("")) {
			Toast.makeText(mActivity, "请输入详细地址", 0).show();
			return false;
		}

		// Counts the untrimmed length, so leading or trailing spaces also count toward the
		// 120-character limit.
		if (address != null && address.length() > 120) {
			Toast.makeText(mActivity, "地址信息过长，请重新输入", 0).show();
			return false;
		}

		if (mobile == null || mobile.trim().equals("")) {
			Toast.makeText(mActivity, "请输入手机号码", 0).show();
			return false;
		}

		// Runs only after the empty check above, so the format check always gets non-blank input.
		if (!ParameterUtils.isMobiPhoneNum(mobile)) {
			Toast.makeText(mActivity, "请输入正确的手机号码", 0).show();
			return false;
		}

		if (!ParameterUtils.checkRealName(name)) {
			Toast.makeText(mActivity, "请输入真实姓名", 0).show();
			return false;
		}
		return true;
	}

	public class AddAddress extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... params) {

			// Field values are read when the task runs, not when save was tapped.
			return DuobaoAddressApi.add(mActivity, etUserName.getText().toString(), etAddr.getText().toString(), etAddrCode.getText().toString(), etUserMobile.getText()
					.toString(), accountId, -1, "");
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				// The finish happens about two seconds after success, on a separate thread, while
				// the toast below is shown.
				Thread thread = new Thread() {

					public void run() {
						try {
							Thread.sleep(2000);
							AddressAddActivity.this.finish();
						} catch (Exception e) {
							Log.i(LOG_TAG, "thread error " + e.getMessage());
						}
					};
				};
				thread.start();
				Toast.makeText(mActivity, "保存地址成功", 0).show();
			} else if (res.getResultCode() == -400200018) {
				Toast.makeText(mActivity, "保存地址失败,最多只能保存5条", 0).show();
			} else {
				Toast.makeText(mActivity, "保存地址失败", 0).show();
			}
		}

	}
}
