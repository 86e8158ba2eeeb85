/*
 * Base activity that records which lifecycle callback ran last, reports resume and pause to the
 * HiidoSDK and HdAdTracking trackers, and owns one shared progress dialog. The dialog is
 * reference-counted: each showProgress call adds one, each dismissProgress subtracts one, and the
 * dialog closes only when the count reaches zero, so nested loads keep it visible until the last
 * one finishes. The back key is routed to back(), which subclasses may override.
 */
package com.yy.huanjubao.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.yy.hdadtracking.api.HdAdTracking;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.util.UiThreadExecutor;

/**
 * Fragment的Activity基类
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected HuanJuBaoApp mHuanJuBaoApp;
	protected LoginUser mLoginUser;
	protected ProgressDialog progressDialog;

	/**
	 * Values rise in callback order, so a stored state can be compared by size; for example, a
	 * value of at least LIFE_STATE_STOP means stopped or destroyed.
	 */
	public static final int LIFE_STATE_CREATE = 0; // onCreate
	public static final int LIFE_STATE_START = 100; // onStart
	public static final int LIFE_STATE_RESUME = 200; // onResume
	public static final int LIFE_STATE_PAUSE = 300; // onPause
	public static final int LIFE_STATE_STOP = 400; // onStop
	public static final int LIFE_STATE_DESTROY = 500; // onDestroy

	private int lifeState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is cast to HuanJuBaoApp, so the app must run with that
		// application class; the login user is read once here, and this class does not refresh it.
		mHuanJuBaoApp = (HuanJuBaoApp) getApplicationContext();
		mLoginUser = mHuanJuBaoApp.getLoginUser();
		lifeState = LIFE_STATE_CREATE;
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifeState = LIFE_STATE_START;
	}

	@Override
	protected void onResume() {
		super.onResume();
		HiidoSDK.instance().onResume(0, this);  // YY号, 0是userId表示当前没有yy号
		HdAdTracking.instance().onResume(this);
		lifeState = LIFE_STATE_RESUME;

	}

	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
		HdAdTracking.instance().onPause(this);
		lifeState = LIFE_STATE_PAUSE;
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifeState = LIFE_STATE_STOP;
	}

	/**
	 * Number of showProgress calls not yet matched by dismissProgress; it is reset to zero when
	 * the dialog is cancelled or dismissed.
	 */
	private int progressCount;

	public void showProgress(final String msg) {
		UiThreadExecutor.runTask(new Runnable() {

			@Override
			public void run() {
				// Only the first call builds and shows a dialog; later calls just bump the count,
				// and the first message stays on screen.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseFragmentActivity.this);
					progressDialog.setMessage(msg);
					progressDialog.setCancelable(true);
					progressDialog.show();
					// Both listeners zero the count, so all outstanding show calls are dropped
					// once the dialog goes away by any route.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressCount = 0;
						}
					});
					progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							progressCount = 0;
						}
					});
				}
				progressCount++;
			}
		});
	}

	public void showProgress() {
		showProgress("正在加载数据..");
	}

	public void dismissProgress() {
		UiThreadExecutor.runTask(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressCount = 0;
				} else {
					// Example: two shows give 2; the first dismiss leaves 1 and the dialog stays
					// open; the second reaches 0 and closes it. Once the activity is destroyed the
					// dialog is left alone here, because onDestroy has already handled it.
					progressCount--;
					if (progressCount <= 0 && !isActivityDestroyed()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Any exception from dismissing here is ignored, so super.onDestroy always runs.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			// Ignore
		}
		super.onDestroy();
		lifeState = LIFE_STATE_DESTROY;
	}

	public int getLifeState() {
		return lifeState;
	}

	public boolean isActivityDestroyed() {
		return lifeState == LIFE_STATE_DESTROY;
	}
	
	/**
	 * 返回上一个页面
	 */
	protected void back() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to back(), so subclasses change back behaviour by overriding
		// that method instead of this one.
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
}
