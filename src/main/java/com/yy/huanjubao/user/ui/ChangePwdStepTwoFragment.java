/*
 * Shows the success page after the pay password is changed and closes the activity when its button
 * is tapped or when a five-second countdown ends. A background thread ticks once a second and
 * posts the remaining count into the button label through UiThreadExecutor. It finishes the
 * activity when the count reaches zero.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.util.UiThreadExecutor;

public class ChangePwdStepTwoFragment extends Fragment {

	private ChangePwdActivity mActivity;
	private Button btnCf3start;
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (ChangePwdActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.f_changepwd_2, null);
		btnCf3start = (Button) mView.findViewById(R.id.btnCf3start);

		btnCf3start.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		// 开启线程倒计时，结束后自动关闭页面
		new Thread() {
			public void run() {// 在新的线程中
				// Trace: after 1s i=4 and the label reads "确定(4)", then 3, 2 and 1. At 5s i=0, so
				// the activity finishes without the label ever showing 0.
				long i = 5;
				try {
					while (true) {// 不停的循环
						sleep(1000);
						i--;
						// A final copy of the counter, because the Runnable runs later on the UI
						// thread.
						final long s = i;
						if (i == 0) {
							mActivity.finish();
							break;// 倒计时结束
						}
						// 刷新数据
						UiThreadExecutor.runTask(new Runnable() {

							@Override
							public void run() {
								// Skips the label update once the activity is destroyed, since the
								// thread can still post after finish.
								if (!mActivity.isActivityDestroyed())
									btnCf3start.setText("确定(" + s + ")");
							}
						});
					}
				} catch (InterruptedException e) {
					// An interrupted countdown also closes the page.
					mActivity.finish();
				}
			};
		}.start();
		return this.mView;
	}

}
