/*
 * Shows a full-screen, slightly transparent prompt asking the user to activate credit. The prompt
 * has a close button, an activate button that opens CreditActiveVerifyActivity for the given
 * account, and closes on its own after ten seconds. All sizing, listeners and the timer are set up
 * in onCreate.
 */
package com.yy.huanjubao.credit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.yy.huanjubao.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class NoticeCreditActiveDialog extends AlertDialog {

	/**
	 * Set in onCreate so the anonymous listeners and the timer task can reach the dialog.
	 */
	Dialog self;
	ImageButton btnNoticeActivateCreditClose;
	Button btnNoticeActivateCreditA;
	Activity activity;
	String accountId;

	public NoticeCreditActiveDialog(Activity activity, String accountId) {
		super(activity, R.style.noticeCreditActiveDialog);
		this.activity = activity;
		this.accountId = accountId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		self = this;

		setContentView(R.layout.dialog_notice_activate_credit);
		

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		// 获得屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		// The window matches the display's pixel size; alpha 0.9 lets the screen behind show
		// through slightly.
		lp.width = metric.widthPixels;
		lp.height = metric.heightPixels;
		lp.alpha = 0.9f;

		setCanceledOnTouchOutside(false);

		// Writing the attributes back makes the new width, height and alpha take effect on the
		// window.
		this.getWindow().setAttributes(lp);

		btnNoticeActivateCreditClose = (ImageButton) findViewById(R.id.btnNoticeActivateCreditClose);
		btnNoticeActivateCreditClose
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						self.dismiss();
					}
				});

		btnNoticeActivateCreditA = (Button) findViewById(R.id.btnNoticeActivateCreditA);
		btnNoticeActivateCreditA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open after starting verification; only the close button or the
				// timer dismisses it.
				Intent intent = new Intent(activity,
						CreditActiveVerifyActivity.class);
				intent.putExtra("accountId", accountId);
				activity.startActivity(intent);
			}
		});

		// The task runs on the Timer's own background thread, ten seconds after onCreate, even if
		// the dialog was already closed.
		Timer closeTimer = new Timer();
		closeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				self.dismiss();
			}
		}, 10 * 1000); // 10秒后关闭窗口

	}

}
