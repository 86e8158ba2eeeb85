/*
 * Lets the user enter a new delivery address: name, mobile, postcode and address. Save first
 * validates the four fields and stops at the first problem it finds. If all pass, it shows a
 * progress dialog and submits the values on a worker thread. On success it shows a toast and
 * finishes 2000 ms later, which returns to the address list, and the list reloads in its onResume.
 * Failures show a toast and keep the form open for another try.
 */
package com.yy.huanjubao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.huanjubao.api.DuobaoAddressApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.util.ParameterUtils;

/**
 * 添加地址页面
 * 
 *
 */
public class AddressAddActivity extends FragmentActivity {

	private static String LOG_TAG = "AddressAddActivity";

	private FragmentActivity mActivity;
	// 地址page
	private View btnAddAddrLBack;
	private EditText etUserName;
	private EditText etUserMobile;
	private EditText etAddrCode;
	private EditText etAddr;
	private View tvAddrSave;

	// login user
	private LoginUser loginUser;
	/**
	 * Received from the list screen and sent with the new address.
	 */
	protected String accountId;
	// 保存地址进度框
	private ProgressDialog mProgressDialog;

	/**
	 * The extras are read before setContentView; the layout does not depend on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;

		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");
		loginUser = (LoginUser) intent.getSerializableExtra("loginUser");
		setContentView(R.layout.a_address_add);

		btnAddAddrLBack = findViewById(R.id.btnAddAddrLBack);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserMobile = (EditText) findViewById(R.id.etUserMobile);
		etAddrCode = (EditText) findViewById(R.id.etAddrCode);
		etAddr = (EditText) findViewById(R.id.etAddr);
		tvAddrSave = findViewById(R.id.tvAddrSave);

		btnAddAddrLBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// 保存地址
		tvAddrSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "tvAddrSave onClick");

				// 校验输入
				if (checkInfo(etUserName.getText().toString(),
						etUserMobile.getText().toString(), etAddr.getText()
								.toString(), etAddrCode.getText().toString())) {
					// 保存地址中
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
	 * 校验输入的数据
	 * 
	 *
	 */
	private boolean checkInfo(String realName, String mobile, String addr,
			String code) {
		// The checks run in this order: blank name, blank postcode, blank address, address length,
		// blank mobile, mobile format, name format. Only the first failing check shows a toast.
		// For example, an empty postcode together with a bad mobile reports only the postcode.
		// Blank means empty after trim.
		if (realName == null || realName.trim().equals("")) {
			Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
		} else if (code == null || code.trim().equals("")) {
			Toast.makeText(mActivity, "请输入邮政编码", Toast.LENGTH_SHORT).show();
		} else if (addr == null || addr.trim().equals("")) {
			Toast.makeText(mActivity, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else if (addr != null && addr.length() > 120) {
			Toast.makeText(mActivity, "地址信息过长，请重新输入", Toast.LENGTH_SHORT)
					.show();
		} else if (mobile == null || mobile.trim().equals("")) {
			Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ParameterUtils.isMobiPhoneNum(mobile)) {
			Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The name format is checked last, so a malformed but non-blank name is reported only
			// after every other field passes.
			if (!ParameterUtils.checkRealName(realName)) {
				Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT)
						.show();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 新增收件人信息
	 * 
	 *
	 */
	public class AddAddress extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... params) {
			// The argument order (name, address, postcode, mobile) differs from checkInfo's order,
			// so a change to the call's signature must keep the fields matched.
			return DuobaoAddressApi.add(
					mActivity,
					new String(etUserName.getText().toString()),
					new String(etAddr.getText().toString()),
					new String(etAddrCode.getText().toString()),
					new String(etUserMobile.getText().toString()), accountId,
					-1, "");
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			// The progress dialog is dismissed before the result is examined, so it closes on
			// every outcome.
			mProgressDialog.dismiss();
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				// 创建线程
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// The form stays open for 2000 ms after the success toast, then
							// finishes from this background thread.
							Thread.sleep(2000);
							// 增加完地址返回地址列表
							mActivity.finish();
						} catch (Exception e) {
							Log.i(LOG_TAG,
									"thread error " + e.getMessage());
						}
					}
				};
				// 启动线程
				thread.start();
				Toast.makeText(mActivity, "保存地址成功", Toast.LENGTH_SHORT).show();
			}else if(res.getResultCode() == -400200018){
				Toast.makeText(mActivity, "保存地址失败,最多只能保存5条", Toast.LENGTH_SHORT).show();
				

			} else {
				Toast.makeText(mActivity, "保存地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
