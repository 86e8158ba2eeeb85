/*
 * Base fragment that takes the signed-in user from the host activity's intent extra "loginUser" in
 * onCreate and passes it on when it starts another activity. The toast helpers post through
 * mActivity to the UI thread, so subclasses can call them from worker threads. mActivity is set
 * only in onCreate, so every helper depends on onCreate having run first.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.yy.huanjubao.enums.ExceptionEnums;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.ui.BaseTradeActtivity;
import com.yy.huanjubao.util.NetworkUtils;

/**   
 *  Fragment的基类
 *   
 */
public class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected LoginUser loginUser;

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Reads the same key that nextActivity writes, so the user travels from screen to screen;
		// the cast expects a LoginUser or null.
		loginUser = (LoginUser) mActivity.getIntent().getSerializableExtra("loginUser");
	}

	/**
	 * 信息显示
	 * @param code
	 */
	protected void showMessage(final int code) {
		// The code becomes text through ExceptionEnums.getDescByCode, and runOnUiThread lets any
		// thread call this.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, ExceptionEnums.getDescByCode(code), Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * 信息显示
	 * @param msg
	 */
	protected void showMessage(final String msg) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	
	/**
	 * 跳转到下一个Activity，并传递loginUser
	 */
	protected final void nextActivity(Class nextClass, Bundle bundleP) {
		// With no network the method only shows a toast and returns, so no activity starts and the
		// caller's bundle is left untouched.
		if(! NetworkUtils.isNetworkAvailable(mActivity)){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "当前网络不可用", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Intent intent = new Intent(mActivity, nextClass);
		// A null bundle is replaced so the user can always be attached; a bundle from the caller
		// is changed in place.
		if(bundleP == null) bundleP = new Bundle();
		// 转递loginUser
		bundleP.putSerializable("loginUser", loginUser);
		intent.putExtras(bundleP);
		// The calling activity is registered with BaseTradeActtivity only after the network check
		// has passed, just before the next activity starts.
		BaseTradeActtivity.addActivity(getActivity());
		mActivity.startActivity(intent);
	}

}
