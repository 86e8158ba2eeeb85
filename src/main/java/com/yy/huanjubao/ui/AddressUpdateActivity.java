/*
 * Edits one existing delivery address. The form is prefilled from the intent extras that the list
 * screen sends. Save runs the same four-field validation as the add screen and then submits an
 * update carrying the stored address id. Delete opens a confirm dialog, which starts a delete task
 * for the same id. After a successful update or delete, a toast is shown and the screen finishes
 * 2000 ms later, and the list reloads on resume. On failure the screen stays open.
 */
package com.yy.huanjubao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.huanjubao.api.DuobaoAddressApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.ParameterUtils;

/**
 * 修改地址页面
 * 
 *
 */
public class AddressUpdateActivity extends FragmentActivity {

	private static String LOG_TAG = "AddressUpdateActivity";

	private FragmentActivity mActivity;
	// 地址page
	private View btnUpdateAddrLBack;
	private EditText etUserName;
	private EditText etUserMobile;
	private EditText etAddrCode;
	private EditText etAddr;
	private View tvAddrSave;
	private View tvDelAddr;

	// 待修改的地址信息
	private String addrId;
	private String addrName;
	private String postcode;
	private String mobile;
	private String name;

	/**
	 * Forwarded unchanged to the update call.
	 */
	private String accountId;
	// 保存地址进度框
	private ProgressDialog mProgressDialog;

	/**
	 * All address values come from the intent extras; none are fetched here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;

		Intent i = getIntent();
		accountId = i.getStringExtra("accountId");
		// Kept as a string and passed as-is to both the update and the delete calls.
		addrId = i.getStringExtra("addrId");
		addrName = i.getStringExtra("addrName");
		postcode = i.getStringExtra("postcode");
		mobile = i.getStringExtra("mobile");
		name = i.getStringExtra("name");

		setContentView(R.layout.a_address_update);

		btnUpdateAddrLBack = findViewById(R.id.btnUpdateAddrLBack);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserMobile = (EditText) findViewById(R.id.etUserMobile);
		etAddrCode = (EditText) findViewById(R.id.etAddrCode);
		etAddr = (EditText) findViewById(R.id.etAddr);
		tvAddrSave = findViewById(R.id.tvAddrSave);
		tvDelAddr = findViewById(R.id.tvDelAddr);
		
		// Prefills the form, so an unchanged save sends back the received values.
		etUserName.setText(name);
		etUserMobile.setText(mobile);
		etAddrCode.setText(postcode);
		etAddr.setText(addrName);

		btnUpdateAddrLBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// 删除地址
		tvDelAddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the list screen's dialog, this one gets no arguments; it reads the id
				// from the activity when confirmed.
				DeleteAddressFragment f = new DeleteAddressFragment();
				f.show(mActivity.getSupportFragmentManager(), "");
			}
		});

		tvAddrSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "tvAddrSave onClick");

				// 校验输入
				if (checkInfo(etUserName.getText().toString(),
						etUserMobile.getText().toString(), etAddr.getText()
								.toString(), etAddrCode.getText().toString())) {
					// 正在保存中
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setMessage("正在保存...");
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();

					new UpdateAddress().execute();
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
		// The rules and their order match the add screen: the first failing field shows its toast
		// and returns false.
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
	 * 删除收货地址
	 * 
	 *
	 */
	public static class DeleteAddressFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog only works when hosted by AddressUpdateActivity, because it reads that
			// activity's addrId and progress dialog fields.
			final AddressUpdateActivity activity = (AddressUpdateActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.dialog_address_del_title);
			builder.setMessage(R.string.dialog_address_del_content)
					.setPositiveButton(R.string.dialog_commit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 正在删除中
									activity.mProgressDialog = new ProgressDialog(
											activity);
									activity.mProgressDialog.setMessage("正在删除...");
									// Cancelable, so the user can close the progress dialog; the
									// delete task still completes.
									activity.mProgressDialog.setCancelable(true);
									activity.mProgressDialog.show();
									// 删除地址
									activity.new DeleteAddress().execute(activity.addrId);
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * 删除地址
	 * 
	 *
	 */
	public class DeleteAddress extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			// params[0] is this screen's addrId.
			return DuobaoAddressApi.delete(mActivity, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			// Here a successful delete closes the screen, since the address it shows is gone; a
			// failed delete leaves the form open.
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				// 创建线程
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// Gives the success toast 2000 ms before the activity finishes.
							Thread.sleep(2000);
							// 删除完地址返回地址列表
							mActivity.finish();
						} catch (Exception e) {
							Log.i(LOG_TAG,
									"thread error " + e.getMessage());
						}
					}
				};
				// 启动线程
				thread.start();
				Toast.makeText(mActivity, "删除地址成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "删除地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 修改收货地址
	 * 
	 *
	 */
	public class UpdateAddress extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... params) {
			// The argument order is name, id, address, postcode, mobile, account; it differs from
			// checkInfo's parameter order.
			return DuobaoAddressApi.update(
					mActivity,
					etUserName.getText().toString(),
					addrId,
					etAddr.getText().toString(),
					etAddrCode.getText().toString(),
					etUserMobile.getText().toString(), accountId,
					-1, "");
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			// Dismissed first so the dialog closes whatever the result.
			mProgressDialog.dismiss();
			if (res.getResultCode() == 0 && res.getJsonData() != null) {
				// 创建线程
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// Same 2000 ms delay before closing as after a delete.
							Thread.sleep(2000);
							// 修改完地址返回地址列表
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
			} else {
				Toast.makeText(mActivity, "保存地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
