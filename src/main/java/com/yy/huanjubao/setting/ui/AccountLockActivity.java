/*
 * Manages two account locks. The login lock lives only in shared preferences under "loginLock",
 * while the Y-coin spending lock lives on the server and is read and written through TradeApi.
 * Every change of either switch opens a confirm dialog fragment. Confirming the login lock writes
 * the preference; confirming the Y-coin lock runs UpdateYbLock with "DJYB" to lock or "JDYB" to
 * unlock. Cancelling, or a failed update, sets the switch back in code. Before doing so the path
 * clears needChecked or needAutoChecked, so the listener swallows that change instead of opening
 * another dialog. On create, CheckYbLock loads the server state into the Y-coin switch.
 */
package com.yy.huanjubao.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.util.Map;

public class AccountLockActivity extends BaseFragmentActivity {

	private static String LOG_TAG = "AccountLockActivity";

	/**
	 * 登录锁
	 */
	private Switch  swAutoLoginLock;
	
	/**
	 * 登录锁提醒
	 */
	private TextView tvAutoLoginLockRemind;
	
	/**
	 * Y币消费锁
	 */
	private Switch ybLock;
	
	/**
	 * Y币消费锁提醒
	 */
	private TextView tvYBLockRemind;

	/**
	 * Starts false so the first ybLock change, expected from CheckYbLock applying the server
	 * state, opens no dialog. Every code path that flips the switch clears it first, and the
	 * listener sets it back to true when it swallows the change.
	 */
	private boolean needChecked = false;
	/**
	 * Starts true because the login-lock switch is set from preferences before its listener is
	 * attached, so that setChecked fires nothing and the first user change already prompts.
	 */
	private boolean needAutoChecked = true;

	private BaseFragmentActivity mActivity;
	
	/**
	 * 顶部的返回按钮
	 */
	private View btnACLBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		setContentView(R.layout.a_accountlock);
		
		ybLock = (Switch) findViewById(R.id.ybLock);
		tvYBLockRemind = (TextView) findViewById(R.id.tvYBLockRemind);
		tvAutoLoginLockRemind = (TextView) findViewById(R.id.tvAutoLoginLockRemind);
		swAutoLoginLock = (Switch) findViewById(R.id.SWAutoLoginLock);
		btnACLBack = findViewById(R.id.btnACLBack);
		
		String loginLock = SharedPreferencesUtil.getLoginLock(this);
		// Only the text "true", in any letter case, counts as locked; a missing, blank or other
		// value leaves the switch off and the layout's own remind text in place.
		if (!HJBStringUtils.isBlank(loginLock) && loginLock.equalsIgnoreCase("true")) {
			swAutoLoginLock.setChecked(true);
			tvAutoLoginLockRemind.setText("APP登录密码生效");
		} else {
			swAutoLoginLock.setChecked(false);
		}

		ybLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Swallows one change that was made in code and re-arms the flag so the next user
				// change prompts.
				if (!needChecked) {
					needChecked = true;
				} else {
					// 锁定 需要确认
					if (isChecked) {
						LockYBDialogFragment dialog = new LockYBDialogFragment();
						dialog.show(mActivity.getSupportFragmentManager(), "");
					} else {
						UnlockYBDialogFragment dialog = new UnlockYBDialogFragment();
						dialog.show(mActivity.getSupportFragmentManager(), "");
					}
				}
			}
		});

		swAutoLoginLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!needAutoChecked) {
					needAutoChecked = true;
				} else {
					// 锁定 需要确认
					if (isChecked) { // 开启
						LockAutoLoginDialogFragment dialog = new LockAutoLoginDialogFragment();
						dialog.show(mActivity.getSupportFragmentManager(), "");
					} else {
						UnlockAutoLoginDialogFragment dialog = new UnlockAutoLoginDialogFragment();
						dialog.show(mActivity.getSupportFragmentManager(), "");
					}
				}

			}
		});

		btnACLBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// The progress indicator is dismissed in CheckYbLock.onPostExecute on both the success and
		// the failure path.
		showProgress();
		new CheckYbLock().execute();
	}
	
	/**
	 * 解开登录锁弹窗
	 * @ClassName: UnlockAutoLoginDialogFragment
	 */
	public static class UnlockAutoLoginDialogFragment extends DialogFragment {
		/**
		 * Back or an outside touch cancels the dialog; the switch returns to on, with
		 * needAutoChecked cleared first so the listener does not prompt again.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			mActivity.needAutoChecked = false;
			mActivity.swAutoLoginLock.setChecked(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle("解开登录锁");
			b.setMessage("解开后,每次打开APP无需输入登录密码").setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					mActivity.tvAutoLoginLockRemind.setText("欢聚宝APP免登陆");
					// Writes "false" here, and any value other than "true" reads as unlocked in
					// onCreate; the switch already shows off, so only the text changes.
					SharedPreferencesUtil.put(mActivity, "loginLock", "false");
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					mActivity.needAutoChecked = false;
					mActivity.swAutoLoginLock.setChecked(true);
				}

			});
			return b.create();
		}
	}

	/**
	 * 锁上登录锁弹窗
	 */
	public static class LockAutoLoginDialogFragment extends DialogFragment {
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			mActivity.needAutoChecked = false;
			mActivity.swAutoLoginLock.setChecked(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle("锁上登录锁");
			b.setMessage("锁上后每次打开欢聚宝APP都要输入登录密码,保证安全，但给您带来不便").setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					mActivity.tvAutoLoginLockRemind.setText("APP登录密码生效");
					// Stored as the string "true", matching the case-insensitive check in
					// onCreate.
					SharedPreferencesUtil.put(mActivity, "loginLock", "true");
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					mActivity.needAutoChecked = false;
					mActivity.swAutoLoginLock.setChecked(false);
				}

			});
			return b.create();
		}
	}

	/**
	 * 解开Y币锁弹窗
	 * @ClassName: UnlockYBDialogFragment
	 */
	public static class UnlockYBDialogFragment extends DialogFragment {
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			mActivity.needChecked = false;
			// The user's tap already moved the switch, so inverting it restores the earlier state;
			// clearing needChecked first makes the listener ignore this flip.
			mActivity.ybLock.setChecked(!mActivity.ybLock.isChecked());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.noticeCreditActiveDialog));
			b.setTitle(R.string.dialog_yb_unlock_title);

			b.setMessage(R.string.dialog_yb_unlock_content).setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					mActivity.showProgress();
					// The switch keeps its new position while the request runs; UpdateYbLock flips
					// it back only if the server rejects the change.
					mActivity.new UpdateYbLock().execute("JDYB");
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					mActivity.needChecked = false;
					if (mActivity.ybLock.isChecked()) {
						mActivity.ybLock.setChecked(false);
					} else {
						mActivity.ybLock.setChecked(true);
					}
				}

			});
			return b.create();
		}
	}
	
	/**
	 * 锁上Y币锁弹窗
	 * @ClassName: LockYBDialogFragment
	 */
	public static class LockYBDialogFragment extends DialogFragment {
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			mActivity.needChecked = false;
			mActivity.ybLock.setChecked(!mActivity.ybLock.isChecked());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(R.string.dialog_yb_lock_title);

			b.setMessage(R.string.dialog_yb_lock_content).setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					mActivity.showProgress();
					// Same flow as the unlock dialog, but sends "DJYB"; the switch already shows
					// locked.
					mActivity.new UpdateYbLock().execute("DJYB");
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					mActivity.needChecked = false;
					if (mActivity.ybLock.isChecked()) {
						mActivity.ybLock.setChecked(false);
					} else {
						mActivity.ybLock.setChecked(true);
					}
				}

			});
			return b.create();
		}
	}

	/**
	 * 锁定解锁
	 * @ClassName: UpdateYbLock
	 *
	 */
	class UpdateYbLock extends AsyncTask<String, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(String... params) {
			// Runs on a worker thread; params[0] is the operation code chosen by the confirming
			// dialog.
			return TradeApi.setYBPayLock(mActivity, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			Map<String, String> data = InterfaceUtils.getResponseResult(res.getJsonData());
			Log.i(LOG_TAG, "UpdateYbLock " + data.toString());
			dismissProgress();
			// Success needs both a result code of 0 and a "code" field of "1"; the switch already
			// holds the user's choice, so only the remind text has to follow it.
			if(res.getResultCode() == 0 && data.get("code").equals("1")) {
				// 选中即已锁定
				if (ybLock.isChecked()) {
					tvYBLockRemind.setText("不可消费Y币及佣金提现");
				} else {
					tvYBLockRemind.setText("可消费Y币及佣金提现");
				}
			}else{
				// For example, the user turns the lock on and the server's code is not "1":
				// needChecked is cleared, the switch goes back to off without a dialog, and the
				// toast shows the returned code.
				needChecked = false;
				if (ybLock.isChecked()) {
					ybLock.setChecked(false);
				} else {
					ybLock.setChecked(true);
				}
				Toast.makeText(mActivity, "更新失败，请勿频繁操作，错误码"+data.get("code"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 查询锁定状态
	 * @ClassName: CheckYbLock
	 */
	class CheckYbLock extends AsyncTask<Void, Void, ResponseResult> {

		@Override
		protected ResponseResult doInBackground(Void... params) {
			return TradeApi.queryYBPayLock(mActivity);
		}

		@Override
		protected void onPostExecute(ResponseResult res) {
			dismissProgress();
			Map<String, String> data = InterfaceUtils.getResponseResult(res.getJsonData());
			Log.i(LOG_TAG, "CheckYbLock " + data.toString());
			// Only the "lockStat" key is acted on: "1" means locked (checked) and "2" means
			// unlocked.
			if(res.getResultCode() == 0) {
				boolean setCheck = false;
				for (String key : data.keySet()) {
					if (key.equals("lockStat")) {
						String val = data.get(key);
						if (val.equals("1")) {
							setCheck = true;
							tvYBLockRemind.setText("不可消费Y币及佣金提现");
							// Changing the switch fires the listener, which swallows the change
							// because needChecked is still false and then sets it true. If the
							// switch already matches, no event fires, so needChecked is set
							// directly.
							if (!ybLock.isChecked()) {
								ybLock.setChecked(true);
							} else {
								needChecked = true;
							}
						} else if (val.equals("2")) {
							setCheck = true;
							tvYBLockRemind.setText("可消费Y币及佣金提现");
							if (ybLock.isChecked()) {
								ybLock.setChecked(false);
							} else {
								needChecked = true;
							}
						}
					}
				}

				// A missing "lockStat" or any value other than "1" or "2" leaves the switch
				// unchanged; needChecked is still armed, so later user changes prompt as usual.
				if (!setCheck) {
					Toast.makeText(mActivity, "获取Y币消费锁失败", Toast.LENGTH_SHORT).show();
					needChecked = true;
				}
			}else{
				Log.i(LOG_TAG, data.toString());
				Toast.makeText(mActivity, "获取Y币消费锁失败", Toast.LENGTH_SHORT).show();
				needChecked = true;
			}
		}
	}
}
