/*
 * Edits or deletes one saved address. onCreate reads the address and its ids from the launching
 * Intent, fills four text fields, and wires the back, save and delete controls. Save runs
 * checkInfo, then shows a progress dialog and starts UpdateAddress. Delete first passes through a
 * confirmation dialog, which starts DeleteAddress with addrId. Both tasks call DuobaoAddressApi
 * off the main thread, dismiss the shared progress dialog when they finish, and on success close
 * the screen about two seconds later.
 */
package com.yy.huanjubao.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.eyjb.api.DuobaoAddressApi;
import com.yy.huanjubao.util.ParameterUtils;

public class AddressUpdateActivity extends FragmentActivity {
	private static String LOG_TAG = "AddressUpdateActivity";
	/**
	 * Points to this same activity, so the anonymous listeners and inner tasks can use it as their
	 * Context and finish it.
	 */
	private FragmentActivity mActivity;
	
	private View btnUpdateAddrLBack;
	
	private EditText etUserName;
	
	private EditText etUserMobile;
	
	private EditText etAddrCode;
	
	private EditText etAddr;
	
	private View tvAddrSave;
	
	private View tvDelAddr;
	
	/**
	 * Shared by save and delete: each click creates a new dialog before starting its task, and
	 * that task's onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	
	private String accountId;
	/**
	 * Identifies the address that both UpdateAddress and DeleteAddress act on. It is passed on
	 * unchanged from the Intent and never edited on screen.
	 */
	private String addrId;
	private String addrName;
	private String postcode;
	private String mobile;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		// Any extra the caller did not supply comes back null, and that null then reaches setText
		// below.
		Intent i = getIntent();
		accountId = i.getStringExtra("accountId");
		addrId = i.getStringExtra("addrId");
		addrName = i.getStringExtra("addrName");
		postcode = i.getStringExtra("postcode");
		mobile = i.getStringExtra("mobile");
		name = i.getStringExtra("name");
		
		setContentView(R.layout.a_address_update);
		
		btnUpdateAddrLBack = findViewById(R.id.btnUpdateAddrLBack);
		etUserName = (EditText)findViewById(R.id.etUserName);
		etUserMobile = (EditText)findViewById(R.id.etUserMobile);
		etAddrCode = (EditText)findViewById(R.id.etAddrCode);
		etAddr = (EditText)findViewById(R.id.etAddr);
		tvAddrSave = findViewById(R.id.tvAddrSave);
		tvDelAddr = findViewById(R.id.tvDelAddr);
		
		//set value
		etUserName.setText(name);
		etUserMobile.setText(mobile);
		etAddrCode.setText(postcode);
		etAddr.setText(addrName);
		
		etAddr.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				//remove the last line break
				for(int i=s.length()-1;i>0;i--) {
					if(s.charAt(i) == '\n') {
						s.delete(i, i+1);
						break;
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		btnUpdateAddrLBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		tvDelAddr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DeleteAddressFragment().show(mActivity.getSupportFragmentManager(), "");
			}
		});
		
		tvAddrSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(LOG_TAG, "tvAddrSave onClick");
				// The text is read at click time and passed to checkInfo. UpdateAddress reads the
				// fields again when it runs.
				if(checkInfo(etUserName.getText().toString(), 
								etUserMobile.getText().toString(),
								etAddr.getText().toString(),
								etAddrCode.getText().toString())) {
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
	 * Runs the checks in a fixed order: name empty, postcode empty, address empty, address over
	 * 120 characters, mobile empty, mobile format, name format. Only the first failing check shows
	 * its toast, and then the method returns false. For example, a 121-character address with an
	 * empty mobile reports the length error, not the missing mobile.
	 */
	private boolean checkInfo(String realName, String mobile, String addr, String code){
		//检查信息是否正确
		boolean result = false;
		
		if(realName == null || realName.trim().equals("")) {
			Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show(); 
		}else if(code == null || code.trim().equals("")) {	
			Toast.makeText(mActivity, "请输入邮政编码", Toast.LENGTH_SHORT).show(); 
		}else if(addr == null || addr.trim().equals("")) {
			Toast.makeText(mActivity, "请输入详细地址", Toast.LENGTH_SHORT).show(); 
		}else if(addr != null && addr.length() > 120){
			Toast.makeText(mActivity, "地址信息过长，请重新输入", Toast.LENGTH_SHORT).show(); 
		}else if(mobile == null || mobile.trim().equals("")) {
			Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show(); 
		}else if(!ParameterUtils.isMobiPhoneNum(mobile)) {
			Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else if(!ParameterUtils.checkRealName(realName)){
			Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show(); 
		}else {
			result = true;
		}
		
		return result;
		
	}
	
	/**
	 * Asks for confirmation before a delete; only the positive button starts the request. Static,
	 * as the fragment manager requires; the screen is the AddressUpdateActivity it is shown on.
	 */
	public static class DeleteAddressFragment extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Casts the host activity so the dialog can reach its private progress dialog and
			// addrId. This works only when the fragment is shown on an AddressUpdateActivity.
			final AddressUpdateActivity screen = (AddressUpdateActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(screen);
			builder.setTitle(R.string.dialog_address_del_title);
			builder.setMessage(R.string.dialog_address_del_content)
				.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						screen.mProgressDialog = new ProgressDialog(screen);
						screen.mProgressDialog.setMessage("正在删除...");
						screen.mProgressDialog.setCancelable(true);
						screen.mProgressDialog.show();
						
						// Uses the host instance to create the inner task, because DeleteAddress
						// is a non-static inner class.
						screen.new DeleteAddress().execute(screen.addrId);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//Cancel
						dialog.dismiss();
					}
				});
			return builder.create();	
		}
	}
	
	public class DeleteAddress extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			// The single String parameter is the address id supplied by the confirmation dialog.
			return DuobaoAddressApi.delete(mActivity, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			// Counts as success only when the result code is 0 and JSON data is present. Any other
			// response shows the failure toast and keeps the screen open.
			if(res.getResultCode() == 0 && res.getJsonData() != null) {
				// close this screen after a short delay
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(2*1000);
							mActivity.finish();
						}catch(Exception e) {
							Log.i(LOG_TAG,"thread error " + e.getMessage());
						}
					}
				};
				thread.start();
				Toast.makeText(mActivity, "删除地址成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mActivity, "删除地址失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	public class UpdateAddress extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... args) {
			// Sends the current field values together with addrId and accountId from the Intent.
			return DuobaoAddressApi.update(mActivity, 
					etUserName.getText().toString(), 
					addrId, 
					etAddr.getText().toString(), 
					etAddrCode.getText().toString(), 
					etUserMobile.getText().toString(), 
					accountId,
					-1, "");
		}
		
		@Override
		protected void onPostExecute(ResponseResult res) {
			mProgressDialog.dismiss();
			// Uses the same success rule and delayed close as DeleteAddress, with the save
			// messages instead.
			if(res.getResultCode() == 0 && res.getJsonData() != null) {
				// close this screen after a short delay
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(2*1000);
							mActivity.finish();
						}catch(Exception e) {
							Log.i(LOG_TAG,"thread error " + e.getMessage());
						}
					}
				};
				thread.start();
				Toast.makeText(mActivity, "保存地址成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mActivity, "保存地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
