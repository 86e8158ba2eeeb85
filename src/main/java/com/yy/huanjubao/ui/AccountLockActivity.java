/*
 * Shows and edits two account locks: a server-side Y-coin spending lock and a local setting for
 * whether the app asks for its login password. onCreate reads the local flag, then shows a
 * progress dialog and runs CheckYbLock to load the server lock state. Flipping either switch opens
 * a confirmation fragment. Confirming either runs UpdateYbLock in the background or writes the
 * local flag, and cancelling flips the switch back. The needChecked and autoNeedChecked flags let
 * code move a switch without its listener treating the change as a user action.
 */
package com.yy.huanjubao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.TradeApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.db.UserConfigDao;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class AccountLockActivity extends FragmentActivity
{
	private static String LOG_TAG = "AccountLockActivity";

	private TextView tvYBLockRemind;
	private Switch ybLock;
	private Switch swAutoLoginLock;
	/**
	 * onCreate reads its uid right away, so the launching intent must carry the loginUser extra.
	 */
	protected LoginUser loginUser;
	private ProgressDialog mProgressDialog;
	private FragmentActivity mActivity;
	private View btnACLBack;
	private TextView tvAutoLoginLockRemind;
	private UserConfigDao userConfigDao;

	/**
	 * False means the next ybLock change came from code and must be swallowed, and the listener
	 * then sets it back to true. It starts false so the change CheckYbLock makes when applying the
	 * server state opens no dialog.
	 */
	private boolean needChecked = false;
	/**
	 * Starts true because the auto-login switch is set before its listener is attached. Each
	 * cancel handler clears it just before reverting the switch.
	 */
	private boolean autoNeedChecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loginUser = (LoginUser) getIntent().getSerializableExtra("loginUser");
		mActivity = this;
		userConfigDao =new UserConfigDao(mActivity);
		setContentView(R.layout.a_accountlock);
		ybLock = (Switch) findViewById(R.id.ybLock);
		tvYBLockRemind = (TextView) findViewById(R.id.tvYBLockRemind);
		tvAutoLoginLockRemind = (TextView) findViewById(R.id.tvAutoLoginLockRemind);
		swAutoLoginLock = (Switch) this.findViewById(R.id.SWAutoLoginLock);
		btnACLBack = this.findViewById(R.id.btnACLBack);
		// A stored "true" means logging in without the password, so the lock switch shows off. Any
		// other value, null included, shows the lock on.
		String autoLoginFlag = userConfigDao.getAutoLoginConfig(loginUser.getYyUid());
		if ("true".equals(autoLoginFlag))
		{
			swAutoLoginLock.setChecked(false);
		}
		else
		{
			tvAutoLoginLockRemind.setText("APP登录密码生效");
			swAutoLoginLock.setChecked(true);
		}
		ybLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Consumes one programmatic change: the flag is reset and no dialog appears.
				if (needChecked == false)
				{
					needChecked = true;
				}
				else
				{
					if (isChecked)
					{
						// The switch already shows the new state while the dialog is open, and
						// nothing is sent until the user confirms.
						new LockYBDialogFragment().show(mActivity.getSupportFragmentManager(), "");
					}
					else
					{
						new UnlockYBDialogFragment().show(mActivity.getSupportFragmentManager(), "");

					}
				}
			}
		});
		swAutoLoginLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (autoNeedChecked == false)
				{
					autoNeedChecked = true;
				}
				else
				{
					if (isChecked)
					{
						new LockAutoLoginDialogFragment().show(mActivity.getSupportFragmentManager(), "");

					}
					else
					{
						new UnlockAutoLoginDialogFragment().show(mActivity.getSupportFragmentManager(), "");
					}
				}
			}
		});
		btnACLBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mActivity.finish();
			}
		});
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在获取数据...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		// Runs after both listeners are attached, so the state it applies passes through the
		// ybLock listener's suppression logic.
		new CheckYbLock().execute();
	}

	public static class LockYBDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_yb_lock_title);
			// Not cancelable, so the user must pick a button, and the switch is always either
			// confirmed or rolled back.
			setCancelable(false);
			builder.setMessage(R.string.dialog_yb_lock_content)
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mActivity.mProgressDialog = new ProgressDialog(mActivity);
							mActivity.mProgressDialog.setMessage("正在更新消费锁...");
							mActivity.mProgressDialog.setCancelable(true);
							mActivity.mProgressDialog.show();
							// A new progress dialog replaces the field, and UpdateYbLock dismisses
							// it when the request finishes. DJYB is the action sent for locking.
							mActivity.new UpdateYbLock().execute("DJYB");
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							// Cleared before reverting so the revert itself does not reopen a
							// dialog. The if/else simply inverts the current state.
							mActivity.needChecked = false;
							if (mActivity.ybLock.isChecked())
							{
								mActivity.ybLock.setChecked(false);
							}
							else
							{
								mActivity.ybLock.setChecked(true);
							}
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public static class UnlockYBDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.dialog_yb_unlock_title);
			setCancelable(false);
			builder.setMessage(R.string.dialog_yb_unlock_content)
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mActivity.mProgressDialog = new ProgressDialog(mActivity);
							mActivity.mProgressDialog.setMessage("正在更新消费锁...");
							mActivity.mProgressDialog.setCancelable(true);
							mActivity.mProgressDialog.show();
							// Same flow as locking, with JDYB as the action sent.
							mActivity.new UpdateYbLock().execute("JDYB");
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							mActivity.needChecked = false;
							if (mActivity.ybLock.isChecked())
							{
								mActivity.ybLock.setChecked(false);
							}
							else
							{
								mActivity.ybLock.setChecked(true);
							}
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Sends the lock action in the background, then on the main thread keeps or rolls back the
	 * switch according to the reply.
	 */
	class UpdateYbLock extends AsyncTask<String, Void, ResponseResult>
	{

		@Override
		protected ResponseResult doInBackground(String... args)
		{
			ResponseResult result = TradeApi.setYBPayLock(mActivity, args[0]);
			return result;
		}

		@Override
		protected void onPostExecute(ResponseResult res)
		{
			Map<String, String> data = InterfaceUtils.getResponseResult(res.getJsonData());
			Log.i(LOG_TAG, "UpdateYbLock " + data.toString());
			mProgressDialog.dismiss();
			
			// Success needs both a zero result code and a code of "1" in the parsed body. The
			// label then follows the switch, which already holds the new state.
			if (res.getResultCode() == 0 && data.get("code").equals("1"))
			{
				if (ybLock.isChecked())
				{
					tvYBLockRemind.setText("不可消费Y币及佣金提现");
				}
				else
				{
					tvYBLockRemind.setText("可消费Y币及佣金提现");
				}
			}
			else
			{
				// On failure the switch is flipped back with the listener suppressed, and the
				// server's code is shown in the toast.
				needChecked = false;
				if (ybLock.isChecked())
				{
					ybLock.setChecked(false);
				}
				else
				{
					ybLock.setChecked(true);
				}
				Toast.makeText(mActivity, "更新失败，请勿频繁操作，错误码" + data.get("code"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the current lock state once, at start, and applies it to ybLock.
	 */
	class CheckYbLock extends AsyncTask<Void, Void, ResponseResult>
	{

		@Override
		protected ResponseResult doInBackground(Void... params)
		{
			ResponseResult result = TradeApi.queryYBPayLock(mActivity);
			return result;
		}

		@Override
		protected void onPostExecute(ResponseResult res)
		{
			mProgressDialog.dismiss();
			Map<String, String> data = InterfaceUtils.getResponseResult(res.getJsonData());

			Log.i(LOG_TAG, "CheckYbLock " + data.toString());
			if (res.getResultCode() == 0)
			{
				boolean setCheck = false;
				// Only the lockStat key matters: "1" shows locked and "2" shows unlocked, and any
				// other value counts as not found.
				for (String key : data.keySet())
				{
					if (key.equals("lockStat"))
					{
						String val = data.get(key);
						if (val.equals("1"))
						{
							setCheck = true;
							tvYBLockRemind.setText("不可消费Y币及佣金提现");
							// If the switch must move, setChecked fires the listener, which
							// consumes needChecked. If the switch already matches, no event fires,
							// so the flag is set to true directly. Example: lockStat "1" with the
							// switch off calls setChecked(true), and the listener flips
							// needChecked from false to true without showing a dialog.
							if (!ybLock.isChecked())
							{
								ybLock.setChecked(true);
							}
							else
							{
								needChecked = true;
							}
						}
						else if (val.equals("2"))
						{
							setCheck = true;
							tvYBLockRemind.setText("可消费Y币及佣金提现");
							if (ybLock.isChecked())
							{
								ybLock.setChecked(false);
							}
							else
							{
								needChecked = true;
							}
						}
					}
				}
				// A missing or unknown lockStat leaves the switch as it is but still enables the
				// listener, so later user taps open dialogs.
				if (setCheck == false)
				{
					Toast.makeText(mActivity, "获取Y币消费锁失败", Toast.LENGTH_SHORT).show();
					needChecked = true;
				}
			}
			else
			{
				Log.i(LOG_TAG, data.toString());
				Toast.makeText(mActivity, "获取Y币消费锁失败", Toast.LENGTH_SHORT).show();
				needChecked = true;
			}
		}
	}

	public static class LockAutoLoginDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("锁上登录锁");
			builder.setMessage("锁上后每次打开欢聚宝APP都要输入登录密码,保证安全，但给您带来不便")
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mActivity.tvAutoLoginLockRemind.setText("APP登录密码生效");
							// Stores "false", which onCreate reads on the next open as the
							// password being required.
							mActivity.userConfigDao.updateCurrentUserConfigDao(mActivity.loginUser.getYyUid(), "false");
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							mActivity.autoNeedChecked = false;
							// Cancel reverts the switch to off. The flag is cleared first so the
							// revert opens no unlock dialog.
							mActivity.swAutoLoginLock.setChecked(false);
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public static class UnlockAutoLoginDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AccountLockActivity mActivity = (AccountLockActivity) getActivity();
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("解开登录锁");
			builder.setMessage("解开后,每次打开APP无需输入登录密码")
					.setPositiveButton(R.string.dialog_commit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mActivity.tvAutoLoginLockRemind.setText("欢聚宝APP免登陆");
							// Stores "true", which onCreate reads as logging in without the
							// password.
							mActivity.userConfigDao.updateCurrentUserConfigDao(mActivity.loginUser.getYyUid(), "true");
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							mActivity.autoNeedChecked = false;
							// Cancel reverts the switch to on, with autoNeedChecked cleared so no
							// lock dialog opens.
							mActivity.swAutoLoginLock.setChecked(true);
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}
}
