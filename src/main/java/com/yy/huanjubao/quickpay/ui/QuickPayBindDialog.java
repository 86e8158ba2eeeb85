/*
 * Shows a dialog offering to add a bank card with a 1.00 top-up and reports the user's choice to a
 * ResultListener. Both buttons dismiss the dialog before calling the listener, and a null listener
 * is skipped.
 */
package com.yy.huanjubao.quickpay.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.huanjubao.app.R;

public class QuickPayBindDialog {
	public static void show(final Context context,
			final ResultListener listener) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.quick_pay_bind_dialog, null);
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		
		View bindView = LayoutInflater.from(context).inflate(
				R.layout.quick_pay_bind_dialog, null);
		dlg.setView(bindView);
		dlg.show();
		// btnOk leads to onBindCard and btnNo leads to onNoThanks; both come from view, not
		// bindView.
		View btnOk = view.findViewById(R.id.btnOk);
		View btnRechange = view.findViewById(R.id.btnNo);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(Html.fromHtml("添加银行卡并充值<font color=\"#0087fa\">1.00</font>元"));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (listener != null) {
					listener.onBindCard(dlg);
				}
			}
		});

		btnRechange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (listener != null) {
					listener.onNoThanks(dlg);
				}
			}
		});
		
		Window window = dlg.getWindow();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Converts 70dp to pixels, e.g. at 480 dpi: 70 × 3 = 210 px, so a 1080 px screen gives a
		// width of 870.
		int marginLeftRight = (int) (70 * (dm.densityDpi / 160f));// 左右共70dp
		int width = dm.widthPixels - marginLeftRight;
		int height = (int) (200 * (dm.densityDpi / 160f));// 高度200dp
		
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

		// Called after show(), it replaces the content set through setView with view, the instance
		// that carries the text and button listeners.
		window.setContentView(view);
		// 总是出现虚拟键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}

	/**
	 * Both callbacks receive the dialog after it has already been dismissed.
	 */
	public interface ResultListener {
		/**
		 * 绑卡
		 * 
		 * @param dialog
		 */
		void onBindCard(Dialog dialog);

		void onNoThanks(Dialog dialog);
	}
}
